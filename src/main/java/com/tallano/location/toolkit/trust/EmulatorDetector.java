/*
 * Scores how likely the device is an emulator. getScoreForAntiEmulator starts at 100 and runs a
 * fixed sequence of independent checks, deducting a weighted step for each one that fires. The
 * checks probe the file system (pipe, driver and marker files listed in DetectionRules, and
 * /system/lib), Build fields and ABIs, /proc/cpuinfo through ShellUtils, and TelephonyManager
 * values compared against DetectionRules lists. A lower score means more emulator signs were
 * found. The telephony checks share one TelephonyManager cached in a static field.
 */
package com.tallano.location.toolkit.trust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tallano.location.toolkit.utils.ShellUtils;
import com.tallano.location.toolkit.utils.DetectionRules;
import com.tallano.location.toolkit.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class EmulatorDetector {

    /**
     * Starting score and also the numerator of the per-check step: with twelve weights, the
     * integer division 100 / 12 gives a step of 8.
     */
    private static final int max = 100;

    private static final double w_checkPipes = 1.0;
    private static final double w_checkQEmuDriverFile = 1.0;
    private static final double w_CheckEmulatorFiles = 3.0;
    private static final double w_CheckPhoneNumber = 1.0;
    private static final double w_CheckDeviceIDS = 1.0;
    private static final double w_CheckEmulatorBuild = 1.0;
    private static final double w_CheckImsiIDS = 1.0;
    private static final double w_CheckOperatorNameAndroid = 1.0;
    private static final double w_checkCpuInfo = 1.5;
    private static final double w_checkbluetooth = 1.5;
    private static final double w_getCpuArch = 2.5;
    private static final double w_CheckRealFiles = 1.0;

    private static TelephonyManager telephonyManager;

    /**
     * Only the length of this array is read, to size the step. Its order does not follow the order
     * of the checks in getScoreForAntiEmulator. A new check needs an entry here as well as its own
     * constant; without one the step stays at 8 while the total possible deduction grows.
     */
    private static double[] weight = {
            w_checkPipes, w_checkQEmuDriverFile, w_CheckEmulatorFiles, w_CheckPhoneNumber,
            w_CheckDeviceIDS, w_CheckEmulatorBuild, w_CheckImsiIDS, w_CheckOperatorNameAndroid,
            w_checkCpuInfo, w_CheckRealFiles, w_getCpuArch, w_checkbluetooth
    };

    /**
     * Fetches the telephony service lazily from the first context passed and reuses it on later
     * calls, ignoring their contexts. If the system returns null, the field stays null and the
     * fetch is tried again on the next call; telephony checks report false meanwhile.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Returns 100 minus the deductions of the checks that fired, widened to float. Each compound
     * subtraction casts back to int, but step 8 times the weights 1.0, 1.5, 2.5 and 3.0 gives
     * exact deductions of 8, 12, 20 and 24, so no fraction is lost. Example: if only the bluetooth
     * and x86 ABI checks fire, the score is 100 - 12 - 20 = 68.
     */
    public static float getScoreForAntiEmulator(Context context) {
        // 单项检测权重
        int score = max, step = max / weight.length;
        // If a check throws, the rest are skipped and the score reached so far is returned. Checks
        // that already fired stay deducted. A telephony read refused for lack of phone permission
        // counts as a check that did not fire.
        try {
            // Each check logs its result, true or false, under the same tag before the next check
            // runs.
            if (checkPipes()) {
                Logger.logError("TAG_DETECTOR", "通道检测: true");
                score -= step * w_checkPipes;
            } else {
                Logger.logError("TAG_DETECTOR", "通道检测: false");
            }
            if (checkQEmuDriverFile()) {
                Logger.logError("TAG_DETECTOR", "驱动检测: true");
                score -= step * w_checkQEmuDriverFile;
            } else {
                Logger.logError("TAG_DETECTOR", "驱动检测: false");
            }
            if (CheckEmulatorFiles()) {
                Logger.logError("TAG_DETECTOR", "特征文件检测: true");
                score -= step * w_CheckEmulatorFiles;
            } else {
                Logger.logError("TAG_DETECTOR", "特征文件检测: false");
            }
            if (CheckPhoneNumber(context)) {
                Logger.logError("TAG_DETECTOR", "手机号检测: true");
                score -= step * w_CheckPhoneNumber;
            } else {
                Logger.logError("TAG_DETECTOR", "手机号检测: false");
            }
            if (CheckDeviceIDS(context)) {
                Logger.logError("TAG_DETECTOR", "设备id检测: true");
                score -= step * w_CheckDeviceIDS;
            } else {
                Logger.logError("TAG_DETECTOR", "设备id检测: false");
            }
            if (CheckEmulatorBuild()) {
                Logger.logError("TAG_DETECTOR", "build检测: true");
                score -= step * w_CheckEmulatorBuild;
            } else {
                Logger.logError("TAG_DETECTOR", "build检测: false");
            }
            if (CheckImsiIDS(context)) {
                Logger.logError("TAG_DETECTOR", "imsi检测: true");
                score -= step * w_CheckImsiIDS;
            } else {
                Logger.logError("TAG_DETECTOR", "imsi检测: false");
            }
            if (CheckOperatorNameAndroid(context)) {
                Logger.logError("TAG_DETECTOR", "运营商检测: true");
                score -= step * w_CheckOperatorNameAndroid;
            } else {
                Logger.logError("TAG_DETECTOR", "运营商检测: false");
            }
            if (checkCpuInfo()) {
                Logger.logError("TAG_DETECTOR", "cpu信息检测: true");
                score -= step * w_checkCpuInfo;
            } else {
                Logger.logError("TAG_DETECTOR", "cpu信息检测: false");
            }
            if (checkBlueToothLib()) {
                Logger.logError("TAG_DETECTOR", "蓝牙模块检测: true");
                score -= step * w_checkbluetooth;
            } else {
                Logger.logError("TAG_DETECTOR", "蓝牙模块检测: false");
            }
            if (checkCPUArch()) {
                Logger.logError("TAG_DETECTOR", "cpu架构检测: true");
                score -= step * w_getCpuArch;
            } else {
                Logger.logError("TAG_DETECTOR", "cpu架构检测: false");
            }
            // The twelve weights sum to 16.5, so up to 8 × 16.5 = 132 points can be deducted; this
            // floors a completed run at 0.
            if (score < 0) return 0;
        } catch (Throwable e) {
        }
        return score;
    }

    /**
     * Fires as soon as any path in DetectionRules.KNOWN_PIPES exists; an empty list never fires.
     */
    private static boolean checkPipes() {
        for (int i = 0; i < DetectionRules.KNOWN_PIPES.length; i++) {
            String pipe = DetectionRules.KNOWN_PIPES[i];
            File qemu_socket = new File(pipe);
            if (qemu_socket.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a single block of at most 1024 bytes from /proc/tty/drivers, so drivers listed past
     * that point are not seen. A failed open or read is swallowed, and the substring match runs on
     * whatever the buffer holds. A missing or unreadable file returns false without any read.
     */
    private static Boolean checkQEmuDriverFile() {
        File driver_file = new File("/proc/tty/drivers");
        if (driver_file.exists() && driver_file.canRead()) {
            byte[] data = new byte[1024];
            InputStream inStream = null;
            try {
                inStream = new FileInputStream(driver_file);
                inStream.read(data);
            } catch (Exception e) {
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Decodes the whole buffer with the platform charset, including any tail the read did
            // not fill, before the substring search.
            String driver_data = new String(data, Charset.defaultCharset());
            for (String known_qemu_driver : DetectionRules.KNOWN_DRIVERS) {
                if (driver_data.contains(known_qemu_driver)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Carries the largest weight, 3.0, a 24-point deduction. Fires when any path in
     * DetectionRules.KNOWN_FILES exists.
     */
    private static Boolean CheckEmulatorFiles() {
        for (int i = 0; i < DetectionRules.KNOWN_FILES.length; i++) {
            String file_name = DetectionRules.KNOWN_FILES[i];
            File qemu_file = new File(file_name);
            if (qemu_file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * No permission check is made here. Without phone permission the number reads as null and the
     * check does not fire.
     */
    @SuppressLint("MissingPermission")
    private static Boolean CheckPhoneNumber(Context context) {
        String phoneNumber = null;

        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            try {
                phoneNumber = telephonyManager.getLine1Number();
            } catch (SecurityException e) {
            }
        }

        // A null number returns false before the list is scanned, whether it comes from a missing
        // service, a refused read or an unset line.
        if (TextUtils.isEmpty(phoneNumber)) return false;

        for (String number : DetectionRules.KNOWN_NUMBERS) {
            if (number.equalsIgnoreCase(phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as CheckPhoneNumber. Reads the device ID and treats a SecurityException or an
     * empty value as no match. Otherwise it compares the ID case-insensitively against
     * DetectionRules.KNOWN_DEVICE_IDS.
     */
    @SuppressLint("MissingPermission")
    private static Boolean CheckDeviceIDS(Context context) {
        String deviceId = null;

        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
            }
        }

        if (TextUtils.isEmpty(deviceId)) return false;

        for (String known_deviceId : DetectionRules.KNOWN_DEVICE_IDS) {
            if (known_deviceId.equalsIgnoreCase(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern for the subscriber ID, matched against DetectionRules.KNOWN_IMSI_IDS; a refused
     * read counts as not firing.
     */
    @SuppressLint("MissingPermission")
    private static Boolean CheckImsiIDS(Context context) {
        String imsi = null;

        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            try {
                imsi = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
            }
        }

        if (TextUtils.isEmpty(imsi)) return false;

        for (String known_imsi : DetectionRules.KNOWN_IMSI_IDS) {
            if (known_imsi.equalsIgnoreCase(imsi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fires if any one of five Build fields matches its listed value exactly, with case counted.
     */
    private static Boolean CheckEmulatorBuild() {
        return (Build.BRAND.equals("generic")
                || Build.DEVICE.equals("generic")
                || Build.MODEL.equals("sdk")
                || Build.PRODUCT.equals("sdk")
                || Build.HARDWARE.equals("goldfish"));
    }

    /**
     * Compares the network operator name with "android" ignoring case, so "Android" fires. No
     * SecurityException is caught here, so one thrown would reach the catch in
     * getScoreForAntiEmulator and end the run there.
     */
    private static boolean CheckOperatorNameAndroid(Context context) {
        String operatorName = null;
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            operatorName = telephonyManager.getNetworkOperatorName();
        }
        return !(TextUtils.isEmpty(operatorName))
                && operatorName.toLowerCase().equals("android");
    }

    /**
     * Fires when any supported ABI name contains "x86", which covers both x86 and x86_64. On API
     * 21 and up it scans Build.SUPPORTED_ABIS; on earlier releases it checks CPU_ABI and CPU_ABI2.
     * Weighted 2.5, a 20-point deduction.
     */
    private static boolean checkCPUArch() {
        String[] ABIs = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ABIs = Build.SUPPORTED_ABIS;
        } else {
            ABIs = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        for (String ABI : ABIs) {
            if (ABI.contains("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not used in scoring. Joins the legacy CPU_ABI and CPU_ABI2 with a comma and skips an empty
     * one, e.g. "armeabi-v7a,armeabi". It returns a single name if the other is empty, or "" if
     * both are.
     */
    public static String getCPUArch() {
        StringBuilder cpu_abi = new StringBuilder();
        if (!TextUtils.isEmpty(Build.CPU_ABI)) {
            cpu_abi.append(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                cpu_abi.append(",").append(Build.CPU_ABI2);
            }
        } else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            cpu_abi.append(Build.CPU_ABI2);
        }
        return cpu_abi.toString();
    }

    /**
     * Each output line is lowercased before matching, so KNOWN_CPU_KEYWORDS entries only match if they are
     * lowercase too.
     */
    private static boolean checkCpuInfo() {
        // Returns on the first output line that contains any keyword; the line is lowercased again
        // for each keyword.
        for (String line : ShellUtils.execCommand("cat /proc/cpuinfo")) {
            for (String keyword : DetectionRules.KNOWN_CPU_KEYWORDS) {
                if (line.toLowerCase().contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fires when /system/lib holds no file whose lowercased name contains "bluetooth". A null
     * listing, as from a missing or unreadable directory, counts as firing. So does any exception,
     * which leaves the initial empty array in place.
     */
    private static boolean checkBlueToothLib() {
        File[] listFiles = new File[]{};
        try {
            listFiles = new File("/system/lib").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().contains("bluetooth");
                }
            });

        } catch (Throwable e) {

        }
        return listFiles == null || listFiles.length <= 0;
    }
}
