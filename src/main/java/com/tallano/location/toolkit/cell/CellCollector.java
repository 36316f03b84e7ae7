/*
 * Builds a list of CellInfoBase records from a CellSource. collectCells first asks the source for
 * the platform cell list, converts each entry with toModel and keeps only entries whose country
 * code, network code and cell id are usable. If that list is null or empty, it instead builds one
 * record with fillFromSource from the source's network type and its CDMA or GSM cell. All methods
 * are static and keep no state between calls.
 */
package com.tallano.location.toolkit.cell;

import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tallano.location.toolkit.model.CellInfoBase;
import com.tallano.location.toolkit.telephony.CdmaNetwork;
import com.tallano.location.toolkit.telephony.GsmNetwork;

import java.util.ArrayList;
import java.util.List;

public final class CellCollector extends PhoneStateListener {

    /**
     * Copies the radio type, signal in dBm and identity codes out of one CellInfo, choosing the
     * branch by its concrete subtype; any field a branch does not set keeps the value the new
     * CellInfoBase was built with.
     */
    private static CellInfoBase toModel(CellSource source, CellInfo cellInfo) {
        CellInfoBase cellInfoBase = new CellInfoBase();
        // Below API 17, and for a null or unknown CellInfo type, an unfilled CellInfoBase is
        // returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && null != cellInfo) {
            if (cellInfo instanceof CellInfoGsm) {
                cellInfoBase.radioType = "gsm";

                CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm identity = gsm.getCellIdentity();

                cellInfoBase.signalDbm = gsm.getCellSignalStrength().getDbm();
                cellInfoBase.mobileCountryCode = identity.getMcc();
                cellInfoBase.mobileNetworkCode = identity.getMnc();
                cellInfoBase.locationAreaCode = identity.getLac();
                cellInfoBase.cellId = identity.getCid();
            } else if (cellInfo instanceof CellInfoLte) {
                cellInfoBase.radioType = "lte";
                CellInfoLte lte = (CellInfoLte) cellInfo;
                CellIdentityLte identity = lte.getCellIdentity();

                cellInfoBase.signalDbm = lte.getCellSignalStrength().getDbm();
                cellInfoBase.mobileCountryCode = identity.getMcc();
                cellInfoBase.mobileNetworkCode = identity.getMnc();
                // For LTE the tracking area code is stored as the area code and the cell identity
                // as the cell id, so every radio type shares one set of fields.
                cellInfoBase.locationAreaCode = identity.getTac();
                cellInfoBase.cellId = identity.getCi();
            } else if (cellInfo instanceof CellInfoCdma) {
                cellInfoBase.radioType = "cdma";
                CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                cellInfoBase.signalDbm = cdma.getCellSignalStrength().getDbm();
                CellIdentityCdma identity = cdma.getCellIdentity();
                // CDMA is mapped onto the same fields: system id as network code, network id as
                // area code, base station id as cell id; the country code is not set in this
                // branch.
                cellInfoBase.mobileNetworkCode = identity.getSystemId();
                cellInfoBase.locationAreaCode = identity.getNetworkId();
                cellInfoBase.cellId = identity.getBasestationId();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                    && cellInfo instanceof CellInfoWcdma) {
                cellInfoBase.radioType = "wcdma";
                CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                cellInfoBase.signalDbm = wcdma.getCellSignalStrength().getDbm();
                CellIdentityWcdma identity = wcdma.getCellIdentity();
                cellInfoBase.mobileCountryCode = identity.getMcc();
                cellInfoBase.mobileNetworkCode = identity.getMnc();
                cellInfoBase.locationAreaCode = identity.getLac();
                cellInfoBase.cellId = identity.getCid();
            }
        }
        return cellInfoBase;
    }

    /**
     * Fallback used when no cell list is available: picks a branch by source.getNetworkType() and
     * copies the legacy CDMA or GSM cell into the record; when the matching cell is null or the
     * type matches no branch, the record is left as constructed.
     */
    private static void fillFromSource(CellSource source,
            CellInfoBase cellInfoBase) {
        int networkType = source.getNetworkType();
        if (networkType == TelephonyManager.PHONE_TYPE_CDMA) {
            CdmaNetwork cdma = source.getCdmaCell();
            if (null != cdma) {
                cellInfoBase.radioType = "cdma";
                cellInfoBase.signalDbm = cdma.getSignalStrength();
                // A fixed country code is used because a CdmaNetwork carries none.
                cellInfoBase.mobileCountryCode = 460L;
                cellInfoBase.mobileNetworkCode = cdma.getSID();
                cellInfoBase.locationAreaCode = cdma.getNID();
                cellInfoBase.cellId = cdma.getCellID();
            }
        } else if (networkType == TelephonyManager.PHONE_TYPE_GSM) {
            GsmNetwork gsm = source.getGsmCell();
            if (null != gsm) {
                cellInfoBase.radioType = "gsm";
                cellInfoBase.signalDbm = gsm.getSignalStrength();
                cellInfoBase.mobileCountryCode = gsm.getMCC();
                cellInfoBase.mobileNetworkCode = gsm.getMNC();
                cellInfoBase.locationAreaCode = gsm.getLAC();
                cellInfoBase.cellId = gsm.getCellID();
            }
        } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            // The LTE branch reads the CDMA cell from the source and only relabels it as lte, with
            // the same fixed country code as the CDMA branch.
            CdmaNetwork lte = source.getCdmaCell();
            if (null != lte) {
                cellInfoBase.radioType = "lte";
                cellInfoBase.signalDbm = lte.getSignalStrength();
                cellInfoBase.mobileCountryCode = 460L;
                cellInfoBase.mobileNetworkCode = lte.getSID();
                cellInfoBase.locationAreaCode = lte.getNID();
                cellInfoBase.cellId = lte.getCellID();
            }
        }
    }

    /**
     * Returns the usable cells from the platform list in the source's order, or exactly one
     * fallback record when that list is null or empty; the filtered list can come back empty when
     * every entry is rejected.
     */
    public static List<CellInfoBase> collectCells(CellSource source) {
        List<CellInfoBase> cellInfos = new ArrayList<CellInfoBase>();
        // multi cell info by android api
        List<CellInfo> cellInfoList = source.getAllCellInfo();
        if (null != cellInfoList && cellInfoList.size() > 0) {
            for (CellInfo cellInfo : cellInfoList) {
                CellInfoBase cellInfoBase = toModel(source, cellInfo);
                // Integer.MAX_VALUE is the platform's marker for an unavailable value, and a cell
                // id of 0 is rejected as well; for example an entry with cellId 0, or with
                // MAX_VALUE as its country code, is skipped.
                if (null != cellInfoBase
                        && cellInfoBase.mobileCountryCode != Integer.MAX_VALUE
                        && cellInfoBase.mobileNetworkCode != Integer.MAX_VALUE
                        && cellInfoBase.cellId != 0
                        && cellInfoBase.cellId != Integer.MAX_VALUE) {
                    cellInfos.add(cellInfoBase);
                }
            }
        } else {
            // The fallback record is added even when fillFromSource filled nothing, so this branch
            // always yields a list of one.
            CellInfoBase cellInfoBase = new CellInfoBase();
            fillFromSource(source, cellInfoBase);
            cellInfos.add(cellInfoBase);
        }
        return cellInfos;
    }
}
