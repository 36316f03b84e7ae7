package com.tallano.location.toolkit.filter;

/**
 * Outlier limits of one CascadeFilter stage.
 */
public class OutlierCritieria {
    /** Highest speed, metres per unit of m_time. */
    public double m_max_speed_limit;
    /** Largest distance in metres between a record and its estimate. */
    public double m_max_disterr_limit;
    /** Highest acceleration between accepted records. */
    public double m_max_accel_limit;

    public OutlierCritieria(double maxSpeed, double maxDisterr, double maxAccel) {
        m_max_speed_limit = maxSpeed;
        m_max_disterr_limit = maxDisterr;
        m_max_accel_limit = maxAccel;
    }
}
