/*
 * Turns the cells a device reports into CellInfoBase entries. getAllCellInfo converts each
 * CellInfo from the CellSource through toCellular. It drops entries whose identifiers are
 * unavailable or zero and skips ones already in the list. It then appends one more entry that
 * fillCellular builds from the source's network type and its CDMA or GSM snapshot. That last entry
 * is added only when fillCellular set a radio type.
 */
package com.tallano.location.toolkit.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.text.TextUtils;

import com.tallano.location.toolkit.cell.CellSource;
import com.tallano.location.toolkit.model.CellInfoBase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("MissingPermission")
public final class TelephonyManager {

    /**
     * 将cellInfo封装成Cellular对象
     */
    @SuppressLint("NewApi")
    private static CellInfoBase toCellular(CellInfo cellInfo) {
        // Never returns null. Below API 19, or for a cell type not matched here, the CellInfoBase
        // comes back unfilled with an empty radioType.
        CellInfoBase cellular = new CellInfoBase();
        // Only API levels above JELLY_BEAN_MR2 reach the branches, so the per-branch version
        // checks always pass here, and an unmatched cell type leaves the entry unfilled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoGsm) {
                cellular.radioType = "gsm";
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                // In every branch signalDbm comes from the cell's own signal-strength reading,
                // while the identity fields come from its CellIdentity.
                cellular.signalDbm = cellSignalStrengthGsm.getDbm();
                cellular.mobileCountryCode = cellIdentityGsm.getMcc();
                cellular.mobileNetworkCode = cellIdentityGsm.getMnc();
                cellular.locationAreaCode = cellIdentityGsm.getLac();
                cellular.cellId = cellIdentityGsm.getCid();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoLte) {
                cellular.radioType = "lte";
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                cellular.signalDbm = cellSignalStrengthLte.getDbm();
                cellular.mobileCountryCode = cellIdentityLte.getMcc();
                cellular.mobileNetworkCode = cellIdentityLte.getMnc();
                // LTE has no location area, so the tracking area code fills locationAreaCode and
                // the cell identity fills cellId.
                cellular.locationAreaCode = cellIdentityLte.getTac();
                cellular.cellId = cellIdentityLte.getCi();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoCdma) {
                cellular.radioType = "cdma";
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                cellular.signalDbm = cellSignalStrengthCdma.getDbm();
                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                // CDMA has no MCC or MNC: the system ID fills the network code, the network ID the
                // area code and the base station ID the cell ID, while mobileCountryCode keeps its
                // CellInfoBase initial value.
                cellular.mobileNetworkCode = cellIdentityCdma.getSystemId();
                cellular.locationAreaCode = cellIdentityCdma.getNetworkId();
                cellular.cellId = cellIdentityCdma.getBasestationId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                cellular.radioType = "wcdma";
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma
                        .getCellSignalStrength();
                cellular.signalDbm = cellSignalStrengthWcdma.getDbm();
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                cellular.mobileCountryCode = cellIdentityWcdma.getMcc();
                cellular.mobileNetworkCode = cellIdentityWcdma.getMnc();
                cellular.locationAreaCode = cellIdentityWcdma.getLac();
                cellular.cellId = cellIdentityWcdma.getCid();
            }
        } else {
            return cellular;
        }
        return cellular;
    }

    /**
     * 抽取TelephonyStatusMonitor上的信息封装成Cellular对象
     */
    @SuppressLint("NewApi")
    private static void fillCellular(CellSource telephonyStatusMonitor, CellInfoBase cellular) {
        // The value is matched against PHONE_TYPE_CDMA, PHONE_TYPE_GSM and NETWORK_TYPE_LTE; any
        // other value leaves cellular exactly as created.
        int networkType = telephonyStatusMonitor.getNetworkType();
        // Each branch returns without touching cellular when its snapshot is missing. radioType
        // then stays unset, and the caller drops the entry.
        if (networkType == android.telephony.TelephonyManager.PHONE_TYPE_CDMA) {
            CdmaNetwork cdmaNetwork = telephonyStatusMonitor.getCdmaCell();
            if (cdmaNetwork == null) {
                return;
            }
            cellular.radioType = "cdma";
            cellular.signalDbm = cdmaNetwork.getSignalStrength();
            // CdmaNetwork carries no country code, so the fixed value 460 is written instead.
            cellular.mobileCountryCode = 460;
            cellular.mobileNetworkCode = cdmaNetwork.getSID();
            cellular.locationAreaCode = cdmaNetwork.getNID();
            cellular.cellId = cdmaNetwork.getCellID();
        } else if (networkType == android.telephony.TelephonyManager.PHONE_TYPE_GSM) {
            GsmNetwork gsmNetwork = telephonyStatusMonitor.getGsmCell();
            if (gsmNetwork == null) {
                return;
            }
            cellular.radioType = "gsm";
            cellular.signalDbm = gsmNetwork.getSignalStrength();
            cellular.mobileCountryCode = gsmNetwork.getMCC();
            // For a GsmNetwork built from an MNC array, this is the array's first element.
            cellular.mobileNetworkCode = gsmNetwork.getMNC();
            cellular.locationAreaCode = gsmNetwork.getLAC();
            cellular.cellId = gsmNetwork.getCellID();
        } else if (networkType == android.telephony.TelephonyManager.NETWORK_TYPE_LTE) {
            // The LTE branch also reads the CDMA snapshot and maps its fields the same way as the
            // CDMA branch.
            CdmaNetwork cdmaNetwork = telephonyStatusMonitor.getCdmaCell();
            if (cdmaNetwork == null) {
                return;
            }
            cellular.radioType = "lte";
            cellular.signalDbm = cdmaNetwork.getSignalStrength();
            cellular.mobileCountryCode = 460;
            cellular.mobileNetworkCode = cdmaNetwork.getSID();
            cellular.locationAreaCode = cdmaNetwork.getNID();
            cellular.cellId = cdmaNetwork.getCellID();
        }
    }

    /**
     * 获得手机基站信息
     */
    public static List<CellInfoBase> getAllCellInfo(Context context, CellSource telephonyStatusMonitor) {
        List<CellInfoBase> cellulars = new ArrayList<CellInfoBase>();
        // A null or empty list skips straight to the fillCellular step, so the result can still
        // hold one cell.
        List<CellInfo> cells = telephonyStatusMonitor.getAllCellInfo();
        if (cells != null && cells.size() > 0) {
            for (CellInfo cell : cells) {
                CellInfoBase cellular = toCellular(cell);
                // Integer.MAX_VALUE is what Android reports for an unavailable field, so such
                // cells are dropped, as are cells with ID 0 and cells whose MCC, MNC and LAC are
                // all 0. Example: MCC 0, MNC 0, LAC 0, CID 5 is dropped, while MCC 0, MNC 0, LAC
                // 7, CID 5 passes.
                if (cellular != null && cellular.mobileCountryCode != Integer.MAX_VALUE
                        && cellular.mobileNetworkCode != Integer.MAX_VALUE
                        && cellular.cellId != 0
                        && cellular.cellId != Integer.MAX_VALUE
                        && !(cellular.mobileCountryCode == 0 && cellular.mobileNetworkCode == 0 && cellular.locationAreaCode == 0)) {
                    // Whether duplicates are removed depends on how CellInfoBase.equals compares
                    // entries.
                    if (!cellulars.contains(cellular)) {
                        cellulars.add(cellular);
                    }
                }
            }
        }
        // This entry is appended after the scanned cells without the contains check or the
        // identifier filter, so it can repeat a scanned cell or carry zero identifiers.
        CellInfoBase lastCellular = new CellInfoBase();
        fillCellular(telephonyStatusMonitor, lastCellular);
        // An empty or null radioType and the literal text null are all rejected; fillCellular
        // leaves radioType unset when it finds no usable snapshot or an unmatched type.
        if (!TextUtils.isEmpty(lastCellular.radioType) && !"null".equals(lastCellular.radioType)) {
            cellulars.add(lastCellular);
        }
        return cellulars;
    }

}
