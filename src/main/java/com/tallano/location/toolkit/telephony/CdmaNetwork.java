package com.tallano.location.toolkit.telephony;

/**
 * Immutable snapshot of one CDMA cell, set once by the constructor and read through getters.
 * fillCellular maps the SID to the network code and the NID to the area code.
 */
public final class CdmaNetwork {

    private int sid;
    private int nid;
    private int cellId;
    private int signalStrength;

    public CdmaNetwork(int sid, int nid, int cellId, int signalStrength) {
        this.sid = sid;
        this.nid = nid;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getSID() {
        return sid;
    }

    public int getNID() {
        return nid;
    }

    public int getCellID() {
        return cellId;
    }

}
