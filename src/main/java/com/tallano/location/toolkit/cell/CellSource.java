/*
 * Supplies the telephony readings CellCollector consumes: phone type, legacy CDMA or GSM cell, and
 * the platform cell list.
 */
package com.tallano.location.toolkit.cell;

import android.telephony.CellInfo;

import com.tallano.location.toolkit.telephony.CdmaNetwork;
import com.tallano.location.toolkit.telephony.GsmNetwork;

import java.util.List;

public interface CellSource {
    int getNetworkType();

    CdmaNetwork getCdmaCell();

    GsmNetwork getGsmCell();

    List<CellInfo> getAllCellInfo();
}
