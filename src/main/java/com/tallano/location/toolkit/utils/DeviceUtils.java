/*
 * Gathers device, SIM and Wi-Fi identifiers and keeps the app's own identifiers. getDeviceId
 * returns a random UUID, kept either in a file at the root of external storage (when NetworkUtils
 * reports storage permission) or in shared preferences. The file path falls back to preferences on
 * any failure or on an empty file. Telephony getters wrap system calls and swallow their
 * exceptions. getValidSubscriberId tries four lookups in a fixed order, and getMacAddress falls
 * back to the wlan0 interface and then sysfs. The custom id lives in a static field, separate from
 * the copy persisted in the same preferences file that holds the device id and its modify time.
 */
package com.tallano.location.toolkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public final class DeviceUtils {

    /**
     * Process-wide value shared by every caller and never persisted by itself. It starts empty and
     * changes only through setCustomId, including the calls made by validateAndSaveCustomId.
     */
    private static String customId = "";

    public static void setCustomId(String customId) {
        DeviceUtils.customId = customId;
    }

    public static String getCustomId() {
        return customId;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取设备IMEI
     */
    @SuppressLint({"MissingPermission","HardwareIds"})
    public static String getImei(Context context) {
        // The result is "" only when the lookup throws. A null manager yields null here, so
        // callers must handle both "" and null.
        String imeiStr="";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeiStr=(tm!=null?tm.getDeviceId():null);
        } catch (Throwable e) {
        }
        return imeiStr;
    }

    /**
     * 获取SIM卡运营商名称
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimOperator(Context context) {
        // Same result rules as getImei: "" only on an exception, null when the manager is missing.
        String simOperatorName = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperatorName = (tm != null ? tm.getSimOperatorName() : null);
        } catch (Exception e) {
        }
        return simOperatorName;
    }

    /**
     * 返回设备唯一标识deviceId， 如果存在sd卡则读取或者保存uuid文件，如果不存在，则读取或者保存sharePreference中
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        // 先读写SDCard
        if (NetworkUtils.hasStoragePermission(context)) {
            deviceId = readOrCreateUuidFile(context);
        } else {
            deviceId = getOrCreatePrefsUuid(context);
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 读取或者创建uuid文件， 如果无法读写sdcard 将会写sharePreferences
     *
     * @param context context
     * @return uuid
     */
    private static String readOrCreateUuidFile(Context context) {
        FileWriter fileWriter = null;
        FileReader fileReader;
        File uuidFile = new File(Environment.getExternalStorageDirectory() + File.separator + "WZUUID");
        StringBuilder stringBuilder = new StringBuilder();
        // 如果该文件不存在，则新建文件
        try {
            // Three outcomes: no file means a new UUID is written and returned; an existing
            // non-empty file returns its exact content; an empty file or any error uses the
            // preferences UUID instead.
            if (!uuidFile.exists()) {
                //随机生成一个UUID
                String uuidStr = UUID.randomUUID().toString();
                // createNewFile returns false when the file already exists, for example if another
                // writer created it after the exists check. That case also goes to preferences.
                if (uuidFile.createNewFile()) {
                    // 往文件写入数据
                    fileWriter = new FileWriter(uuidFile);
                    // The writer is closed in the finally block, which runs before the returned
                    // value reaches the caller, so the UUID is on disk by then unless close fails.
                    fileWriter.write(uuidStr);
                    stringBuilder.append(uuidStr);
                } else {
                    return getOrCreatePrefsUuid(context);
                }
            } else {
                // 读取文件中的数据
                fileReader = new FileReader(uuidFile);
                // The file is read one char at a time in the platform default charset. The content
                // is returned untrimmed, so any extra characters in the file become part of the
                // id.
                int c = 0;
                while ((c = fileReader.read()) != -1) {
                    stringBuilder.append((char) c);
                }
                fileReader.close();
                // 文件为空（之前写入失败）时，与当时一样使用sharePreferences中的uuid
                if (stringBuilder.length() == 0) {
                    return getOrCreatePrefsUuid(context);
                }
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            // Any Throwable here, including a security exception when reading, falls back to
            // preferences. For example, an unreadable file makes this call return the preferences
            // UUID, and a later readable call returns the file UUID.
            return getOrCreatePrefsUuid(context);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    // Ignore exception
                }
            }
        }
    }

    /**
     * 生成或者读取 sharePreferences中的uuid
     */
    private static String getOrCreatePrefsUuid(Context context) {
        // getDeviceIdFromPrefs and saveDeviceId use this same file and key, so a value saved there
        // is what this method returns next time.
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("SP_KEY_LAST_DEVICEID", "");

        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SP_KEY_LAST_DEVICEID", deviceId);
            // apply commits to memory at once and writes to disk in the background. A later read
            // in the same process sees the new UUID even before the write finishes.
            editor.apply();
            return deviceId;
        }
    }

    /**
     * 获取手机号
     */
    @SuppressLint({"MissingPermission","HardwareIds"})
    public static String getPhoneNumber(Context context) {

        String phoneNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager throws NullPointerException here. catch Exception absorbs it, so the
            // result stays "" in that case.
            phoneNumber = tm.getLine1Number();
        } catch (Exception e) {
        }

        return phoneNumber;
    }

    public static String getCustomIdFromPrefs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        return preferences.getString("SP_KEY_LAST_CUSTOMID", "");
    }

    public static void saveCustomId(Context context, String customId) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SP_KEY_LAST_CUSTOMID", customId);
        editor.apply();
    }

    public static String getDeviceIdFromPrefs(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        return preferences.getString("SP_KEY_LAST_DEVICEID","");
    }
    public static void saveDeviceId(Context context, String deviceId){
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SP_KEY_LAST_DEVICEID", deviceId);
        editor.apply();
    }

    public static void saveDeviceIdModifyTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores wall-clock milliseconds. getDeviceIdModifyTime returns 0 when nothing was ever
        // saved.
        editor.putLong("device_id_modify", System.currentTimeMillis());
        editor.apply();
    }
    public static long getDeviceIdModifyTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        return preferences.getLong("device_id_modify", 0);
    }
    /**
     * 获取IMSI
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same result rules as getImei: "" only on an exception, null when the manager is
            // missing.
            subscriberId =(tm!=null? tm.getSubscriberId():null);
        } catch (Exception e) {
        }

        return subscriberId;
    }

    /**
     * 获取mac地址，如果系统返回默认地址就通过网卡或系统文件获取
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddress(Context context) {
        //wifi mac地址
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = (wifi != null ? wifi.getConnectionInfo() : null);

        } catch (Exception e) {
        }
        // The existing comment calls this value the system default address. Only in that case are
        // the interface list and then the sysfs file consulted. A null address gives "", and any
        // other address is returned as is.
        if (info != null && "02:00:00:00:00:00".equals(info.getMacAddress())) {
            try {

                String mac = getWlanMac();
                if (!TextUtils.isEmpty(mac)) {
                    return mac;
                } else {
                    mac = getWlanMacFromSysFile(wifi);
                }

                return mac;
            } catch (Exception e) {

                // getWlanMacFromSysFile declares throws Exception, and this catch turns anything
                // thrown there into "".
                return "";
            }

        } else if (info != null && info.getMacAddress() != null) {
            return info.getMacAddress();
        } else {
            return "";
        }
    }

    private static String getWlanMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            StringBuilder buf;
            for (NetworkInterface nif : all) {
                // Only an interface named wlan0 (any case) is used. The method returns at the
                // first match, and returns "" when no such interface exists.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                buf = new StringBuilder();
                for (byte b : macBytes) {
                    // For a Byte argument, %X formats the unsigned value. For example, bytes 0x1A
                    // and -1 give "1A:FF:", and the trailing colon is removed below to give
                    // "1A:FF".
                    buf.append(String.format("%02X:", b));
                }
                // An empty address array leaves the buffer empty, so "" is returned.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                return buf.toString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    private static String getWlanMacFromSysFile(WifiManager wifi) throws Exception {
        String macSerial = "";
        // Starts as true so that, if isWifiEnabled throws, the restore step below does not switch
        // Wi-Fi off.
        boolean wifiWasEnabled = true;
        try {
            wifiWasEnabled = wifi.isWifiEnabled();
            // Wi-Fi is switched on before reading the file. The block after the catch switches it
            // back off only if it was off beforehand.
            wifi.setWifiEnabled(true);
            String address = "/sys/class/net/wlan0/address";
            File f = new File(address);
            if (f.canRead()) {
                FileInputStream fis = new FileInputStream(address);
                // readStream closes the stream itself, so the close below is a second close.
                String str = readStream(fis);
                if (str != null) {
                    macSerial = str;
                }
                fis.close();
            }
        } catch (Exception e) {
        }
        // 读取后恢复用户关闭的wifi
        if (!wifiWasEnabled) {
            // This runs outside the try, so an exception from setWifiEnabled here propagates to
            // getMacAddress, which returns "".
            wifi.setWifiEnabled(false);
        }
        return macSerial;
    }

    private static String readStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            Writer writer = new StringWriter();

            // Reads UTF-8 text in 2048-char blocks until end of stream. The input stream is closed
            // in finally even if reading fails. A null stream yields "".
            char[] buffer = new char[2048];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                inputStream.close();
            }
            return writer.toString();

        } else {
            return "";
        }

    }

    /**
     * 依次通过多种方式获取subscriberId，与默认的subscriberId相同时返回空
     *
     * @param context context
     * @return subscriberId
     */
    @SuppressLint("MissingPermission")
    public static String getValidSubscriberId(Context context) {
        // The first non-empty result among reflection, PhoneFactory, MSim and the phone2 service
        // decides the outcome, and later sources are not tried. That result is lowercased and
        // trimmed, then compared with the plain getSubscriberId value; if equal, "" is returned.
        // For example, if reflection returns the same value as the default manager, the result is
        // "" without trying PhoneFactory. Any Throwable gives "".
        try {
            String subscriberId = getSubscriberIdViaReflection(context);
            if (!TextUtils.isEmpty(subscriberId)) {

                if (subscriberId.toLowerCase().trim().equals(getSubscriberId(context))) {
                    return "";
                }
                return subscriberId;
            }

            subscriberId = getSubscriberIdFromPhoneFactory(context);
            if (!TextUtils.isEmpty(subscriberId)) {

                if (subscriberId.toLowerCase().trim().equals(getSubscriberId(context))) {
                    return "";
                }
                return subscriberId;
            }

            subscriberId = getSubscriberIdFromMSim();
            if (!TextUtils.isEmpty(subscriberId)) {

                if (subscriberId.toLowerCase().trim().equals(getSubscriberId(context))) {
                    return "";
                }
                return subscriberId;
            }

            subscriberId = getSubscriberIdSlot2(context);
            if (TextUtils.isEmpty(subscriberId)) {
                return "";
            }

            if (!subscriberId.toLowerCase().trim().equals(getSubscriberId(context))) {
                return subscriberId;
            } else {
                return "";
            }

        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 通过反射 获取 getSubscriberId
     *
     * @param context context
     * @return subScriberId
     */
    private static String getSubscriberIdViaReflection(Context context) {

        String imsi = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) return imsi;

        Class managerClass = telephonyManager.getClass();
        Method method = null;
        boolean intArgument = true;
        try {
            // The int-parameter variant is looked up first and the long variant second. Only the
            // int variant leads to queries below.
            method = managerClass.getDeclaredMethod("getSubscriberId", int.class);
        } catch (NoSuchMethodException e1) {
            // ignore exception, try another
        }

        if (method == null) {
            try {
                method = managerClass.getDeclaredMethod("getSubscriberId", long.class);
                intArgument = false;
            } catch (NoSuchMethodException e1) {
                // ignore exception, try another
            }
        }

        if (method == null) return imsi;

        Object result = null;
        Iterator<String> iterator;
        Set<String> set = new HashSet<>();
        // 仅在参数为int时按卡槽查询
        if (intArgument) {
            // Slots 0 to 8 are queried, and the set removes duplicate values reported by several
            // slots.
            for (int i = 0; i < 9; i++) {
                try {
                    result = method.invoke(telephonyManager, i);
                } catch (Exception ignored) {
                }

                if (result != null) set.add(result.toString());
            }
        }

        try {
            iterator = set.iterator();
            // When only the long variant exists, the set stays empty and next() throws
            // NoSuchElementException, which is caught, so "" is returned. HashSet order is not
            // slot order, so with two distinct values, which one is returned does not follow the
            // slot index.
            if (iterator != null) imsi = iterator.next();
        } catch (Exception e) {
            // ignore
        }
        return imsi;
    }

    /**
     * get subscriberId from PhoneFactory
     *
     * @param context context
     * @return subscriberId
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberIdFromPhoneFactory(Context context) {
        String subscriberId = "";
        try {
            Class<?> phoneFactoryClazz = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method methodGetServiceName = phoneFactoryClazz.getMethod("getServiceName", String.class, int.class);
            // Asks for the telephony service name for index 1 and looks up that service. An
            // exception keeps "", and a null manager gives null.
            String serviceName = (String) methodGetServiceName.invoke(phoneFactoryClazz, Context.TELEPHONY_SERVICE, 1);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(serviceName);
            subscriberId = (tm != null ? tm.getSubscriberId() : null);
        } catch (Exception e) {
        }
        return subscriberId;
    }

    /**
     * get subscriberId from MSim
     *
     * @return subscriberid
     */
    public static String getSubscriberIdFromMSim() {
        Class<?> multiSimClass = null;
        Object manager = null;
        try {
            multiSimClass = Class.forName("android.telephony.MSimTelephonyManager");
            Method method = multiSimClass.getMethod("getDefault");
            // getDefault is static, so it is invoked with a null receiver. A missing class leaves
            // both multiSimClass and manager null.
            manager = method.invoke(null);

        } catch (Exception ignored) {
        }

        Iterator<String> iterator = null;
        boolean intArgument = true;

        Method method = null;
        try {
            // If the class was not found, calling getMethod on null throws NullPointerException,
            // which is caught. method then stays null, the invoke below throws, and "" is
            // returned.
            method = multiSimClass.getMethod("getSubscriberId",
                    int.class);

        } catch (Exception e) {
        }

        if (method == null) {
            try {
                method = multiSimClass.getMethod("getSubscriberId",
                        long.class);
                intArgument = false;
            } catch (Exception e) {
            }
        }

        Object result = null;
        String imsi = "";
        try {
            Set<String> set = new HashSet<>();

            if (intArgument) {
                for (int i = 0; i < 9; i++) {
                    result = method.invoke(manager, i);
                    if (result != null) set.add(result.toString());
                }
            } else {
                // Long loop values are boxed to Long, matching the long-parameter variant found
                // above.
                for (long i = 0L; i < 9L; i++) {
                    result = method.invoke(manager, i);
                    if (result != null) set.add(result.toString());
                }
            }

            iterator = set.iterator();
            imsi = iterator.next();

        } catch (Exception ignored) {
        }

        return imsi;
    }

    /**
     * 获取第二个卡槽的 imsi (SubscriberId)
     *
     * @param context context
     * @return SubscriberId
     */
    @SuppressLint({"MissingPermission", "WrongConstant"})
    public static String getSubscriberIdSlot2(Context context) {
        String imsi = "";
        // Looks up a service registered under the name "phone2". A null manager gives "", and a
        // present manager may still return null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone2");
        if (tm != null) {
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String validateAndSaveCustomId(Context context, String customId) {
        // Empty input clears the field. Over 72 characters, or any character other than a letter,
        // digit, hyphen or underscore, sends code 1011 and reverts to the stored preferences
        // value. For example, "user_42" is accepted, while "user 42" is rejected because of the
        // space. An accepted value only sets the static field; preferences are only read here.
        if (TextUtils.isEmpty(customId)){
            setCustomId("");
        }else if (customId.length() > 72) {
            EventDispatcher.getInstance().sendCode(1011);
            setCustomId(getCustomIdFromPrefs(context));
        } else if (customId.length() == 0) {
            setCustomId("");
        } else if (Pattern.matches("^[-A-Za-z0-9_]*$", customId)) {
            setCustomId(customId);
        } else {
            EventDispatcher.getInstance().sendCode(1011);
            setCustomId(getCustomIdFromPrefs(context));
        }
        return getCustomId();
    }
}
