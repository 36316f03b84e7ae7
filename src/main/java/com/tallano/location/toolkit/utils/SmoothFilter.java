/*
 * Smooths a Bluetooth RSSI reading with an exponential moving average over the previous
 * observation. It falls back to the raw reading when there is no previous observation, its
 * timestamp is 0, or it is more than 3000 ms old.
 */
package com.tallano.location.toolkit.utils;

import com.tallano.location.toolkit.model.BluetoothInfo;

public class SmoothFilter {
    private final static float SMOOTH_FACTOR = 0.14f; // 平滑因子(0.0-1.0), 值越大平滑作用越小
    public final static int INTERVAL_LIMIT = 3000;      // 上次信号收集时间距离本次信号收集的 时间阀值(超过自动重置)
    public final static int AVG_INTERVAL_LIMIT = 3000;

    public static int getSmoothRssi(int currentRssi, long currentTimestamp, BluetoothInfo observation) {
        if (observation == null) {
            return currentRssi;
        }
        long timeStamp = observation.timeMillis;
        int smoothSignal = 0;
        if (timeStamp != 0 && currentTimestamp - timeStamp <= INTERVAL_LIMIT) {
            // Example within the limit: current -60 and previous -70 give -8.4 + -60.2 = -68.6,
            // which the int cast truncates toward zero to -68.
            smoothSignal = (int) (currentRssi * SMOOTH_FACTOR + (float) ((1.0 - SMOOTH_FACTOR) * observation.signalStrength));
        } else {
            smoothSignal = currentRssi;
        }

        return smoothSignal;
    }

}
