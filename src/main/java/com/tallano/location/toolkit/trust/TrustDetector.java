/*
 * Estimates how far a device can be trusted as real hardware by running a fixed series of emulator
 * and environment checks. getTrustScore starts from 100 and, for each check that fires, subtracts
 * a share of 100 scaled by that check's weight, then clamps at zero. The checks look for listed
 * files, driver names in /proc/tty/drivers, listed phone numbers, device IDs and subscriber IDs,
 * emulator build fields, an operator named android, cpuinfo keywords, missing Bluetooth libraries
 * and an x86 ABI. Telephony lookups share one cached TelephonyManager.
 */
package com.tallano.location.toolkit.trust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tallano.location.toolkit.utils.DetectionRules;
import com.tallano.location.toolkit.utils.Logger;
import com.tallano.location.toolkit.utils.ShellUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class TrustDetector {

    private static TelephonyManager telephonyManager;
    /**
     * Weights follow the order of checks in getTrustScore. The array's length of 12 also sets the
     * unit: 100 / 12 = 8 in integer division.
     */
    private static double[] weights = {1d, 1d, 3d, 1d, 1d, 1d, 1d, 1d, 1.5d, 1d, 2.5, 1.5d};

    /**
     * Caches the service in a static field, so the first non-null result is reused no matter which
     * Context later calls pass.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * get trust score
     */
    public static float getTrustScore(Context context) {
        int score = 100;
        // With twelve weights each unit is 8 points, so a fired check of weight 3 takes 24, weight
        // 1.5 takes 12 and weight 2.5 takes 20. The compound subtraction narrows the double back
        // to int, and every product here is whole, so nothing is lost.
        int unitScore = score / weights.length;
        try {
            if (hasRootFiles()) {
                Logger.logLong("DETECTOR", "通道检测: true");
                score -= unitScore * weights[0];
            } else {
                Logger.logLong("DETECTOR", "通道检测: false");
            }
            if (hasQemuDriver()) {
                Logger.logLong("DETECTOR", "驱动检测: true");
                score -= unitScore * weights[1];
            } else {
                Logger.logLong("DETECTOR", "驱动检测: false");
            }
            if (hasSpecialFiles()) {
                Logger.logLong("DETECTOR", "特征文件检测: true");
                score -= unitScore * weights[2];
            } else {
                Logger.logLong("DETECTOR", "特征文件检测: false");
            }
            // Without phone permissions the telephony reads throw SecurityException; those checks
            // then count as not fired and the remaining checks still run.
            if (hasSuspiciousPhoneNumber(context)) {
                Logger.logLong("DETECTOR", "手机号检测: true");
                score -= unitScore * weights[3];
            } else {
                Logger.logLong("DETECTOR", "手机号检测: false");
            }

            if (hasSuspiciousDeviceId(context)) {
                Logger.logLong("DETECTOR", "设备id检测: true");
                score -= unitScore * weights[4];
            } else {
                Logger.logLong("DETECTOR", "设备id检测: false");
            }
            if (hasEmulatorBuild()) {
                Logger.logLong("DETECTOR", "build检测: true");
                score -= unitScore * weights[5];
            } else {
                Logger.logLong("DETECTOR", "build检测: false");
            }

            if (hasSuspiciousImsi(context)) {
                Logger.logLong("DETECTOR", "imsi检测: true");
                score -= unitScore * weights[6];
            } else {

                Logger.logLong("DETECTOR", "imsi检测: false");
            }

            if(hasAndroidOperator(context)){
                Logger.logLong("DETECTOR","运营商检测: true");
                score-=unitScore*weights[7];
            }else {
                Logger.logLong("DETECTOR","运营商检测: false");
            }
            if(hasSuspiciousCpuInfo()){
                Logger.logLong("DETECTOR","cpu信息检测: true");
                score-=unitScore*weights[8];
            }else {
                Logger.logLong("DETECTOR","cpu信息检测: false");
            }

            if(hasNoBluetoothLib()){
                Logger.logLong("DETECTOR","蓝牙模块检测: true");
                // This check subtracts a fixed 1.5 units, which is 12 points, instead of reading
                // the weights array.
                score-=unitScore*1.5;
            }else {
                Logger.logLong("DETECTOR","蓝牙模块检测: false");
            }

            if(hasX86Abi()){
                Logger.logLong("DETECTOR","cpu架构检测: true");
                score-=unitScore*weights[10];
            }else {
                Logger.logLong("DETECTOR","cpu架构检测: false");
            }


            // The fired checks can total 124 points (15.5 units of 8), so the floor matters. A
            // Throwable from any check jumps past it and returns the score reached so far.
            if (score < 0) {
                score = 0;
            }
        } catch (Throwable e) {
        }
        return  score;
    }

    /**
     * 根据特征文件检测
     */
    private static boolean hasRootFiles() {
        // Returns true on the first listed path that exists. An empty list yields false.
        String filePath;
        for (int i = 0; i < DetectionRules.KNOWN_PIPES.length; i++) {
            filePath = DetectionRules.KNOWN_PIPES[i];
            if (new File(filePath).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 驱动检测
     */
    private static Boolean hasQemuDriver() {
        // Reads one chunk of at most 1024 bytes, and only what that single read returns is
        // searched. If the read fails, the zero-filled buffer is still decoded and searched.
        File driversFile = new File("/proc/tty/drivers");
        if (driversFile.exists() && driversFile.canRead()) {
            byte[] data = new byte[1024];
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(driversFile);
                inputStream.read(data);
            } catch (Exception exception) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            String[] keys = DetectionRules.KNOWN_DRIVERS;
            String driverData = new String(data, Charset.defaultCharset());
            for (String key : keys) {
                if (driverData.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 特征文件检测
     */
    private static Boolean hasSpecialFiles() {
        // Same first-hit file probe as hasRootFiles, run over a separate list.
        String filePath;
        for (int i = 0; i < DetectionRules.KNOWN_FILES.length; i++) {
            filePath = DetectionRules.KNOWN_FILES[i];
            if (new File(filePath).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 手机号
     */
    @SuppressLint("MissingPermission")
    private static Boolean hasSuspiciousPhoneNumber(Context context) {
        // Fires only on an exact, case-insensitive match with a listed number. Missing permission,
        // no manager or an empty number all count as not fired.
        TelephonyManager telephonyManager = getTelephonyManager(context);
        String phoneNumber;
        try {
            phoneNumber = telephonyManager != null ? telephonyManager.getLine1Number() : null;
        } catch (SecurityException e) {
            return false;
        }

        //如果手机号码异常 有风险
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        for (String item : DetectionRules.KNOWN_NUMBERS) {
            if (item.equalsIgnoreCase(phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测设备ID
     */
    @SuppressLint("MissingPermission")
    private static Boolean hasSuspiciousDeviceId(Context context) {
        // Same rule as the phone-number check, applied to the device ID.
        TelephonyManager telephonyManager = getTelephonyManager(context);
        String deviceId;
        try {
            deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;
        } catch (SecurityException e) {
            return false;
        }

        //如果设备id检测 有风险
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        for (String item : DetectionRules.KNOWN_DEVICE_IDS) {
            if (item.equalsIgnoreCase(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测imsi
     */
    @SuppressLint("MissingPermission")
    private static Boolean hasSuspiciousImsi(Context context) {
        // Same rule again, applied to the subscriber ID.
        TelephonyManager telephonyManager = getTelephonyManager(context);
        String imsi;
        try {
            imsi = telephonyManager != null ? telephonyManager.getSubscriberId() : null;
        } catch (SecurityException e) {
            return false;
        }

        //如果异常 有风险
        if (TextUtils.isEmpty(imsi)) {
            return false;
        }
        for (String item : DetectionRules.KNOWN_IMSI_IDS) {
            if (item.equalsIgnoreCase(imsi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测 build 属性
     */
    private static Boolean hasEmulatorBuild() {
        // Compares the build fields for exact, case-sensitive equality with emulator values, and
        // any one match is enough.
        if (Build.BRAND.equals("generic") || Build.DEVICE.equals("generic")
                || Build.MODEL.equals("sdk") || Build.PRODUCT.equals("sdk")
                || Build.HARDWARE.equals("goldfish"))
            return true;
        return false;
    }

    private static boolean hasAndroidOperator(Context context){
        TelephonyManager telephonyManager = getTelephonyManager(context);

        String networkOperator=telephonyManager!=null?telephonyManager.getNetworkOperatorName():null;

        // Fires only when the operator name equals android in any letter case. An empty or missing
        // name does not fire.
        if (TextUtils.isEmpty(networkOperator)) {
            return false;
        }else if (!TextUtils.isEmpty(networkOperator)&&networkOperator.toLowerCase()
                .equals("android")){
            return true;
        }
        return false;

    }

    private static boolean hasX86Abi(){
        String[] cpuAbis;
        // API 21 and later report every supported ABI, while older releases offer only the primary
        // and secondary ones. Any entry containing x86, such as x86_64, fires.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            cpuAbis = Build.SUPPORTED_ABIS;
        }else {
            cpuAbis=new String[]{Build.CPU_ABI,Build.CPU_ABI2};
        }

        for (String abi:cpuAbis){
            if (abi.contains("x86")){
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the primary and secondary ABI with a comma, for example "armeabi-v7a,armeabi". It
     * gives just the one that is set, or an empty string when neither is.
     */
    public static String getCpuAbi() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(Build.CPU_ABI)) {
            builder.append(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                builder.append(",").append(Build.CPU_ABI2);
            }
        } else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            builder.append(Build.CPU_ABI2);
        }
        return builder.toString();
    }

    private static boolean hasSuspiciousCpuInfo(){
        // Runs cat /proc/cpuinfo through ShellUtils and tests each returned line, converted to
        // lower case, for any listed keyword. Only keywords written in lower case can match.
        for (String item:ShellUtils.execCommand("cat /proc/cpuinfo")){
            for (String key:DetectionRules.KNOWN_CPU_KEYWORDS){
                if (item.toLowerCase().contains(key)){
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasNoBluetoothLib(){
        // Lists the /system/lib entries whose names contain bluetooth in any letter case. A null
        // listing, a thrown error or no match all count as fired.
        File[] files = new File[]{};
        try{
            files=new File("/system/lib").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().contains("bluetooth");
                }
            });
        }catch (Throwable t){
        }
        if (files==null||files.length<=0){
            return true;
        }
        return false;
    }


}
