/*
 * Records device sensor data for a session and uploads it as a sensor track. start registers the
 * sensors, begins recording and starts the periodic task; each onTimer builds a request from the
 * recorded data and posts it when the first track has samples. stop ends recording, runs one last
 * onTimer if the session was running, then stops the timer. execute stops the session once
 * maxDuration has passed since it started.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.LocationData;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.task.ResultCallback;
import com.tallano.location.toolkit.trust.SensorInfoManager;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.RequestFactory;

public class SensorLocationService extends PeriodicTask implements LocationTask {
    private SensorInfoManager sensorInfo;
    /**
     * Set only by a start that finds the session idle, so a repeat start does not extend the
     * deadline.
     */
    private long lastStartTime = 0;

    public SensorLocationService(Context context, int interval) {
        sensorInfo = new SensorInfoManager(context, interval);
    }

    private boolean isStale() {
        return (System.currentTimeMillis() - lastStartTime) > option.maxDuration;
    }


    @Override
    public void execute() {
        if (isStale()) {
            stop();
        }
    }

    @Override
    public void start(int period, int delay, LocationOption option) {
        LogUtil.log("CC_SERVICE", "startSensor: ");
        if (running) {
            return;
        }
        // A null option falls back to a default LocationOption.
        this.option = option == null ? new LocationOption() : option;
        startSensors();
        super.start(period, delay, option);
        running = true;

    }

    private void startSensors() {
        sensorInfo.registerListener();
        sensorInfo.startRecord();
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        LogUtil.log("CC_SERVICE", "stopSensor: ");
        if (sensorInfo != null) {
            sensorInfo.stopRecord();
            sensorInfo.unRegisterListener();
        }
//      每次停止，都需要进行上报
        if (running) onTimer();
        super.stop();
        running = false;
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public void onTimer() {
        if (sensorInfo != null) {
            LocationData data = RequestFactory.createSensorRequest(location, sensorInfo);
            LogUtil.log("DATASET", "Sensor: " + data.toJson());
            // Posts only when the first track holds at least one sample; the request uses
            // option.requestTimeout and the device id and access key from the inherited location
            // field, and its response is ignored.
            if (data.sensorTracks != null && data.sensorTracks.size() > 0 && data.sensorTracks.get(0).samples != null && data.sensorTracks.get(0).samples.size() > 0) {
                new HttpPostTask(option.requestTimeout,
                        location.deviceId,
                        "POST",
                        "https://api.tracks-service.example/location/hub/v1/tracks?access_key=" + location.accessKey,
                        data.toJson(),
                        true,
                        new ResultCallback() {
                            @Override
                            public void onResponse(int statusCode, String message, String bodyString) {
                            }
                        }).startTask();
            }
        }
    }

}
