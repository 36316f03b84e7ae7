/*
 * Runs one sensor recording session through the shared SensorInfoManager and uploads it when the
 * session stops. start registers the listener and records the start time. beforeProcess stops the
 * session once more than locationOption.sensorMaxLength milliseconds have passed. stop calls
 * process only if a session was running, so each session is uploaded at most once.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.Track;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.trust.SensorInfoManager;
import com.tallano.location.toolkit.utils.Constants;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.TrackManager;

public class SensorController extends BaseController implements Controller {

    private SensorInfoManager sensorInfoManager;
    private long lastStartTime = 0;
    private Context context;

    public SensorController(Context context, int interval){
        this.context = context;
        sensorInfoManager = SensorInfoManager.getInstance();
        sensorInfoManager.init(context,interval);
    }

    /**
     * lastStartTime stays 0 until the first start, so before that this check reports expired.
     */
    private boolean isExpired() {
        return (System.currentTimeMillis() - lastStartTime) > locationOption.sensorMaxLength;
    }

    @Override
    public void beforeProcess() {
        if (isExpired()) {
            stop();
        }
    }

    @Override
    public void start(int preselInterval, int flag, LocationOption option) {
        LogUtil.e("CONTROL_SERVICE","startSensor: ");

        // A second start while running does nothing and keeps the original start time.
        if(started){
            return;
        }
        this.locationOption = (option == null)? new LocationOption():option;

        startRecording();
        super.start(preselInterval, flag, option);
        started = true;
    }

    private void startRecording() {
        sensorInfoManager.registerListener();
        sensorInfoManager.startRecord();
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        LogUtil.e("CONTROL_SERVICE","stopSensor: ");
        // Recording stops before process() builds the track from sensorInfoManager.
        if(sensorInfoManager!=null) {
            sensorInfoManager.stopRecord();
            sensorInfoManager.unRegisterListener();
        }
        if(started){
            process();
        }
        super.stop();
        started = false;
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public void process() {
        if(sensorInfoManager == null) {
            return;
        }

        Track sensorTrack = TrackManager.getSensorTrack(
                config,sensorInfoManager, "5.5.0");
        LogUtil.e("DATASET","Sensor: "+ sensorTrack.toJsonString());
        // Nothing is sent when there is no sensor data or the first entry holds no values.
        if( sensorTrack.sensorDatas == null || sensorTrack.sensorDatas.size() <= 0
        ||  sensorTrack.sensorDatas.get(0).values == null|| sensorTrack.sensorDatas.get(0).values.size() <= 0){
            return;
        }

        // The track JSON goes to the trace URL with config.apiKey as access_key, and is run
        // through HttpPostTask's thread pool.
        HttpPostTask task = new HttpPostTask(locationOption.httpTimeout, config.userAgent, "POST",
                Constants.getTraceUrl(context,locationOption.traceUrl)+"?access_key="+ config.apiKey, sensorTrack.toJsonString(), true,null);
        task.executeWithThreadPool();

    }

}
