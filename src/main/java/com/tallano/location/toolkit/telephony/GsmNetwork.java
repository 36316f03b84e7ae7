package com.tallano.location.toolkit.telephony;

/**
 * Snapshot of one GSM cell: country code, network code, area code, cell ID and signal strength,
 * set by the constructors.
 */
public final class GsmNetwork {

    private int mcc;
    private int mnc;
    private int lac;
    private int cellId;
    private int[] mncs;
    private int signalStrength;

    public GsmNetwork(int mcc, int mnc, int lac, int cellId, int signalStrength) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
    }

    /**
     * The first array element becomes mnc, so an empty array throws
     * ArrayIndexOutOfBoundsException; the array reference itself is kept as given.
     */
    public GsmNetwork(int mcc, int[] mncs, int lac, int cellId, int signalStrength) {
        this(mcc, mncs[0], lac, cellId, signalStrength);
        this.mncs = mncs;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getCellID() {
        return cellId;
    }

    public int getMCC() {
        return mcc;
    }

    public int getMNC() {
        return mnc;
    }

    public int getLAC() {
        return lac;
    }

    /**
     * Returns null when the single-MNC constructor was used.
     */
    public int[] getMNCs() {
        return mncs;
    }

}
