package com.tallano.location.toolkit.cell;

import android.telephony.CellInfo;

import java.util.List;

/**
 * getNetworkType picks which single-cell getter CellCollector reads. getAllCellInfo may return
 * null.
 */
public interface CellSource {
    int getNetworkType();

    CdmaCell getCdmaCell();

    GsmCell getGsmCell();

    List<CellInfo> getAllCellInfo();
}
