/*
 * Implements CellSource on top of the Android TelephonyManager, normally through a lazily created
 * singleton. The constructor flags emulator builds by product name and registers a listener for
 * signal strength and service state. getNetworkType infers GSM or CDMA from the class of the
 * current cell location. getCdmaCell and getGsmCell re-read that location through refreshLocation
 * at most once every 15 seconds, cache the ids in fields and build a network object from them.
 * getAllCellInfo returns the platform cell list with the registered cell moved to the front.
 */
package com.tallano.location.toolkit.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tallano.location.toolkit.telephony.CdmaNetwork;
import com.tallano.location.toolkit.telephony.GsmNetwork;

import java.util.LinkedList;
import java.util.List;

public class CellTracker implements CellSource {
    private TelephonyManager telephony = null;

    private static CellTracker instance = null;
    /**
     * CDMA ids cached by refreshLocation; all zero means never read, and all -1 means the last
     * read found no location.
     */
    private int baseStationId = 0, systemId = 0, networkId = 0;
    /**
     * GSM ids cached by refreshLocation with the same zero and -1 conventions; mcc and mnc are
     * parsed from the operator string.
     */
    private int cid = 0, lac = 0, mcc = 0, mnc = 0;

    private int signalDbm = 0;
    private List<NeighboringCellInfo> neighbours = new LinkedList<NeighboringCellInfo>();
    /**
     * Time in ms of the last refreshLocation; starting at 0 makes the first cell request refresh.
     */
    private long lastRefresh = 0;
    private boolean isEmulator = false;
    private long lastCellTime = 0;
    private boolean ready = false;
    private CellStateListener listener = new CellStateListener(this);

    /**
     * The context is used only on the first call. Later calls may pass null, as getCdmaCell and
     * getGsmCell do; a null context before the first call returns null.
     */
    public static synchronized CellTracker getInstance(Context context) {
        if (null == instance && null != context) {
            instance = new CellTracker(context);
        }
        return instance;
    }

    /**
     * Any exception from the service lookup or registration is swallowed; telephony then stays
     * null and getNetworkType reports PHONE_TYPE_NONE. Each instance built here registers its own
     * listener.
     */
    public CellTracker(Context context) {
        try {
            if ("google_sdk".equals(Build.PRODUCT)
                    || "sdk".equals(Build.PRODUCT)) {
                isEmulator = true;
            }

            if (null == telephony) {
                telephony = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telephony) {
                    telephony.listen(listener,
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                                    | PhoneStateListener.LISTEN_SERVICE_STATE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Listener passed to TelephonyManager.listen by the constructor; it keeps a reference to its
     * owning tracker.
     */
    static class CellStateListener extends PhoneStateListener {
        CellTracker owner = null;

        public CellStateListener(CellTracker owner) {
            super();
            this.owner = owner;
        }
    }

    /**
     * Infers the phone type from the class of getCellLocation() instead of asking for it; a null
     * location or any exception there, such as a SecurityException for a missing location
     * permission, gives PHONE_TYPE_NONE.
     */
    @SuppressLint("MissingPermission")
    @Override
    public int getNetworkType() {

        // An emulator is always served the fixed CDMA cell.
        if (isEmulator) {
            return TelephonyManager.PHONE_TYPE_CDMA;
        }

        if (null != telephony) {
            CellLocation cellLocation = null;
            try {
                cellLocation = telephony.getCellLocation();
            } catch (Exception e) {
            }
            if (null != cellLocation) {
                if (GsmCellLocation.class.isInstance(cellLocation)) {
                    return TelephonyManager.PHONE_TYPE_GSM;
                }
                if (CdmaCellLocation.class.isInstance(cellLocation)) {
                    return TelephonyManager.PHONE_TYPE_CDMA;
                }
            }
        }
        return TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public CdmaNetwork getCdmaCell() {
        if (isEmulator) {
            return new CdmaNetwork(2, 55, 5777, -87);
        }

        // Cached ids are reused for 15 * 1000 = 15000 ms; a call 10 s after the last refresh
        // returns the same ids without touching the telephony service.
        if (getNetworkType() == TelephonyManager.PHONE_TYPE_CDMA) {
            if ((System.currentTimeMillis() - lastRefresh) >= 15 * 1000) {
                refreshLocation();
            }

            // Only the never-read state of all zeros gives null; after a failed read the ids are
            // -1, and a CdmaNetwork with -1 values is returned.
            if (this.systemId == 0 && this.networkId == 0
                    && this.baseStationId == 0) {
                return null;
            } else {
                // getInstance(null) never creates an instance, so the signal comes from the
                // singleton if one exists; otherwise the cached value is kept.
                CellTracker tracker = CellTracker.getInstance(null);
                if (null != tracker) {
                    signalDbm = tracker.getSignalDbm();
                }
                return new CdmaNetwork(this.systemId, this.networkId,
                        this.baseStationId, signalDbm);
            }
        }
        return null;
    }

    @Override
    public GsmNetwork getGsmCell() {
        // Same throttle and null rule as getCdmaCell, using the four GSM ids; there is no emulator
        // branch, so an emulator, which is reported as CDMA, always gets null.
        if (getNetworkType() == TelephonyManager.PHONE_TYPE_GSM) {
            if ((System.currentTimeMillis() - lastRefresh) >= 15 * 1000) {
                refreshLocation();
            }

            if (this.mcc == 0 && this.mnc == 0 && this.lac == 0
                    && this.cid == 0) {
                return null;
            } else {
                CellTracker tracker = CellTracker.getInstance(null);
                if (null != tracker) {
                    signalDbm = tracker.getSignalDbm();
                }
                return new GsmNetwork(this.mcc, this.mnc, this.lac, this.cid,
                        signalDbm);
            }
        }
        return null;
    }

    /**
     * Re-reads the cell location for the current phone type into the cached fields and stamps
     * lastRefresh, even when the type is neither GSM nor CDMA; it does nothing without a
     * TelephonyManager or on an emulator.
     */
    @SuppressLint("MissingPermission")
    private void refreshLocation() {
        if (null != telephony && !isEmulator) {
            switch (getNetworkType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    GsmCellLocation gsmLocation = null;
                    try {
                        // The cast sits inside the try, so a failed read or a location of another
                        // class leaves gsmLocation null, and the ids become -1.
                        gsmLocation = (GsmCellLocation) telephony
                                .getCellLocation();
                    } catch (Exception e) {
                    }
                    if (null != gsmLocation) {
                        this.cid = gsmLocation.getCid();
                        this.lac = gsmLocation.getLac();
                        // The operator string starts with the three-digit country code, and the
                        // rest is the network code, so "12345" gives mcc 123 and mnc 45; a
                        // non-numeric part leaves the earlier values in place.
                        String oper = telephony.getNetworkOperator();
                        if (null != oper && oper.length() > 0) {
                            try {
                                this.mcc = Integer
                                        .parseInt(oper.substring(0, 3));
                                this.mnc = Integer
                                        .parseInt(oper.substring(3));
                            } catch (NumberFormatException e) {

                            }
                        }
                    } else {
                        this.cid = -1;
                        this.lac = -1;
                        this.mcc = -1;
                        this.mnc = -1;
                    }
                    break;

                case TelephonyManager.PHONE_TYPE_CDMA:
                    // Unlike the GSM branch, this read is not inside a try, so an exception from
                    // getCellLocation or the cast reaches the caller.
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) telephony
                            .getCellLocation();
                    if (null != cdmaLocation) {
                        this.baseStationId = cdmaLocation.getBaseStationId();
                        this.systemId = cdmaLocation.getSystemId();
                        this.networkId = cdmaLocation.getNetworkId();
                    } else {
                        this.baseStationId = -1;
                        this.systemId = -1;
                        this.networkId = -1;
                    }
                    break;
                default:
                    break;
            }
            lastRefresh = System.currentTimeMillis();
        }
    }

    public int getSignalDbm() {
        return this.signalDbm;
    }

    @Override
    @SuppressLint("MissingPermission")
    public List<CellInfo> getAllCellInfo() {
        // Stays null below API 17 or if the call throws, including when telephony is null, and in
        // that case null is returned as is.
        List<CellInfo> cellInfos = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cellInfos = telephony.getAllCellInfo();
            }
        } catch (Exception ex) {

        }
        if (null != cellInfos) {
            // sort cell, push registered cell to first
            CellInfo registeredCell = null;
            for (CellInfo cellInfo : cellInfos) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (cellInfo.isRegistered()) {
                        registeredCell = cellInfo;
                        break;
                    }
                }
            }

            // Only the first registered cell is moved and the rest keep their order, so [A, B
            // registered, C] becomes [B, A, C].
            if (null != registeredCell) {
                cellInfos.remove(registeredCell);
                cellInfos.add(0, registeredCell);
            }
        }
        return cellInfos;
    }
}
