/*
 * Runs a timer-driven location session that, each cycle, gathers a GNSS fix, a Wi‑Fi scan and
 * stored cell data and hands the combined result to a LocationCallback. start opens Wi‑Fi and
 * GNSS, requests a first scan and sets checkInterval, the number of 250 ms ticks per
 * option.interval. onTimer then counts ticks, asks for a fresh scan near each cycle end and
 * publishes at the cycle boundary, or later in the cycle when a scan is still running. Scan
 * results reach onTimer through wifiListener and the volatile cachedWifi field.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.cell.CellStateListener;
import com.tallano.location.toolkit.cell.LocationStore;
import com.tallano.location.toolkit.cell.LocationStoreFactory;
import com.tallano.location.toolkit.gnss.GnssHelper;
import com.tallano.location.toolkit.gnss.LocationFreshness;
import com.tallano.location.toolkit.model.LocationData;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationResult;
import com.tallano.location.toolkit.trust.TrustChecker;
import com.tallano.location.toolkit.utils.CrashHandler;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.MessageSender;
import com.tallano.location.toolkit.utils.NetworkUtils;
import com.tallano.location.toolkit.utils.RequestFactory;
import com.tallano.location.toolkit.wifi.DefaultWifiManager;
import com.tallano.location.toolkit.wifi.WifiScanListener;
import com.tallano.location.toolkit.wifi.WifiScanResult;
import com.tallano.location.toolkit.wifi.WifiScanner;

import java.util.List;
import java.util.Vector;

/**
 * 每个间隔进行GPS、WIFI和基站定位，并将结果交给回调。
 */

public class HybridLocationService extends PeriodicTask implements LocationTask {
    private Context context;
    /**
     * True from start until the first report is published, or until the wait for the first scan
     * passes the isPastThreshold tick.
     */
    private boolean firstScan;

    private boolean wifiEnabled;
    private boolean gnssEnabled;
    private GnssHelper gnssHelper;
    private WifiScanner wifiScanner;
    private LocationStore locationStore;

    /**
     * Marks that this cycle already asked for its near-end scan, so at most one is started per
     * cycle; cleared at each cycle boundary and in stop.
     */
    private boolean wifiRequested = false;
    /**
     * Set when the cycle boundary comes while a scan is still running; later ticks then publish as
     * soon as a result lands, or at the isHalfway tick.
     */
    private boolean wifiPending = false;
    /**
     * The three fix flags are reset and set by buildResult and read right after by finishRound.
     */
    private boolean hasWifiFix = false;
    private boolean hasGnssFix = false;
    private boolean hasStoredFix = false;
    private LocationCallback listener;
    private volatile Vector<WifiScanResult> cachedWifi = null;

    /**
     * Ticks counted in the current cycle; set back to 0 at each cycle boundary and to 1 after a
     * no-network report.
     */
    private int timerCount;
    private boolean singleShot;
    /**
     * Ticks per cycle, option.interval / 250; an interval of 10000 ms gives 40.
     */
    private int checkInterval;

    /**
     * Set on every start call, even one that returns early because the session is running, so
     * isStale measures from the latest call.
     */
    private long lastStartTime = 0;

    public HybridLocationService(Context context, boolean wifiEnabled, boolean gnssEnabled, LocationCallback listener, boolean singleShot) {
        this.context = context;
        this.wifiEnabled = wifiEnabled;
        this.gnssEnabled = gnssEnabled;
        this.listener = listener;
        this.singleShot = singleShot;
    }

    private boolean isStale() {
        return (System.currentTimeMillis() - lastStartTime) > option.maxDuration;
    }

    /**
     * Stops the session once it has run longer than the option allows; single-shot sessions are left alone.
     */
    @Override
    public void execute() {
        // Sends messages 3 then 10, the same pair finishRound sends after a one-time request.
        if (!singleShot && isStale()) {
            MessageSender.getInstance().sendWhat(3);
            MessageSender.getInstance().sendWhat(10);
        }
    }

    @Override
    public void start(int period, int delay, LocationOption option) {
        try {
            // option and lastStartTime are refreshed before the running check, so a repeat start
            // while running swaps the option and pushes back the stale deadline without repeating
            // the setup.
            this.option = option;
            lastStartTime = System.currentTimeMillis();
            LogUtil.log("CC_SERVICE", "startLocation: ");
            if (running) {
                return;
            }

            // Components are created on the first start and kept across stop and release, so a
            // later start reuses them and reopens the scanner when Wi‑Fi is enabled.
            wifiScanner = wifiScanner == null ? new DefaultWifiManager(context.getApplicationContext()) : wifiScanner;
            gnssHelper = gnssHelper == null ? new GnssHelper(context.getApplicationContext()) : gnssHelper;
            locationStore = locationStore == null ? LocationStoreFactory.getStore(context.getApplicationContext()) : locationStore;

            if (wifiEnabled && wifiScanner != null) {
                wifiScanner.open();
            }
            if (gnssHelper != null && gnssEnabled) {
                gnssHelper.startListening();
            }

            firstScan = true;
            // The first scan starts only when the Wi‑Fi radio reports enabled; otherwise the first
            // onTimer tick with network publishes without Wi‑Fi data.
            if (wifiEnabled) {
                if (isWifiReady()) {
                    startWifiScan();
                }
            }

            // one timer tick every 250ms
            checkInterval = option.interval / 250;

            // running becomes true only after super.start returns. A throw anywhere above leaves
            // it false, so the next start repeats the setup; the error goes to CrashHandler.
            super.start(period, delay, option);

            running = true;
        } catch (Throwable t) {
            CrashHandler.handle(t);
        }
    }

    @Override
    public void stop() {
        try {
            LogUtil.log("CC_SERVICE", "stopLocation: ");

            timerCount = 0;
            wifiRequested = false;
//            clear it so a restart does not reuse the last wifi result.
            cachedWifi = null;

            // For the handlers in this document, listener.start uploads stored tracks through
            // LocalTrackStore.uploadIfReady.
            if (listener != null)
                listener.start();

            // Only GNSS stops here; the Wi‑Fi scanner stays open until release.
            if (gnssHelper != null) gnssHelper.stopListening();
            super.stop();
            running = false;
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void release() {
        try {
            stop();
            if (wifiScanner != null) {
                wifiScanner.stopScan();
                wifiScanner.release();
            }
        } catch (Throwable ignore) {

        }
    }

    @Override
    public void onTimer() {
        if (!running) {
            return;
        }

        timerCount++;

        // Without network a report goes out on tick 1 and at each multiple of checkInterval: the
        // optional diagnostic code, then 1001 and a null result. Resetting to 1 puts the next
        // report at tick checkInterval, so with 40 it comes 39 ticks later; the timerCount == 1
        // test cannot fire again, because the next tick counts 2.
        if (!NetworkUtils.hasNetwork(context)) {
            if ((timerCount % checkInterval == 0) || (timerCount == 1)) {

                if (option != null && option.notifyErrors) {
                    if (!NetworkUtils.isLocationEnabled(context)) {
                        MessageSender.getInstance().sendErrorCode(1014);
                    } else if (wifiEnabled && isWifiReady()) {
                        MessageSender.getInstance().sendErrorCode(1012);
                    } else {
                        MessageSender.getInstance().sendErrorCode(1013);
                    }
                }
                MessageSender.getInstance().sendErrorCode(1001);
                publish(null);
                timerCount = 1;
            }
            return;
        }


        LogUtil.log("TIMER", "timerCount is: " + timerCount);

        // For intervals of 30 s or more finishRound stops GNSS after each publish, so listening
        // restarts in the last 20 ticks; with interval 60000, checkInterval is 240 and this runs
        // on every tick from 221.
        if ((option != null) && (option.interval >= 30000) && (timerCount > checkInterval-20)) {
            gnssHelper.startListening();
        }

        try {
            // First report: with Wi‑Fi on it waits for the first scan result and publishes it on
            // the tick it lands; with Wi‑Fi disabled or off it publishes at once. A one-time
            // request returns after that publish, since finishRound has already sent the end
            // messages.
            if (firstScan) {
                if (wifiEnabled) {
                    if (isWifiReady()) {
                        if (cachedWifi != null) {
                            firstScan = false;
                            //first report
                            handleWifiResult(cachedWifi);
                            if (option != null && option.onceLocation) {
                                return;
                            }
                        } else {
                            // With no result by the threshold tick, the early report is skipped;
                            // when also near cycle end, wifiRequested blocks another scan this
                            // cycle. With wifiTimeout 4000 and checkInterval 40 the threshold is
                            // min(16, 20) = 16.
                            if (isPastThreshold(timerCount)) {
                                firstScan = false;
                                if (isNearEnd(timerCount)) {
                                    wifiRequested = true;
                                }
                            }
                        }
                    } else {
                        // Wi‑Fi is off here, so filterWifiResult discards any held result anyway;
                        // for intervals of 30 s or more it is also dropped for later cycles.
                        firstScan = false;
                        if (!isFastInterval()) cachedWifi = null;
                        handleWifiResult(cachedWifi);
                        if (option != null && option.onceLocation) {
                            return;
                        }
                    }
                } else {
                    firstScan = false;
                    if (!isFastInterval()) cachedWifi = null;
                    handleWifiResult(cachedWifi);
                    if (option != null && option.onceLocation) {
                        return;
                    }
                }
            }

            if (!running) {
                return;
            }

            // One scan starts near each cycle end; a scan running at least wifiTimeout ms is
            // cancelled and, when still near the end and not yet requested, started again.
            if (wifiEnabled) {
                if (isWifiReady()) {
                    if (!isWifiScanning()) {
                        if (isNearEnd(timerCount) && !wifiRequested) {
                            wifiRequested = true;
//              临近周期结束时再扫描一次WIFI
                            startWifiScan();
                        }
                    } else {
                        //WIFI扫描超时，取消后重新扫描
                        if (isWifiScanTimeout()) {
                            cancelWifiScan();
                            if (isNearEnd(timerCount) && !wifiRequested) {
                                wifiRequested = true;
//              临近周期结束时再扫描一次WIFI
                                startWifiScan();
                            }
                        }
                    }
                }
            }

            if (!running) {
                return;
            }


            if (timerCount % checkInterval == 0) {
                timerCount = 0;
                wifiRequested = false;

                if (wifiEnabled) {
                    if (isWifiReady()) {
                        if (cachedWifi != null) {
                            // A held result the scanner reports fresh within wifiTimeout is
                            // published and kept for the next cycle; otherwise it is published
                            // (cleared first for intervals of 30 s or more) and then dropped.
                            if (isWifiFresh()) {
                                handleWifiResult(cachedWifi);
                            } else {
                                if (!isFastInterval()) cachedWifi = null;
                                handleWifiResult(cachedWifi);
                                cachedWifi = null;
                            }
                        } else {
                            // No callback result yet: an idle scanner's own results are used if
                            // fresh, else the held value; a running scan defers the publish by
                            // setting wifiPending.
                            if (!isWifiScanning()) {
                                wifiPending = false;
                                if (isWifiFresh()) {
                                    handleWifiResult(wifiScanner.getScanResults());
                                } else {
                                    if (!isFastInterval()) cachedWifi = null;
                                    handleWifiResult(cachedWifi);
                                }
                            } else {
                                wifiPending = true;
                            }
                        }
                    } else {
                        if (!isFastInterval()) cachedWifi = null;
                        handleWifiResult(cachedWifi);
                    }
                } else {
                    if (!isFastInterval()) cachedWifi = null;
                    handleWifiResult(cachedWifi);
                }
            } else {
                if (wifiEnabled) {
                    if (isWifiReady()) {
                        // A deferred publish goes out as soon as the listener fills cachedWifi, or
                        // is forced at the isHalfway tick from the scanner's fresh results or the
                        // held value.
                        if (wifiPending) {
                            if (isHalfway(timerCount)) {
                                wifiPending = false;
                                //force return the result
                                if (isWifiFresh()) {
                                    handleWifiResult(wifiScanner.getScanResults());
                                } else {
                                    if (!isFastInterval()) cachedWifi = null;
                                    handleWifiResult(cachedWifi);
                                }
                            } else {
                                if (cachedWifi != null) {
                                    //提前返回已收到的WIFI结果
                                    wifiPending = false;
                                    handleWifiResult(cachedWifi);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.handle(t);
        }
    }


    /*
     * interval less than 30s
     * */
    private boolean isFastInterval() {
        // Below 30000 ms a held Wi‑Fi result may be reused across cycles and GNSS keeps listening
        // between publishes.
        int MIN_WAIT_TIMEOUT = 30000;
        return option != null && (option.interval < MIN_WAIT_TIMEOUT);
    }

    /**
     * finishRound must follow buildResult, because it reads the fix flags buildResult has just
     * set.
     */
    private void handleWifiResult(Vector<WifiScanResult> results) {
        publish(buildResult(filterWifiResult(results)));
        finishRound();
    }

    private void finishRound() {
        // Error 1002 marks a round in which no source supplied data.
        if (!hasWifiFix && !hasStoredFix && !hasGnssFix) {
            MessageSender.getInstance().sendErrorCode(1002);
        }
//        onceExecute invoke back sequence
        if (option != null && option.onceLocation) {
            MessageSender.getInstance().sendWhat(3);
            MessageSender.getInstance().sendWhat(10);
        }
// Not Fast Request
        if (option != null && !isFastInterval() && gnssHelper != null) gnssHelper.stopListening();
    }

    /**
     * A null list triggers the optional diagnostic code chosen as in onTimer's no-network path; a
     * non-null list is discarded, with 1013 when notifyErrors is set, if Wi‑Fi is disabled or the
     * radio is off.
     */
    private Vector<WifiScanResult> filterWifiResult(final Vector<WifiScanResult> results) {
        Vector<WifiScanResult> newResults = results;
        if (newResults == null) {
//            判断定位服务与WIFI是否被开启
            if (option != null) {
                if (option != null && option.notifyErrors) {
                    if (!NetworkUtils.isLocationEnabled(context))
                        MessageSender.getInstance().sendErrorCode(1014);
                    else if (wifiEnabled && isWifiReady())
                        MessageSender.getInstance().sendErrorCode(1012);
                    else MessageSender.getInstance().sendErrorCode(1013);
                }
            }
        } else {
            if (!wifiEnabled || !isWifiReady()) {
                if (option != null && option.notifyErrors) {
                    MessageSender.getInstance().sendErrorCode(1013);
                }
                newResults = null;
            }
        }
        return newResults;
    }

    /**
     * Wraps the result, null included, with the inherited location field into a LocationData for
     * the listener; any exception is swallowed so the timer path goes on.
     */
    private void publish(LocationResult r) {
        try {
            LocationData device = RequestFactory.createDeviceRequest(location, r);
            LogUtil.log("DATASET", "Location: " + device.toJson());
            if (listener != null) listener.deliverLocation(device);
        } catch (Throwable ignore) {

        }
    }

    private boolean isWifiReady() {
        return wifiScanner != null && wifiScanner.isWifiEnabled();
    }

    //    wifi scan state
    private WifiScanListener wifiListener = new WifiScanListener() {
        @Override
        public void onScanResult(Vector<WifiScanResult> results) {
            try {
                if (running) {
                    cachedWifi = results;
                    LogUtil.log("TIMER", "received the wifi result and set value");
                }
                if (wifiScanner != null) wifiScanner.setScanListener(null);
            } catch (Exception ignore) {
            }
        }
    };

    private void startWifiScan() {
        try {
            if (null != wifiScanner) {
                wifiScanner.setScanListener(wifiListener);
                wifiScanner.startScan();
                LogUtil.log("TIMER", "start scan wifi @" + System.currentTimeMillis() + " and last @" + wifiScanner.getLastScanTime());
            }
        } catch (Throwable ignore) {

        }
    }

    private boolean isWifiScanning() {
        return wifiScanner != null && wifiScanner.isScanning();
    }

    /**
     * Times out once at least option.wifiTimeout ms have passed since the scanner's recorded scan
     * start.
     */
    private boolean isWifiScanTimeout() {
        long last = 0;
        if (wifiScanner != null)
            last = System.currentTimeMillis() - wifiScanner.getScanStartTime();
        return (wifiScanner != null && (last >= option.wifiTimeout));
    }

    private boolean isWifiFresh() {
        return wifiScanner != null && wifiScanner.isResultFresh(option.wifiTimeout);
    }

    /**
     * True when at most min(8, checkInterval / 2) ticks remain: with checkInterval 40 that is
     * ticks 32 to 40, with 10 ticks 5 to 10.
     */
    private boolean isNearEnd(int k) {
        return (checkInterval - k) <= Math.min(8, checkInterval / 2);
    }

    /**
     * With checkInterval 40 this is true from tick 8, with 10 from tick 5.
     */
    private boolean isHalfway(int k) {
        return k >= Math.min(8, checkInterval / 2);
    }

    private boolean isPastThreshold(int k) {
        return k >= Math.min(option.wifiTimeout / 250, checkInterval / 2);
    }

    /**
     * Removing the listener leaves a late result from the cancelled scan unrecorded.
     */
    private void cancelWifiScan() {
        try {
            if (null != wifiScanner) {
                wifiScanner.stopScan();
                wifiScanner.setScanListener(null);
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * GNSS counts only when its last fix is at most 15000 ms old, and error 1006 is sent when
     * TrustChecker accepts that fix. Wi‑Fi counts when the filtered list is non-empty, cells when
     * the store yields any. Any exception returns null, which publish still delivers.
     */
    private LocationResult buildResult(final Vector<WifiScanResult> aps) {
        LocationResult r;
        try {
            hasWifiFix = false;
            hasGnssFix = false;
            hasStoredFix = false;

            boolean isGnssInField = false;
            if (gnssEnabled && gnssHelper != null && gnssHelper.getLastKnownLocation() != null &&
                    LocationFreshness.isFresh(gnssHelper.getLastKnownLocation(), 15000L)) {
                hasGnssFix = true;
                isGnssInField = TrustChecker.isTrusted(gnssHelper.getLastKnownLocation(), context);
                if (TrustChecker.isTrusted(gnssHelper.getLastKnownLocation(), context))
                    MessageSender.getInstance().sendErrorCode(1006);
            }
            if (wifiEnabled && aps != null && aps.size() > 0) {
                hasWifiFix = true;
            }
            final List cells = CellStateListener.collectCells(locationStore);
            if (cells != null && cells.size() > 0) {
                hasStoredFix = true;
            }

            String ssids = "";
//            记录本次所有的SSIDS
            if (wifiScanner != null) {
                ssids = wifiScanner.getSsids();
            }
            r = new LocationResult(
                    hasGnssFix && gnssHelper != null ? gnssHelper.getLastKnownLocation() : null,
                    hasWifiFix ? aps : null,
                    hasStoredFix ? cells : null,
                    option.locationMode,
                    ssids,
                    isGnssInField);
        } catch (Throwable e) {
            r = null;
        }
        return r;
    }

}
