/*
 * Judges whether the device is turning from the spread of compass azimuths. Each accelerometer or
 * magnetic event keeps the newest reading of that sensor and derives an azimuth from both. It then
 * appends the accelerometer's y value, and the azimuth when one is available, to two lists.
 * process() turns those lists into a rotating flag for isRotate and clears them. init must run
 * first, since it obtains the SensorManager and creates azimuthList.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SensorManagerMotionImpl extends BaseController implements SensorEventListener {

    private SensorManager sensorManager;
    private int sampleInterval = 500;
    private long lastUpdateTime;

    private float[] accelValues = new float[3];
    private float[] magneticValues = new float[3];

    private List<Float> azimuthList;
    public List<Float> acList = new ArrayList<>();

    private volatile boolean rotating = false;


    // 单例
    private static final SensorManagerMotionImpl instance = new SensorManagerMotionImpl();

    public static SensorManagerMotionImpl getInstance() {
        return instance;
    }

    private SensorManagerMotionImpl() {
    }

    /**
     * Each call replaces azimuthList and drops the collected azimuths; the SensorManager from the
     * first call is kept.
     */
    public void init(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        azimuthList = new ArrayList<>();
        super.init(config);
    }

    public void startSensor(int interval, int flags, LocationOption locationOption) {

        // Without an option that asks for sensors, nothing is registered and the base start is not
        // called.
        if(locationOption == null || !locationOption.isUsingSensor){
            return;
        }
        // A failed registration, such as when init supplied no SensorManager, is only logged, and
        // the base start still runs.
        try {
            this.locationOption = locationOption;

            if (locationOption.isUsingSensor) {
                //同样加速度值的回调
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_GAME);
                lastUpdateTime=System.currentTimeMillis();
            }
        } catch (Exception e) {
            LogUtil.e("WzException",e.toString());
        }

        super.start(1000,0, locationOption);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Cloned so each array holds its sensor's latest reading until that sensor reports
            // again.
            accelValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
        }

        //记录数据
        float[] R = new float[9];

        // 第一个是旋转矩阵
        // 第二个是对加速度计和磁场计(地磁)两种传感器数组处理的旋转矩阵。取决你需要什么样的分离
        // false until both sensors have reported, or when no matrix can be had; R then stays zero
        // and gives no azimuth.
        boolean hasRotation = SensorManager.getRotationMatrix(R, null, accelValues, magneticValues);

        // orientation；存放的是方向值结果
        float[] orientation = new float[3];
        // 通过旋转矩阵得到方向值
        SensorManager.getOrientation(R , orientation);

        // 当前指南针的角度
        Float curAzimuth = -(float)Math.toDegrees(orientation[0]);

        // Both lists grow on every event from either sensor (the azimuth list only when R was
        // computed) until process() or resetList() clears them.
        acList.add(accelValues[1]);
        if (hasRotation) {
            azimuthList.add(curAzimuth);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void beforeProcess() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void process() {
        // At least three azimuths are needed because the first two are skipped; with fewer, the
        // lists are kept and the flag is unchanged.
        if(azimuthList == null || azimuthList.size() <= 2){
            return;
        }
        //去除前两个，防止检测到crack
        float avg = 0;
        int count = azimuthList.size() -2;
        for(int i =2;i<azimuthList.size();i++){
            avg += azimuthList.get(i);
        }
        avg = avg/count;

        double squareSum = 0;
        for(int i =2;i<azimuthList.size();i++){
            squareSum += Math.pow(azimuthList.get(i) - avg,2);
        }
        squareSum = Math.abs(squareSum);

        // Population standard deviation of the kept azimuths. Example: kept values 10, 12 and 14
        // give mean 12, squared sum 8 and sigma about 1.63 degrees.
        double sigma = Math.sqrt((squareSum/count));

        //在竖直持机时，加速度变化很大
        float azTotal = 0;
        for(int i =0;i<acList.size();i++){
            azTotal +=  acList.get(i);
        }

        // Upright means the y-axis acceleration averaged more than 9 m/s²; with no samples it
        // stays false.
        boolean upright = false;
        if(acList.size() > 0){
            upright = (azTotal/acList.size())>9;
        }

        // Upright holding allows more heading spread, so its threshold is 3 degrees instead of
        // 1.5.
        if (upright) {
            rotating = sigma > 3;
        } else {
            rotating = sigma > 1.5;
        }

        // Clearing here makes each process() judge only the samples since the previous one.
        resetList();
    }

    public void stopSensor() {

        if(locationOption == null || !locationOption.isUsingSensor){
            return;
        }
        try {
            if (locationOption.isUsingSensor) {
                unRegisterListener();
                LogUtil.e("TAG_SENSOR","[sensor]stop Sensor");
                lastUpdateTime=System.currentTimeMillis();
            }
        } catch (Exception e) {
            LogUtil.e("WzException",e.toString());
        }
        super.stop();
    }

    public void unRegisterListener() {
        if(sensorManager != null) {
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 重设list
     */
    public void resetList(){
        azimuthList.clear();
        acList.clear();
    }


    /**
     * Result of the last completed process(); volatile so readers on other threads see the latest
     * value.
     */
    public boolean isRotate(){
        return rotating;
    }
}
