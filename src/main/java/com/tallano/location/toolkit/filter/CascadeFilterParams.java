package com.tallano.location.toolkit.filter;

/**
 * Parameters of a CascadeFilter: outlier limits and prime filter parameters of both stages, the
 * speed low-pass factor and the speed jump limit.
 */
public class CascadeFilterParams {
    public OutlierCritieria m_Critieria_fst;
    public OutlierCritieria m_Critieria_sec;
    public PrimeFilterParams m_PrimeParams_fst;
    public PrimeFilterParams m_PrimeParams_sec;
    public double m_smooth_factor;
    public double m_speed_beta;
}
