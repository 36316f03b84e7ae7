package com.tallano.location.toolkit.filter;

/**
 * Parameters of one PrimeFilter.
 */
public class PrimeFilterParams {
    /** Standard deviation of the random acceleration of the constant-velocity model. */
    public double m_model_std;
    /** Standard deviation of the velocity when the filter starts over. */
    public double m_init_vel_error;
    /** A gap between records longer than this starts the filter over. */
    public double m_reset_time_limit;

    public PrimeFilterParams(double modelStd, double initVelError, double resetTimeLimit) {
        m_model_std = modelStd;
        m_init_vel_error = initVelError;
        m_reset_time_limit = resetTimeLimit;
    }
}
