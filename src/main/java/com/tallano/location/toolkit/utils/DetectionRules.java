package com.tallano.location.toolkit.utils;

/**
 * Known traits of Android emulators that TrustDetector and EmulatorDetector look for. The CPU
 * keywords are lowercase, since the cpuinfo lines are lowercased before they are matched.
 */
public final class DetectionRules {

    /** Paths of the emulator's QEMU pipes. */
    public static final String[] KNOWN_PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};

    /** Driver names listed in /proc/tty/drivers on an emulator. */
    public static final String[] KNOWN_DRIVERS = {"goldfish"};

    /** Files that only an emulator image holds. */
    public static final String[] KNOWN_FILES = {"/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"};

    /** The emulator's phone numbers: 1555521 followed by its console port, 5554 to 5584. */
    public static final String[] KNOWN_NUMBERS = {"15555215554", "15555215556", "15555215558",
            "15555215560", "15555215562", "15555215564", "15555215566", "15555215568",
            "15555215570", "15555215572", "15555215574", "15555215576", "15555215578",
            "15555215580", "15555215582", "15555215584"};

    /** Device ids an emulator reports. */
    public static final String[] KNOWN_DEVICE_IDS = {"000000000000000"};

    /** IMSIs an emulator reports. */
    public static final String[] KNOWN_IMSI_IDS = {"310260000000000"};

    /** Keywords of an emulated CPU in /proc/cpuinfo. */
    public static final String[] KNOWN_CPU_KEYWORDS = {"goldfish", "ranchu"};

    private DetectionRules() {
    }
}
