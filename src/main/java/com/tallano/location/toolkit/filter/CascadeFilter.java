/*
 * Screens location records through two PrimeFilter stages in series and rejects estimates that
 * break configured outlier limits. processLocationRecord checks the raw jump from the last
 * accepted fix, then runs the first filter and tests its speed, its distance to the measurement
 * and its acceleration. It then runs the second filter on the same raw record and tests that
 * estimate's speed, its ratio to a smoothed speed, and its distance. Only a record that passes
 * every test updates the lastTime, lastSpeed, lastLat and lastLon reference, and a failed test
 * returns m_error 8 with bit 0x100 marked valid.
 */
package com.tallano.location.toolkit.filter;

import com.tallano.location.toolkit.model.FLocation;

public class CascadeFilter {
    private OutlierCritieria firstCriteria;
    private OutlierCritieria secondCriteria;
    private PrimeFilter firstPrimeFilter;
    private PrimeFilter secondPrimeFilter;
    private LowPassFilter speedFilter;

    ///last time valid location data timestamp.
    private double lastTime;
    ///last time valid location data speed.
    private double lastSpeed;
    ///last time valid location data latitude.
    private double lastLat;
    ///last time valid location data longitude.
    private double lastLon;

    private double smoothFactor;
    /**
     * A second-stage speed above speedBeta times the smoothed speed is rejected.
     */
    private double speedBeta;
    /**
     * Handed to both PrimeFilters, which refuse records whose m_pos_acc exceeds it with error 2.
     */
    private double posAccLimit = Double.MAX_VALUE;
    private int srcMask = 0;

    /**
     * Builds the criteria and filter parameters from scalars; the speed filter restarts after gaps
     * longer than the second filter's reset time limit. lastTime starts at 0.0, which keeps the
     * checks against the last fix off until a record is accepted.
     */
    public CascadeFilter(double smoothFactor // smoothFactor
            , double speedBeta // speed jump limit
            , double posAccLimit // position accuracy limit
            , int srcMask

            , double firstFilterMaxSpeed // first filter max speed limit
            , double firstFilterMaxDisterr // first filter max error limit
            , double firstFilterMaxAccel // first filter max accel limit

            , double secondFilterMaxSpeed // second filter max speed limit
            , double secondFilterMaxDisterr // second filter max error limit
            , double secondFilterMaxAccel // second filter max accel limit

            , double firstFilterModelStd // first filter model standard deviation
            , double firstSensorInitVelocity // first filter initial velocity error
            , double firstFilterResetLimit // first filter reset limit

            , double secondFilterModelStd// second filter model standard deviation
            , double secondSensorInitVelocity// second filter initial velocity error
            , double secondFilterResetLimit // second filter reset limit
    ){
        firstCriteria = new OutlierCritieria(firstFilterMaxSpeed,firstFilterMaxDisterr,firstFilterMaxAccel);
        secondCriteria = new OutlierCritieria(secondFilterMaxSpeed,secondFilterMaxDisterr,secondFilterMaxAccel);

        PrimeFilterParams firstPara = new PrimeFilterParams(firstFilterModelStd, firstSensorInitVelocity, firstFilterResetLimit);
        PrimeFilterParams secondPara = new PrimeFilterParams(secondFilterModelStd, secondSensorInitVelocity, secondFilterResetLimit);

        firstPrimeFilter = new PrimeFilter(firstPara);
        secondPrimeFilter = new PrimeFilter(secondPara);

        this.smoothFactor = smoothFactor;
        speedFilter = new LowPassFilter(this.smoothFactor, secondPara.m_reset_time_limit);
        this.speedBeta = speedBeta;
        this.posAccLimit = posAccLimit;
        this.srcMask = srcMask;

    }

    public CascadeFilter(CascadeFilterParams filterParams, double posAccLimit, int srcMask) {
        firstCriteria = filterParams.m_Critieria_fst;
        secondCriteria = filterParams.m_Critieria_sec;

        firstPrimeFilter = new PrimeFilter(filterParams.m_PrimeParams_fst);
        secondPrimeFilter = new PrimeFilter(filterParams.m_PrimeParams_sec);
        smoothFactor = filterParams.m_smooth_factor;
        speedBeta = filterParams.m_speed_beta;
        speedFilter = new LowPassFilter(smoothFactor, filterParams.m_PrimeParams_sec.m_reset_time_limit);

        this.posAccLimit = posAccLimit;
        this.srcMask = srcMask;
    }

    /**
     * Great-circle distance in metres between points given in degrees, on a sphere of radius
     * 6,371,000 m; one degree of latitude gives about 111,195 m.
     */
    public static double haversine_distance(double lat1, double lon1, double lat2, double lon2)
    {
        double R = 6371000;
        double tmp_lat1 = lat1 * Math.PI / 180;
        double tmp_lat2 = lat2 * Math.PI / 180;
        double tmp_delta_lat = (lat2 - lat1) * Math.PI / 180;
        double tmp_delta_lon = (lon2 - lon1) * Math.PI / 180;
        double a = Math.sin(tmp_delta_lat / 2) * Math.sin(tmp_delta_lat / 2) +
                            Math.cos(tmp_lat1) * Math.cos(tmp_lat2) * Math.sin(tmp_delta_lon / 2) * Math.sin(tmp_delta_lon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    /**
     * lastTime becomes -1.0, so the checks against the last fix stay off until a record is
     * accepted again.
     */
    public void Reset()
    {
        lastSpeed = 0.0;
        lastLat = lastLon = lastTime = 0.0;
        lastTime = -1.0;

        firstPrimeFilter.FilterReset();
        secondPrimeFilter.FilterReset();
        speedFilter.Reset(smoothFactor);
    }

    /**
     * Rebuilding the speed filter discards its running average.
     */
    public void setCascadeFilterParams(double posAccLimit, int srcMask, double smoothFactor, double speedBeta) {
        this.posAccLimit = posAccLimit;
        this.srcMask = srcMask;
        this.smoothFactor = smoothFactor;
        this.speedBeta = speedBeta;
        PrimeFilterParams secondPara = secondPrimeFilter.getFilterParameters();
        speedFilter = new LowPassFilter(this.smoothFactor, secondPara.m_reset_time_limit);
    }

    /**
     * Speed is great-circle distance over elapsed time, and a gap under 1e-5 s, including a
     * repeated or earlier timestamp, fails. Example: 100 m in 2 s is 50 m/s, which fails a limit
     * of 50 because the test is >=.
     */
    public boolean checkValidMeasurement(FLocation fLocation, double lat, double lon
            , double last_timestamp, double max_speed_limit)
    {
        double delta_time = fLocation.m_time - last_timestamp;
        if(delta_time < 1e-5)
        {
            return false;
        }

        double speed = haversine_distance(fLocation.m_lat, fLocation.m_lon, lat, lon) / delta_time;
        if((speed >= max_speed_limit))
        {
            return false;
        }
        return true;
    }

    /**
     * Acceleration is the change from the stored lastSpeed of the last accepted record to the
     * record's m_speed, over the elapsed time; the absolute value is tested, so slowing down
     * counts too.
     */
    public boolean checkValidAcceleration(FLocation fLocation, double last_speed
            , double timestamp, double max_accel_limit)
    {
        double delta_time = fLocation.m_time - timestamp;
        if(delta_time < 1e-5)
        {
            return false;
        }

        double tmp_acceleration = (fLocation.m_speed - lastSpeed) / delta_time;
        if(Math.abs(tmp_acceleration) >= max_accel_limit)
        {
            return false;
        }
        return true;
    }

    public boolean checkValidEstimate(FLocation data, FLocation cur_estimate, double max_disterr_limit)
    {
        double distance_est= haversine_distance(data.m_lat, data.m_lon,
                                                    cur_estimate.m_lat, cur_estimate.m_lon);

        if(distance_est > max_disterr_limit)
        {
            return false;
        }
        return true;
    }

    public FLocation processLocationRecord(FLocation fLocation)
    {
        // All four validity bits are required; otherwise an empty record with error 2 comes back
        // and no filter state changes.
        if(!fLocation.isValid(1) || !fLocation.isValid(2) ||
                !fLocation.isValid(32) || !fLocation.isValid(16))
        {
            FLocation locat_estimate = new FLocation();
            locat_estimate.m_error = 2;
            locat_estimate.m_validFields = 256;

            return locat_estimate;
        }

        if(lastTime > 0.0 && !checkValidMeasurement(fLocation, lastLat, lastLon, lastTime, firstCriteria.m_max_speed_limit))
        {
            FLocation locat_estimate = new FLocation();
            locat_estimate.m_error = 8;
            locat_estimate.m_validFields = 256;

            return locat_estimate;
        } else
        {
            // The first filter absorbs the record before any check, so its state advances even
            // when a later test rejects the record.
            FLocation kf_estimate = firstPrimeFilter.ProcesRecord(fLocation, posAccLimit, srcMask);
            // Errors raised by the filter itself pass through unchanged, such as 2 for refused
            // input or 4 when the correction's determinant is too small.
            if(kf_estimate.isValid(256) && kf_estimate.m_error != 0)
            {
                return kf_estimate;
            }
            else if(Math.abs(kf_estimate.m_speed) > firstCriteria.m_max_speed_limit)
            {
                // Setting 0x100 marks m_error as meaningful on the returned estimate.
                kf_estimate.m_error = 8;
                kf_estimate.m_validFields |= 0x100;

                return kf_estimate;
            }
            else if(!checkValidEstimate(fLocation, kf_estimate, firstCriteria.m_max_disterr_limit))
            {
                kf_estimate.m_error = 8;
                kf_estimate.m_validFields |= 0x100;

                return kf_estimate;
            }
            else if(lastTime > 0.0 && !checkValidAcceleration(kf_estimate, lastSpeed, lastTime
                    , firstCriteria.m_max_accel_limit))
            {
                // Reached when acceleration against the last accepted fix is too high; like the
                // raw jump test, this check runs only once lastTime is positive.
                kf_estimate.m_error = 8;
                kf_estimate.m_validFields |= 0x100;

                return kf_estimate;
            }
            else
            {
                // The second filter gets the raw record, not the first filter's estimate; the
                // first stage only decides whether the record gets this far.
                kf_estimate = secondPrimeFilter.ProcesRecord(fLocation, posAccLimit, srcMask);
                if(kf_estimate.isValid(256) && kf_estimate.m_error != 0)
                {
                    return kf_estimate;
                }
                else if(Math.abs(kf_estimate.m_speed) > secondCriteria.m_max_speed_limit)
                {
                    kf_estimate.m_error = 8;
                    kf_estimate.m_validFields |= 0x100;
                    return kf_estimate;
                }
                else
                {
                    // The average already includes this speed, and it advances even if the record
                    // is rejected below.
                    double tmp_ave_speed = speedFilter.Update(kf_estimate.m_speed, kf_estimate.m_time);
                    // Example: with speedBeta 2 and an average of 5 m/s, a speed of 12 m/s is
                    // rejected.
                    if(Math.abs(kf_estimate.m_speed) > speedBeta * Math.abs(tmp_ave_speed))
                    {
                        kf_estimate.m_error = 8;
                        kf_estimate.m_validFields |= 0x100;
                        return kf_estimate;
                    }
                    else if(!checkValidEstimate(fLocation, kf_estimate, secondCriteria.m_max_disterr_limit))
                    {
                        kf_estimate.m_error = 8;
                        kf_estimate.m_validFields |= 0x100;
                        return kf_estimate;
                    }
                    else
                    {
                        // Rejected records never reach this point, so the reference for the next
                        // jump and acceleration checks comes only from fully accepted records.
                        lastTime = kf_estimate.m_time;
                        lastSpeed = kf_estimate.m_speed;
                        lastLat = kf_estimate.m_lat;
                        lastLon = kf_estimate.m_lon;
                        return kf_estimate;
                    }
                }
            }
        }
    }
}
