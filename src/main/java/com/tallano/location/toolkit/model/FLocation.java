package com.tallano.location.toolkit.model;

/**
 * One location record as the filters read and write it. m_validFields tells which fields hold a
 * value: 1 latitude, 2 longitude, 4 altitude, 8 source, 16 accuracy, 32 time; a filter output also
 * sets 64 and 128 with its heading and speed, 256 when m_error is set, and 512 after a reset.
 * m_error: 0 success, 2 missing or refused input, 4 singular correction, 8 outlier.
 */
public class FLocation {
    /** Time in seconds; speeds are metres per unit of this time. */
    public double m_time;
    /** Degrees. */
    public double m_lat;
    /** Degrees. */
    public double m_lon;
    public double m_alt;
    /** Degrees clockwise from north, 0..360. */
    public float m_heading;
    public float m_speed;
    /** Horizontal accuracy in metres. */
    public float m_pos_acc;
    /** Source bits, tested against a filter's srcMask. */
    public int m_src;
    public int m_error;
    public int m_validFields;
    public boolean m_reset_flag;

    public boolean isValid(int field) {
        return (m_validFields & field) == field;
    }
}
