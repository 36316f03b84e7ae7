/*
 * Records device sensor readings for a bounded time and posts them as one track report. Starting
 * registers the sensor listeners and stamps the start time, and each tick checks that stamp
 * against option.maxDuration and stops once it has passed. Stopping ends the recording and, only
 * if a session was running, uploads what was gathered.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.task.HttpCallback;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.trust.SensorInfoManager;
import com.tallano.location.toolkit.utils.Logger;
import com.tallano.location.toolkit.utils.RequestFactory;

public class SensorLocationController extends TimedLocationTracker implements LocationTracker {
    private SensorInfoManager sensorInfo;
    private long lastStartTime = 0;

    public SensorLocationController(Context context, int interval) {
        this.sensorInfo = new SensorInfoManager(context, interval);
    }

    private boolean isStartTimeout() {
        // Example: with maxDuration 60000 and a start at time T, the first tick after T+60000 ms
        // stops the session.
        return (System.currentTimeMillis() - lastStartTime) > option.maxDuration;
    }

    @Override
    public void tick() {
        if (isStartTimeout()) {
            stop();
        }
    }

    @Override
    public void start(int period, int delay, LocationOption option) {
        Logger.logLong("CC_SERVICE", "startSensor: ");
        // A second start while running is ignored, so the first start time and option stay in
        // force.
        if (running) {
            return;
        }
        this.option = option == null ? new LocationOption() : option;
        startRecording();
        super.start(period, delay, option);
        running = true;
    }

    private void startRecording() {
        sensorInfo.registerListener();
        sensorInfo.startRecord();
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        Logger.logLong("CC_SERVICE", "stopSensor: ");
        if (sensorInfo != null) {
            sensorInfo.stopRecord();
            sensorInfo.unRegisterListener();
        }
        // The running check keeps a repeated stop or pause from posting the same recording again.
        if (running) {
            upload();
        }
        super.stop();
        running = false;
    }

    @Override
    public void pause() {
        stop();
    }

    @Override
    public void upload() {
        if (this.sensorInfo == null) {
            return;
        }
        final LocationReport report = RequestFactory.createRequestWithSensors(request, sensorInfo);
        Logger.logLong("DATASET", "Sensor: " + report.toJsonString());

        // A report whose first sensor has no values is dropped, so a session without readings
        // sends nothing.
        if (report.sensors == null || report.sensors.size() <= 0 || report.sensors.get(0).values == null || report.sensors.get(0).values.size() <= 0) {
            return;//no sensor data, no twice request to server
        }

        // The report is posted with the request's access key in the query; the callback ignores
        // the reply, so a failed post is neither retried nor reported.
        new HttpPostTask(option.httpTimeout, request.userAgent, "https://203.0.113.10:8888/location/hub/v1/tracks?access_key=" + request.accessKey, report.toJsonString(), new HttpCallback() {
            @Override
            public void onResult(int code, String message, String body) {
            }
        }).startRequest();
    }
}
