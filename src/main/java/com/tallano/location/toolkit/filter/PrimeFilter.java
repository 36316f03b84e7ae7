package com.tallano.location.toolkit.filter;

import com.tallano.location.toolkit.model.FLocation;

/**
 * Constant-velocity Kalman filter. State: latitude and longitude in radians, north and east
 * velocity in metres per unit of m_time. The 10-entry covariance arrays hold the upper triangle of
 * the symmetric 4x4 matrix row by row: [0] lat-lat, [1] lat-lon, [2] lat-vn, [3] lat-ve, [4]
 * lon-lon, [5] lon-vn, [6] lon-ve, [7] vn-vn, [8] vn-ve, [9] ve-ve; position terms are in metres.
 */
public class PrimeFilter {
    // brief Define filter local variables, including filter internal used, and filter paraemeters.
    private PrimeFilterParams params;

    // member Last measurement timestamp.
    private double lastTime = -1.0;

    // We model state with latitude, longitude and their derivatives.
    // If elevation information is available, we can use altitude and its derivative here.

    // member Predicted state of the kalaman filter, including latitude, longitude, X/Y velocity.
    // percision for lat and lon should be radian.
    private double []predictedState = new double[4];

    // member Filtered state of the kalman filter, including latitude, longitude, X/Y velocity.
    // percision for lat and lon should be radian.
    private double []filteredState = new double[4];

    // member Predicted convariance of the kalman filter states.
    private double []predictedCovariance = new double[10];

    // member Filtered convariance of the kalman filter states.
    private double []filteredCovariance = new double[10];

    //brief Get the filter parameters.
    //return Return the parameter used for filter.
    public PrimeFilterParams getFilterParameters(){return params;}

    //brief Get the Earth radius along the meridian.
    //param [in] fLatRad Latitude in rad.
    //return Return The radius along the meridian in m.
    public double getM(double fLatRad)
    {
        // WGS84 semi-major axis and first eccentricity
        double sinLat = Math.sin(fLatRad);
        // Meridian radius M = a(1-e²)/(1-e²sin²φ)^1.5; about 6335 km at the equator.
        return 6.378137E06 * (1.0 - Math.pow(0.081819190842622, 2.0))
                / Math.pow(1.0 - Math.pow(0.081819190842622 * sinLat, 2.0), 1.5);
    }

    //brief Get the Earth radius along the prime vertical.
    //param [in] latRad Latitude in rad.
    //return The radius along the prime vertical.
    public double getN(double latRad)
    {
        // Prime vertical radius N = a/sqrt(1-e²sin²φ); equal to a, 6378 km, at the equator.
        return 6.378137E06 / Math.pow(1.0 - Math.pow(0.081819190842622 * Math.sin(latRad), 2.0), 0.5);
    }

    //======================================public method==============================================

    // brief Constructor.
    //param [in] modelStd Standard deviation of the model.
    //param [in] initVel Standard deviation of the initial velocity.
    //param [in] resetTimeLimit The filter reset time limit, in seconds.
    //
    public PrimeFilter(double modelStd, double initVel, double resetTimeLimit)
    {
        FilterReset();
        params = new PrimeFilterParams(modelStd, initVel, resetTimeLimit);
    }

    //brief Constructor.
    //param [in] filterParam The filter parameters.
    //
    public PrimeFilter(PrimeFilterParams filterParam)
    {
        FilterReset();
        // Params are held by reference, not copied.
        params = filterParam;
    }

    ////brief Initialize the filter internal parameters.
    public void FilterReset()
    {
        for(int i = 0; i < 4; i++)
        {
            predictedState[i] = 0.0;
            filteredState[i] = 0.0;
        }
        for(int i = 0; i < 10; i++)
        {
            predictedCovariance[i] = 0.0;
            filteredCovariance[i] = 0.0;
        }
        // lastTime -1 makes the next ProcesRecord start over from that measurement.
        lastTime = -1.0;
    }

    //brief Convert predicted or filtered kalman state to FLocation.
    //param [in] stateType The type of state for conversion: 1 predicted state, otherwise filtered state.
    //param [in] timeStamp The timestamp for the converted location data.
    //return The FLocation that to be converted.
    public FLocation ConvertStateToLocation(int stateType, double timeStamp)
    {
        FLocation location = new FLocation();
        double speed_x = 0.0, speed_y = 0.0;
        double []state = new double[6];
        if(stateType == 1)
        {
            state[0] = predictedState[0]; state[1] = predictedState[1];
            state[2] = predictedState[2]; state[3] = predictedState[3];
            state[4] = predictedCovariance[0]; state[5] = predictedCovariance[4];
        }
        else
        {
            state[0] = filteredState[0]; state[1] = filteredState[1];
            state[2] = filteredState[2]; state[3] = filteredState[3];
            state[4] = filteredCovariance[0]; state[5] = filteredCovariance[4];
        }

        location.m_time = timeStamp;
        // Radians back to degrees (divide by π/180).
        location.m_lat = state[0] / 0.017453292519943295;
        location.m_lon = state[1] / 0.017453292519943295;
        speed_x = state[2]; speed_y = state[3];
        // atan2(east, north) gives heading clockwise from north, moved from -180..180 into 0..360;
        // a purely east velocity gives 90.
        location.m_heading = (float)(Math.atan2(speed_y, speed_x) / 0.017453292519943295);
        if(location.m_heading < 0.0)
        {
            location.m_heading = (float)(location.m_heading + 360.0);
        }
        location.m_speed = (float)Math.sqrt(speed_x * speed_x + speed_y * speed_y);
        // Entries [0] and [4] are the position variances in m², so m_pos_acc = sqrt(var_lat +
        // var_lon).
        speed_x = Math.sqrt(state[4]); speed_y = Math.sqrt(state[5]);
        location.m_pos_acc = (float)Math.sqrt(speed_x * speed_x + speed_y * speed_y);
        location.m_src = 16;
        location.m_error = 0;
        // m_error 0 marks success; callers treat bit 256 as a failure only together with a nonzero
        // m_error.
        location.m_validFields = 507;

        return location;
    }

    //brief Predict the new record in the filter.
    //param [in] timestamp Timestamp corresponding to predicted location.
    //param [in] lat Latitude for the predicted location.
    //param [in] elevation Elevation for the predicted location.
    public FLocation Predict(double timestamp, double lat, double elevation)
    {
        FLocation predFLocation = new FLocation();

        double delta_time = timestamp - lastTime;

        // A zero or backward time step leaves the predicted arrays untouched and returns an error
        // record.
        if(delta_time <= 0.0)
        {
            predFLocation.m_error = 2;
            predFLocation.m_validFields = 256;
            return predFLocation;
        }

        double delta_time2 = delta_time*delta_time;
        double delta_time3 = delta_time2*delta_time;
        double delta_time4 = delta_time3*delta_time;

        // Radii plus elevation turn north and east metres into radians of latitude and longitude;
        // the east radius shrinks with cos(lat).
        double mm = getM(lat) + elevation;
        double tmpratio = getN(lat) + elevation;
        double nn = tmpratio * Math.cos(lat);

        // model noise variance
        double model_var = params.m_model_std * params.m_model_std;

        // predict the state, keeping the velocity constant
        predictedState[0] = filteredState[0] + delta_time * filteredState[2] / mm;
        predictedState[1] = filteredState[1] + delta_time * filteredState[3] / nn;
        predictedState[2] = filteredState[2];
        predictedState[3] = filteredState[3];

        // predict the state convariance
        predictedCovariance[0] = filteredCovariance[0] + delta_time * filteredCovariance[2] +
                delta_time*(filteredCovariance[2] + delta_time * filteredCovariance[7]);
        // These lines expand F·P·Fᵀ, with dt linking each position to its velocity, e.g. [0] = P00
        // + 2·dt·P02 + dt²·P22.
        predictedCovariance[1] = filteredCovariance[1] + delta_time * filteredCovariance[5] +
                delta_time*(filteredCovariance[3] + delta_time * filteredCovariance[8]);
        predictedCovariance[2] = filteredCovariance[2] + delta_time * filteredCovariance[7];
        predictedCovariance[3] = filteredCovariance[3] + delta_time * filteredCovariance[8];
        predictedCovariance[4] = filteredCovariance[4] + delta_time * filteredCovariance[6] +
                delta_time*(filteredCovariance[6] + delta_time * filteredCovariance[9]);
        predictedCovariance[5] = filteredCovariance[5] + delta_time * filteredCovariance[8];
        predictedCovariance[6] = filteredCovariance[6] + delta_time * filteredCovariance[9];
        predictedCovariance[7] = filteredCovariance[7];
        predictedCovariance[8] = filteredCovariance[8];
        predictedCovariance[9] = filteredCovariance[9];

        // Process noise for a random acceleration of variance model_std²: dt⁴/4 on positions,
        // dt³/2 on position-velocity, dt² on velocities. Example: dt 2, model_std 1 gives 4, 4 and
        // 4.
        predictedCovariance[0] += model_var * delta_time4 / 4.0;
        predictedCovariance[2] += model_var * delta_time3 / 2.0;
        predictedCovariance[4] += model_var * delta_time4 / 4.0;
        predictedCovariance[6] += model_var * delta_time3 / 2.0;
        predictedCovariance[7] += model_var * delta_time2;
        predictedCovariance[9] += model_var * delta_time2;

        return ConvertStateToLocation(1, timestamp);
    }

    ////brief Correct the the location using measurement information.
    //param [in] fLocation Location data with its measurement accuracy and converted state.
    //param [in] lat Latitude for the predicted location.
    //param [in] elevation Elevation for the predicted location.
    public FLocation Correction(FLocation fLocation, double lat, double elevation)
    {
        double coef_K[] = new double[8];
        double mm = getM(lat) + elevation;
        double tmpratio = getN(lat) + elevation;
        double nn = tmpratio * Math.cos(lat);
        // 0.707107 is 1/√2, splitting the horizontal accuracy evenly between north and east:
        // m_pos_acc 10 m gives 50 m² per axis.
        double measErrStd = 0.707107 * fLocation.m_pos_acc;
        double measErrVar = measErrStd * measErrStd;

        // correction
        double tmp_mat[] = new double[3];
        tmp_mat[0] = predictedCovariance[0] + measErrVar;
        tmp_mat[1] = predictedCovariance[1];
        tmp_mat[2] = predictedCovariance[4] + measErrVar;
        // Innovation matrix S = position covariance + measurement noise. Scaling by 1/S[0] before
        // the determinant makes the 1e-7 singularity test relative, not absolute.
        double tmpScale = 1.0 / tmp_mat[0];
        tmp_mat[0] *= tmpScale;
        tmp_mat[1] *= tmpScale;
        tmp_mat[2] *= tmpScale;
        double tmpD = tmp_mat[0] * tmp_mat[2] - tmp_mat[1] * tmp_mat[1];

        // A near-singular S returns error 4 without touching the filtered state or lastTime.
        if(tmpD < 1e-7)
        {
            FLocation invalid_FLocation = new FLocation();
            invalid_FLocation.m_error = 4;
            invalid_FLocation.m_validFields = 256;
            return invalid_FLocation;
        }

        // inverse of the innovation matrix
        tmpD = tmpScale / tmpD;
        double inv_mat[] = new double[3];
        inv_mat[0] = (tmpD * tmp_mat[2]);
        inv_mat[1] = (-tmpD * tmp_mat[1]);
        inv_mat[2] = (tmpD * tmp_mat[0]);

        // Gain K = P·Hᵀ·S⁻¹ stored 4x2 row by row; H picks the two position states.
        coef_K[0] = predictedCovariance[0] * inv_mat[0]+predictedCovariance[1] * inv_mat[1];
        coef_K[1] = predictedCovariance[0] * inv_mat[1]+predictedCovariance[1] * inv_mat[2];
        coef_K[2] = predictedCovariance[1] * inv_mat[0]+predictedCovariance[4] * inv_mat[1];
        coef_K[3] = predictedCovariance[1] * inv_mat[1]+predictedCovariance[4] * inv_mat[2];
        coef_K[4] = predictedCovariance[2] * inv_mat[0]+predictedCovariance[5] * inv_mat[1];
        coef_K[5] = predictedCovariance[2] * inv_mat[1]+predictedCovariance[5] * inv_mat[2];
        coef_K[6] = predictedCovariance[3] * inv_mat[0]+predictedCovariance[6] * inv_mat[1];
        coef_K[7] = predictedCovariance[3] * inv_mat[1]+predictedCovariance[6] * inv_mat[2];
        // Innovation in radians, multiplied by the radii to metres so it matches the covariance
        // units; position updates are divided back to radians.
        double zx = fLocation.m_lat * 0.017453292519943295 - predictedState[0];
        double zy = fLocation.m_lon * 0.017453292519943295 - predictedState[1];
        zx *= mm;
        zy *= nn;

        // results
        filteredState[0] = predictedState[0]+(coef_K[0] * zx + coef_K[1] * zy) / mm;
        filteredState[1] = predictedState[1]+(coef_K[2] * zx + coef_K[3] * zy) / nn;
        filteredState[2] = predictedState[2]+coef_K[4] * zx + coef_K[5] * zy;
        filteredState[3] = predictedState[3]+coef_K[6] * zx + coef_K[7] * zy;

        // P = (I − K·H)·P in the same upper-triangle layout.
        filteredCovariance[0] = predictedCovariance[0] - (coef_K[0] * predictedCovariance[0] + coef_K[1] * predictedCovariance[1]);
        filteredCovariance[1] = predictedCovariance[1] - (coef_K[0] * predictedCovariance[1] + coef_K[1] * predictedCovariance[4]);
        filteredCovariance[2] = predictedCovariance[2] - (coef_K[0] * predictedCovariance[2] + coef_K[1] * predictedCovariance[5]);
        filteredCovariance[3] = predictedCovariance[3] - (coef_K[0] * predictedCovariance[3] + coef_K[1] * predictedCovariance[6]);
        filteredCovariance[4] = predictedCovariance[4] - (coef_K[2] * predictedCovariance[1] + coef_K[3] * predictedCovariance[4]);
        filteredCovariance[5] = predictedCovariance[5] - (coef_K[2] * predictedCovariance[2] + coef_K[3] * predictedCovariance[5]);
        filteredCovariance[6] = predictedCovariance[6] - (coef_K[2] * predictedCovariance[3] + coef_K[3] * predictedCovariance[6]);
        filteredCovariance[7] = predictedCovariance[7] - (coef_K[4] * predictedCovariance[2] + coef_K[5] * predictedCovariance[5]);
        filteredCovariance[8] = predictedCovariance[8] - (coef_K[4] * predictedCovariance[3] + coef_K[5] * predictedCovariance[6]);
        filteredCovariance[9] = predictedCovariance[9] - (coef_K[6] * predictedCovariance[3] + coef_K[7] * predictedCovariance[6]);

        // FLocation infomation
        lastTime = fLocation.m_time;

        return ConvertStateToLocation(2, fLocation.m_time);
    }

    //brief Process the new record.
    //param [inout] fLocation Corresponding FLocation record data to be processed by filter.
    //param [in] maxPosAcc Maximum accuracy that accept to process in filter.
    //param [in] srcMask Corresponding data source to be filtered.
    public FLocation ProcesRecord(FLocation fLocation, double maxPosAcc, int srcMask)
    {
        FLocation invalid_FLocation = new FLocation();
        double posErrStd, posErrVar, initVelErrVar, deltaTime;

        do {
            // A record with flag 8 set whose m_src shares a bit with srcMask is refused.
            if ((fLocation.isValid(8)) && ((fLocation.m_src & srcMask) != 0)) {
                invalid_FLocation.m_error = 2;
                invalid_FLocation.m_validFields = 256;
                return invalid_FLocation;
            }

            if (!fLocation.isValid(1) || !fLocation.isValid(2) ||
                    !fLocation.isValid(32) || !fLocation.isValid(16)) {
                invalid_FLocation.m_error = 2;
                invalid_FLocation.m_validFields = 256;
                return invalid_FLocation;
            }

            // input data verification
            if (fLocation.isValid(16)) {
                // Records less accurate than maxPosAcc are refused before any state changes.
                if (fLocation.m_pos_acc > maxPosAcc) {
                    invalid_FLocation.m_error = 2;
                    invalid_FLocation.m_validFields = 256;
                    return invalid_FLocation;
                }
            }

            posErrStd = fLocation.m_pos_acc * 0.707107;
            posErrVar = posErrStd * posErrStd;
            initVelErrVar = params.m_init_vel_error * params.m_init_vel_error;
            deltaTime = 0.0;
            // lastTime ≤ 0 means no history, and deltaTime stays 0.
            if(lastTime > 0.0)
            {
                deltaTime = fLocation.m_time - lastTime;
            }

            // Out-of-order records are refused and keep the filter state.
            if(deltaTime < 0.0)
            {
                invalid_FLocation.m_error = 2;
                invalid_FLocation.m_validFields = 256;
                return invalid_FLocation;
            }

            // The first record, or a gap over m_reset_time_limit, restarts at the measurement with
            // zero velocity, per-axis position variance and velocity variance m_init_vel_error².
            // The output carries m_reset_flag and bit 0x200.
            if(lastTime < 0.0 || deltaTime > params.m_reset_time_limit)
            {
                FilterReset();
                filteredState[0] = fLocation.m_lat * 0.017453292519943295;
                filteredState[1] = fLocation.m_lon * 0.017453292519943295;
                filteredState[2] = 0.0;
                filteredState[3] = 0.0;
                filteredCovariance[0] = posErrVar;
                filteredCovariance[1] = 0.0;
                filteredCovariance[2] = 0.0;
                filteredCovariance[3] = 0.0;
                filteredCovariance[4] = posErrVar;
                filteredCovariance[5] = 0.0;
                filteredCovariance[6] = 0.0;
                filteredCovariance[7] = initVelErrVar;
                filteredCovariance[8] = 0.0;
                filteredCovariance[9] = initVelErrVar;

                lastTime = fLocation.m_time;
                FLocation reset_FLocation = ConvertStateToLocation(2, fLocation.m_time);
                reset_FLocation.m_reset_flag = true;
                reset_FLocation.m_validFields |= 0x200;

                if (fLocation.isValid(4)) {
                    reset_FLocation.m_alt = fLocation.m_alt;
                    reset_FLocation.m_validFields |= 4;
                }

                return reset_FLocation;
            }

            double altitude = 0.0;
            if(fLocation.isValid(4))
            {
                altitude = fLocation.m_alt;
            }

            // Predict fills the predicted arrays that Correction reads; both evaluate the radii at
            // the last filtered latitude, in radians. A record at the last time gets Predict's
            // error record and keeps the filter state.
            FLocation predFLocation = Predict(fLocation.m_time, filteredState[0], altitude);
            if (predFLocation.m_error != 0) {
                return predFLocation;
            }

            FLocation correctedLocation = Correction(fLocation, filteredState[0], altitude);

            // Altitude is copied through from the input; the filter does not estimate it.
            if(fLocation.isValid(4))
            {
                correctedLocation.m_alt = fLocation.m_alt;
                correctedLocation.m_validFields |= 4;
            }
            return correctedLocation;
        }while(false);
    }
}
