/*
 * Drives periodic location collection from Wi-Fi scans, GNSS and cell towers and hands each
 * assembled report to a LocationListener2. Each upload call advances timerCount by one toward
 * scanInterval, which is option.interval divided by 250. Near the end of each interval one Wi-Fi
 * scan is started. When the count reaches scanInterval, a report is built from the Wi-Fi results
 * that arrived, a recent GNSS fix and the current cells. If a scan is still running at that
 * moment, delayMode holds the report back for a few more calls.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.cell.CellCollector;
import com.tallano.location.toolkit.cell.CellSource;
import com.tallano.location.toolkit.cell.CellTracker;
import com.tallano.location.toolkit.gnss.GnssHelper;
import com.tallano.location.toolkit.gnss.LocationUtils;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationReport2;
import com.tallano.location.toolkit.trust.MockLocationChecker;
import com.tallano.location.toolkit.utils.CrashHandler;
import com.tallano.location.toolkit.utils.EventDispatcher;
import com.tallano.location.toolkit.utils.Logger;
import com.tallano.location.toolkit.utils.NetworkUtils;
import com.tallano.location.toolkit.utils.RequestFactory;
import com.tallano.location.toolkit.wifi.AccessPoint;
import com.tallano.location.toolkit.wifi.DefaultWifiManager;
import com.tallano.location.toolkit.wifi.WifiScanListener;
import com.tallano.location.toolkit.wifi.WifiScanner;

import java.util.List;
import java.util.Vector;

public class TimerLocationController extends TimedLocationTracker implements LocationTracker {
    private Context context;
    private boolean wifiEnabled, gnssEnabled;
    private WifiScanner wifiScanner;
    private GnssHelper gnssHelper;
    private CellSource cellSource;
    /**
     * Calls since the last report; reset to 0 when a report is due, and to 1 after a no-permission
     * report.
     */
    private int timerCount;
    /**
     * Calls per location interval, option.interval / 250; an interval of 5000 ms gives 20.
     */
    private int scanInterval;
    /**
     * True until the first report after a start, which may go out early instead of waiting a full
     * interval.
     */
    private boolean firstScan;
    /**
     * Set once a scan has been started for the current interval, so only one scan begins per
     * interval; cleared when the report is due.
     */
    private boolean wifiScanRequested = false;
    /**
     * Set when the report came due while a scan was still running; later calls then wait for its
     * results or for the maximum delay.
     */
    private boolean delayMode = false;
    private LocationListener2 listener;
    private boolean offlineMode;
    private boolean wifiResultUsed = false, gnssResultUsed = false, cellResultUsed = false;
    private long lastStartTime = 0;
    /**
     * Written by the scan listener and read and cleared by upload; volatile makes each new result
     * visible across threads.
     */
    private volatile Vector<AccessPoint> wifiResults = null;

    public TimerLocationController(Context context, boolean enableWifi, boolean enableGnss, LocationListener2 listener, boolean offlineMode) {
        this.context = context;
        this.wifiEnabled = enableWifi;
        this.gnssEnabled = enableGnss;
        this.listener = listener;
        this.offlineMode = offlineMode;
    }

    private boolean isStartTimeout() {
        return (System.currentTimeMillis() - lastStartTime) > option.maxDuration;
    }

    @Override
    public void tick() {
        // Outside offline mode, once option.maxDuration has passed since the last start, every
        // tick sends what-codes 3 and 10, the same pair sent after a once-only location.
        if (!offlineMode && isStartTimeout()) {
            EventDispatcher.getInstance().sendWhat(3);
            EventDispatcher.getInstance().sendWhat(10);
        }
    }

    @Override
    public void start(int period, int delay, LocationOption option) {
        // option and lastStartTime are set before the running check, so a repeated start refreshes
        // both and restarts the maxDuration window without registering anything again.
        this.option = option;
        lastStartTime = System.currentTimeMillis();
        Logger.logLong("CC_SERVICE", "startLocation: ");
        if (running) {
            return;
        }
        // The scanner, GNSS helper and cell source are created once and reused across stop and
        // start.
        wifiScanner = wifiScanner == null ? new DefaultWifiManager(context.getApplicationContext()) : wifiScanner;
        gnssHelper = gnssHelper == null ? new GnssHelper(context.getApplicationContext()) : gnssHelper;
        cellSource = cellSource == null ? CellTracker.getInstance(context.getApplicationContext()) : cellSource;
        if (wifiEnabled && wifiScanner != null) {
            wifiScanner.register();
        }
        if (gnssHelper != null && gnssEnabled) {
            gnssHelper.startListening();
        }
        firstScan = true;
        // A scan is started at once so the first report can use Wi-Fi results as soon as they
        // arrive.
        if (wifiEnabled && isWifiReady()) {
            startWifiScan();
        }
        //计算wifi扫描间隔
        scanInterval = option.interval / 250;
        super.start(period, delay, option);
        running = true;
    }

    @Override
    public void stop() {
        Logger.logLong("CC_SERVICE", "stopLocation: ");
        timerCount = 0;
        wifiScanRequested = false;
        wifiResults = null;
        if (listener != null) {
            listener.start();
        }

        if (gnssHelper != null) {
            gnssHelper.stopListening();
        }
        super.stop();
        running = false;
    }

    @Override
    public void pause() {
        stop();
        // Unlike stop, pause also ends any running scan and unregisters the scanner, which start
        // registers again.
        if (wifiScanner != null) {
            wifiScanner.stopScan();
            wifiScanner.unregister();
        }
    }

    @Override
    public void upload() {
        if (!running) {
            return;
        }
        timerCount++;
        if (!NetworkUtils.hasLocationPermission(context)) {
            // Without location permission no positioning is attempted: on the first call and then
            // once per interval, the Wi-Fi state codes go out if Wi-Fi is required, then code 1001
            // and a report built with no sources. After the reset to 1 the next one fires
            // scanInterval - 1 calls later, for example 19 calls for a scanInterval of 20.
            if (timerCount % scanInterval == 0 || timerCount == 1) {
                if (option != null && option.wifiRequired) {
                    if (!NetworkUtils.hasWifiPermission(context)) {
                        EventDispatcher.getInstance().sendCode(1014);
                    } else {
                        if (wifiEnabled && isWifiReady()) {
                            EventDispatcher.getInstance().sendCode(1012);
                        } else {
                            EventDispatcher.getInstance().sendCode(1013);
                        }
                    }
                }
                EventDispatcher.getInstance().sendCode(1001);
                dispatchLocation(null);
                timerCount = 1;
            }
            return;
        }
        Logger.logLong("TIMER", "timerCount is: " + timerCount);
        // location interval of 30 seconds or more (gnss is stopped after each report), start
        // listening gnss in advance.
        if (gnssEnabled && option != null && option.interval >= 30000 && timerCount > scanInterval - 20) {
            gnssHelper.startListening();
        }
        try {
            // The first report after a start does not wait a full interval: it goes out as soon as
            // scan results exist, or at once when Wi-Fi is unavailable.
            if (firstScan) {
                if (wifiEnabled && isWifiReady()) {
                    if (wifiResults != null) {
                        firstScan = false;
                        positionWithWifi(wifiResults);
                        Logger.logLong("TIMER", "first scan, has wifi result, do position with wifi");
                        if (option != null && option.onceLocation) {
                            return;
                        }
                    } else if (isFirstScanDue(timerCount)) {
                        firstScan = false;
                        if (isNearInterval(timerCount)) {
                            wifiScanRequested = true;
                        }
                        Logger.logLong("TIMER", "first scan, without wifi result, do nonthing");
                    }
                } else {
                    firstScan = false;
                    // isGpsFresh is false for intervals of 30000 ms or more; then held results are
                    // cleared and the report goes out without Wi-Fi.
                    if (!isGpsFresh()) {
                        wifiResults = null;
                    }
                    positionWithWifi(wifiResults);
                    Logger.logLong("TIMER", "wifi disabled, directionly do the position");
                    if (option != null && option.onceLocation) {
                        return;
                    }
                }
            }
            if (!running) {
                return;
            }
            // if should, start wifi
            if (wifiEnabled && isWifiReady()) {
                if (!isWifiScanning()) {
                    // A scan starts only within the last min(8, scanInterval / 2) calls before the
                    // report and only once per interval; with scanInterval 20 that is from call
                    // 12.
                    if (isNearInterval(timerCount) && !wifiScanRequested) {
                        wifiScanRequested = true;
                        startWifiScan();
                        Logger.logLong("TIMER", "begin wifi scan (no scan before, need start)");
                    }
                } else { // is wifi scanning
                    // A scan that has run for option.timeoutMillis without a result is cancelled
                    // and, if still allowed this interval, started again.
                    if (isWifiScanTimeout()) {
                        cancelWifiScan();
                        if (isNearInterval(timerCount) && !wifiScanRequested) {
                            wifiScanRequested = true;
                            startWifiScan();
                            Logger.logLong("TIMER", "begin wifi scan (scan timeout, need start)");
                        } else {
                            Logger.logLong("TIMER", "wifi scan timeout, cancel this scan");
                        }
                    }
                }
            }
            if (!running) {
                return;
            }
            // interval reached => location report
            if (timerCount % scanInterval == 0) {
                timerCount = 0;
                wifiScanRequested = false;
                if (wifiEnabled && isWifiReady()) {
                    if (wifiResults != null) {
                        // Held results are used as they are only while the scanner reports its
                        // last scan as fresher than option.timeoutMillis.
                        if (isWifiResultValid()) {
                            positionWithWifi(wifiResults);
                            Logger.logLong("TIMER", "everthing OK, has wifi result, do position with wifi");
                        } else {
                            //gps为false，不使用陈旧数据
                            if (!isGpsFresh()) {
                                wifiResults = null;
                            }
                            positionWithWifi(wifiResults);
                            wifiResults = null;
                            Logger.logLong("TIMER", "wifi timeout, has wifi result, do position without wifi");
                        }
                    } else {
                        // With no results yet but a scan running, the report is postponed and
                        // delayMode lets later calls send it.
                        if (isWifiScanning()) {
                            delayMode = true;
                            Logger.logLong("TIMER", "wifi timeout, without current wifi result, delay to do position");
                        } else {
                            delayMode = false;
                            if (isWifiResultValid()) {
                                positionWithWifi(wifiScanner.getScanResults());
                                Logger.logLong("TIMER", "wifi timeout, without current wifi result, last result valid, do wifi position");

                            } else {
                                if (!isGpsFresh()) {
                                    wifiResults = null;
                                }
                                positionWithWifi(wifiResults);
                                Logger.logLong("TIMER", "wifi timeout, without current wifi result, last result invalid, position without wifi");
                            }
                        }
                    }
                } else {
                    //gps为false，不使用陈旧数据
                    if (!isGpsFresh()) {
                        wifiResults = null;
                    }
                    positionWithWifi(wifiResults);
                    Logger.logLong("TIMER", "has no wifi, do position without wifi");
                }
            } else if (wifiEnabled && isWifiReady() && delayMode) {
                // Delay mode counts from the reset to 0, so with scanInterval 20 the report waits
                // at most min(8, 10) = 8 calls for the scan before falling back.
                if (isMaxDelayReached(timerCount)) {
                    delayMode = false;
                    if (isWifiResultValid()) {
                        positionWithWifi(wifiScanner.getScanResults());
                        Logger.logLong("TIMER", "reach max delay, last result valid, do wifi position");
                    } else {
                        if (!isGpsFresh()) {
                            wifiResults = null;
                        }
                        positionWithWifi(wifiResults);
                        Logger.logLong("TIMER", "reach max delay, last result invalid, position without wifi");
                    }
                } else {
                    // Results that arrive during the delay are sent at once and end delay mode.
                    if (wifiResults != null) {
                        delayMode = false;
                        positionWithWifi(wifiResults);
                        Logger.logLong("TIMER", "in delay mode, get wifi result, do position with wifi");
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable in a call is handed to CrashHandler and not rethrown.
            CrashHandler.handleException(t);
        }
    }

    /**
     * True only for intervals below 30000 ms; then GNSS keeps listening between reports and held
     * Wi-Fi results are kept.
     */
    private boolean isGpsFresh() {
        return option != null && option.interval < 30000;
    }

    /**
     * Builds one report from the filtered Wi-Fi list plus GNSS and cells, passes it to the
     * listener, then runs the follow-up checks.
     */
    private void positionWithWifi(Vector<AccessPoint> accessPoints) {
        dispatchLocation(buildLocation(filterWifi(accessPoints)));
        notifyResult();
    }

    private void notifyResult() {
        // Code 1002 is sent when the built report used none of Wi-Fi, cells or GNSS.
        if (!wifiResultUsed && !cellResultUsed && !gnssResultUsed) {
            EventDispatcher.getInstance().sendCode(1002);
        }
        if (option != null && option.onceLocation) {
            EventDispatcher.getInstance().sendWhat(3);
            EventDispatcher.getInstance().sendWhat(10);
        }
        // stop gps when the interval is 30000 or more.
        if (option != null && !isGpsFresh() && gnssHelper != null) {
            gnssHelper.stopListening();
        }
    }

    private Vector<AccessPoint> filterWifi(final Vector<AccessPoint> accessPoints) {
        // A null list only raises the Wi-Fi state codes when Wi-Fi is required; it is returned as
        // null either way.
        if (accessPoints == null) {
            if (option != null && option.wifiRequired) {
                if (!NetworkUtils.hasWifiPermission(context)) {
                    EventDispatcher.getInstance().sendCode(1014);
                } else {
                    if (wifiEnabled && isWifiReady()) {
                        EventDispatcher.getInstance().sendCode(1012);
                    } else {
                        EventDispatcher.getInstance().sendCode(1013);
                    }
                }
            }
        } else {
            // Results are discarded when Wi-Fi is off in this controller or on the device.
            if (!wifiEnabled || !isWifiReady()) {
                if (option != null && option.wifiRequired) {
                    EventDispatcher.getInstance().sendCode(1013);
                }
                return null;
            }
        }
        return accessPoints;
    }

    private void dispatchLocation(final LocationReport2 location) {
        // Each report combines the shared request with the body built here and is passed straight
        // to the listener.
        final LocationReport report = RequestFactory.createRequestWithBody(this.request, location);
        Logger.logLong("DATASET", "Location: " + report.toJsonString());
        if (listener != null) {
            listener.onLocation(report);
        }
    }

    private boolean isWifiReady() {
        return wifiScanner != null && wifiScanner.isWifiEnabled();
    }

    private void startWifiScan() {
        if (wifiScanner != null) {
            wifiScanner.setListener(wifiScanListener);
            wifiScanner.startScan();
            Logger.logLong("TIMER", "start scan wifi @" + System.currentTimeMillis() + " and last @" + wifiScanner.getLastScanTime());
        }
    }

    private boolean isWifiScanning() {
        return wifiScanner != null && wifiScanner.isScanning();
    }

    //回调里面没能收到有结果
    private boolean isWifiScanTimeout() {
        long scanDuration = 0;
        if (wifiScanner != null) {
            scanDuration = System.currentTimeMillis() - wifiScanner.getScanStartTime();
        }
        return wifiScanner != null && scanDuration >= option.timeoutMillis;
    }

    //距上次成功扫描的时间
    private boolean isWifiResultValid() {
        return wifiScanner != null && wifiScanner.isScanFresh(option.timeoutMillis);
    }

    private boolean isNearInterval(int timerCount) {
        // Example: scanInterval 20 gives min(8, 10) = 8, so calls 12 to 20 are near; scanInterval
        // 10 gives 5, so calls 5 to 10.
        return (scanInterval - timerCount) <= Math.min(8, scanInterval / 2);
    }

    private boolean isMaxDelayReached(int timerCount) {
        return timerCount >= Math.min(8, scanInterval / 2);
    }

    private boolean isFirstScanDue(int timerCount) {
        return timerCount >= Math.min(option.timeoutMillis / 250, scanInterval / 2);
    }

    private void cancelWifiScan() {
        if (wifiScanner != null) {
            wifiScanner.stopScan();
            wifiScanner.setListener(null);
        }
    }

    private WifiScanListener wifiScanListener = new WifiScanListener() {
        @Override
        public void onScanResults(Vector<AccessPoint> results) {
            try {
                // Results that arrive after a stop are dropped; the listener detaches itself after
                // each delivery, so startWifiScan must set it again for the next scan.
                if (running) {
                    wifiResults = results;
                    Logger.logLong("TIMER", "received the wifi result and set value");
                }
                if (wifiScanner != null) {
                    wifiScanner.setListener(null);
                }
            } catch (Exception e) {
            }
        }
    };

    private LocationReport2 buildLocation(final Vector<AccessPoint> filtered) {
        boolean mocked = false;
        wifiResultUsed = false;
        gnssResultUsed = false;
        cellResultUsed = false;
        // GNSS counts only if LocationUtils.isLocationRecent accepts its last fix within a 15000
        // ms window; a mock fix is still used, but flagged, and raises code 1006.
        if (gnssEnabled && gnssHelper != null && gnssHelper.getLastKnownLocation() != null &&
                LocationUtils.isLocationRecent(gnssHelper.getLastKnownLocation(), 15000L)) {
            gnssResultUsed = true;
            mocked = MockLocationChecker.isMockLocation(gnssHelper.getLastKnownLocation(), context);
            if (MockLocationChecker.isMockLocation(gnssHelper.getLastKnownLocation(), context)) {
                EventDispatcher.getInstance().sendCode(1006);
            }
        }
        if (wifiEnabled && filtered != null && filtered.size() > 0) {
            wifiResultUsed = true;
        }
        List cells = CellCollector.collectCells(cellSource);
        if (cells != null && cells.size() > 0) {
            cellResultUsed = true;
        }
        // Each source is passed only when used, together with option.wifiListMaxCount, the
        // connected BSSID (empty without a scanner) and the mock flag.
        return new LocationReport2(gnssResultUsed && gnssHelper != null ? gnssHelper.getLastKnownLocation() : null,
                wifiResultUsed ? filtered : null, cellResultUsed ? cells : null, option.wifiListMaxCount, wifiScanner != null ? wifiScanner.getConnectedBssid() : "", mocked);
    }
}
