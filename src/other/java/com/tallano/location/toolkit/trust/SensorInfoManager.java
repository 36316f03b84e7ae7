/*
 * Samples motion sensors at a fixed rate into per-sensor lists of scaled integers. The single
 * process-wide instance is set up once by init, which finds the sensor types present and creates a
 * SensorData buffer for each. registerListener subscribes according to the record type, and
 * onSensorChanged keeps only the latest three axis values. startRecord runs a background loop that
 * copies those values into the buffers every sampleIntervalMs until stopRecord; getSensorData
 * hands out the buffers and resetList clears them. The loop, getSensorData and resetList lock the
 * class object, but onSensorChanged writes without the lock.
 */
package com.tallano.location.toolkit.trust;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.tallano.location.toolkit.model.SensorData;
import com.tallano.location.toolkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SensorInfoManager implements SensorEventListener {
    private ExecutorService executor;
    private SensorManager sensorManager;
    private volatile boolean stopRequested = false;
    /**
     * Sleep between samples in the record loop, computed as 1000 / frequency; 20 Hz gives 50 ms.
     */
    private int sampleIntervalMs;
    private int accelerometerScale;
    private int magneticScale;
    private int gyroscopeScale;
    private int significantMotionScale;

    /**
     * Latest raw readings, one per axis, written by onSensorChanged and read by the record loop;
     * all zeros until the first event arrives.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];
    private float[] gyroscopeValues = new float[3];
    private float[] significantMotionValues = new float[3];

    /**
     * Created by initSensorData only for sensor types present on the device, and otherwise left
     * null; the has flags below guard every access to them.
     */
    private volatile SensorData accelerometerData = null;
    private volatile SensorData magneticData = null;
    private volatile SensorData gyroscopeData = null;
    private volatile SensorData significantMotionData = null;
    private List<Sensor> sensors;
    private boolean hasAccelerometer = false;
    private boolean hasMagnetometer = false;
    private boolean hasGyroscope = false;
    private boolean hasSignificantMotion = false;

    public static SensorInfoManager getInstance() {
        return INSTANCE;
    }

    private static final SensorInfoManager INSTANCE = new SensorInfoManager();

    private SensorInfoManager() {
    }

    private volatile boolean initialized = false;
    /**
     * Chooses the sensors in registerListener. 1 selects accelerometer, magnetometer and
     * gyroscope; 2 selects significant motion; 3, the default, selects linear acceleration. Any
     * other value registers the accelerometer alone. Set it before calling registerListener.
     */
    private int recordType = 3;

    /**
     * Runs only on the first call; later calls change nothing, even with another frequency.
     * Frequency must be above zero, because 1000 / frequency throws at 0, and above 1000 the
     * interval rounds down to 0 ms. If the sensor service is unavailable, sensors stays null and
     * the other public methods return early.
     */
    public void init(Context context, int frequency) {
        if (!initialized) {
            this.frequency = frequency;
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensors = sensorManager != null ? sensorManager.getSensorList(Sensor.TYPE_ALL) : null;
            sampleIntervalMs = 1000 / frequency;
            executor = Executors.newCachedThreadPool();
            initScales();
            initSensorData();

            initialized = true;
        }
    }

    /**
     * Returns 10 to the given power by repeated multiplication, e.g. 4 gives 10000; a zero or
     * negative exponent gives 1.
     */
    private int powerOfTen(int exponent) {
        int value = 1;
        for (int i = exponent; i > 0; i--) {
            value *= 10;
        }
        return value;
    }

    /**
     * Sets the has flag and a fresh buffer for each of the four types found in the full sensor
     * list. If a type appears more than once, the last match replaces the earlier buffer.
     * Precision 4 for the accelerometer and 3 for the rest match the digits set in initScales.
     */
    private void initSensorData() {
        if (sensors != null && sensors.size() > 0) {
            for (Sensor sensor : sensors) {
                if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    hasAccelerometer = true;
                    accelerometerData = new SensorData();
                    accelerometerData.name = "accelerometer";
                    accelerometerData.frequency = frequency;
                    accelerometerData.precision = 4;
                    accelerometerData.startTime = System.currentTimeMillis();
                    accelerometerData.values = new ArrayList<>();
                }
                if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    hasMagnetometer = true;
                    magneticData = new SensorData();
                    magneticData.name = "magnetic_field";
                    magneticData.frequency = frequency;
                    magneticData.precision = 3;
                    magneticData.startTime = System.currentTimeMillis();
                    magneticData.values = new ArrayList<>();
                }
                if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    hasGyroscope = true;
                    gyroscopeData = new SensorData();
                    gyroscopeData.name = "gyroscope";
                    gyroscopeData.frequency = frequency;
                    gyroscopeData.precision = 3;
                    gyroscopeData.startTime = System.currentTimeMillis();
                    gyroscopeData.values = new ArrayList<>();
                }
                if (sensor.getType() == Sensor.TYPE_SIGNIFICANT_MOTION) {
                    hasSignificantMotion = true;
                    significantMotionData = new SensorData();
                    significantMotionData.name = "significant_motion";
                    significantMotionData.frequency = frequency;
                    significantMotionData.precision = 3;
                    significantMotionData.startTime = System.currentTimeMillis();
                    significantMotionData.values = new ArrayList<>();
                }
            }
        }
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /**
     * Does nothing before init. Every listener uses SENSOR_DELAY_NORMAL; the configured frequency
     * only paces the record loop. A type with no default sensor is passed to the manager as null.
     */
    public void registerListener() {
        if (sensorManager != null) {
            if (recordType == 3) {
                LogUtil.e("TAG_DETECTOR", "仅加速度模式");
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                        SensorManager.SENSOR_DELAY_NORMAL);
            } else if (recordType == 2) {
                LogUtil.e("TAG_DETECTOR", "SIGNIFICANT模式");
                // Registers only on API 18 and up; on older releases this mode subscribes to
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            } else if (recordType == 1) {
                LogUtil.e("TAG_DETECTOR", "TRUST模式");
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                        SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                LogUtil.e("TAG_DETECTOR", "仅加速度模式");
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Removes this listener from all sensors; any exception from the manager is swallowed.
     */
    public void unRegisterListener() {
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Sensors that are present but not registered in the current mode keep their last stored
     * values, zeros if no event arrived. Their lists still grow by three entries on each pass.
     */
    class RecordSensorData implements Runnable {

        @Override
        public void run() {
            // Only stopRequested ends the loop; an interrupt is merely logged. After stopRecord,
            // the loop still finishes the pass in progress and adds one more sample.
            while (!stopRequested) {
                try {
                    Thread.sleep(sampleIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (SensorInfoManager.class) {
                    if (hasAccelerometer) {
                        // Accelerometer values are divided by 9.81 to express them in g, then
                        // scaled by 10^4 and truncated. For example, 9.81 m/s² becomes 10000 and
                        // 4.9 m/s² becomes 4994.
                        accelerometerData.values.add((int) (accelerometerValues[0] * accelerometerScale / 9.81F));
                        accelerometerData.values.add((int) (accelerometerValues[1] * accelerometerScale / 9.81F));
                        accelerometerData.values.add((int) (accelerometerValues[2] * accelerometerScale / 9.81F));
                    }
                    if (hasMagnetometer) {
                        // Magnetometer, gyroscope and significant-motion values are only scaled by
                        // 1000 and truncated toward zero, which keeps three decimal places.
                        magneticData.values.add((int) (magneticValues[0] * magneticScale));
                        magneticData.values.add((int) (magneticValues[1] * magneticScale));
                        magneticData.values.add((int) (magneticValues[2] * magneticScale));
                    }
                    if (hasGyroscope) {
                        gyroscopeData.values.add((int) (gyroscopeValues[0] * gyroscopeScale));
                        gyroscopeData.values.add((int) (gyroscopeValues[1] * gyroscopeScale));
                        gyroscopeData.values.add((int) (gyroscopeValues[2] * gyroscopeScale));
                    }
                    if (hasSignificantMotion) {
                        significantMotionData.values.add((int) (significantMotionValues[0] * significantMotionScale));
                        significantMotionData.values.add((int) (significantMotionValues[1] * significantMotionScale));
                        significantMotionData.values.add((int) (significantMotionValues[2] * significantMotionScale));
                    }
                }
            }
        }
    }


    /**
     * A single shared Runnable. Each startRecord call submits it again, so two starts without a
     * stop run two loops that both append.
     */
    private RecordSensorData recordTask = new RecordSensorData();

    private void initScales() {
        this.accelerometerScale = powerOfTen(4);
        this.magneticScale = powerOfTen(3);
        this.gyroscopeScale = powerOfTen(3);
        this.significantMotionScale = powerOfTen(3);
    }

    /**
     * Returns null before init. Otherwise it returns the live buffers, not copies, each stamped
     * with the current time as endTime. The record loop keeps appending to these buffers after the
     * call returns.
     */
    public List<SensorData> getSensorData() {
        if (sensors == null) return null;
        List<SensorData> result = new ArrayList<>();
        long endTime = System.currentTimeMillis();
        synchronized (SensorInfoManager.class) {
            if (hasAccelerometer) {
                accelerometerData.endTime = endTime;
                result.add(accelerometerData);
            }
            if (hasMagnetometer) {
                magneticData.endTime = endTime;
                result.add(magneticData);
            }
            if (hasGyroscope) {
                gyroscopeData.endTime = endTime;
                result.add(gyroscopeData);
            }
            if (hasSignificantMotion) {
                significantMotionData.endTime = endTime;
                result.add(significantMotionData);
            }
        }
        return result;
    }

    /**
     * Call after getSensorData. startTime takes the previous endTime, so consecutive windows join
     * end to start.
     */
    public void resetList() {
        if (sensors == null) return;
        synchronized (SensorInfoManager.class) {
            if (hasAccelerometer) {
                accelerometerData.startTime = accelerometerData.endTime;
                accelerometerData.values.clear();
            }
            if (hasMagnetometer) {
                magneticData.startTime = magneticData.endTime;
                magneticData.values.clear();
            }
            if (hasGyroscope) {
                gyroscopeData.startTime = gyroscopeData.endTime;
                gyroscopeData.values.clear();
            }
            if (hasSignificantMotion) {
                significantMotionData.startTime = significantMotionData.endTime;
                significantMotionData.values.clear();
            }
        }
    }

    /**
     * Clears the stop flag and queues the loop on the cached thread pool. Before init it returns
     * without touching the executor, which is still null.
     */
    public void startRecord() {
        if (sensors == null) return;
        stopRequested = false;
        executor.submit(recordTask);
    }

    /**
     * Only raises the flag; the loop sees it after its current sleep and append.
     */
    public void stopRecord() {
        if (sensors == null) return;
        stopRequested = true;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Stores the latest reading per axis; linear acceleration (record type 3) fills the
        // accelerometer values. Types without a case here are ignored.
        if (sensors == null) return;

        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_LINEAR_ACCELERATION:
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues[0] = sensorEvent.values[0];
                accelerometerValues[1] = sensorEvent.values[1];
                accelerometerValues[2] = sensorEvent.values[2];
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues[0] = sensorEvent.values[0];
                magneticValues[1] = sensorEvent.values[1];
                magneticValues[2] = sensorEvent.values[2];
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroscopeValues[0] = sensorEvent.values[0];
                gyroscopeValues[1] = sensorEvent.values[1];
                gyroscopeValues[2] = sensorEvent.values[2];
                break;
            case Sensor.TYPE_SIGNIFICANT_MOTION:
                significantMotionValues[0] = sensorEvent.values[0];
                significantMotionValues[1] = sensorEvent.values[1];
                significantMotionValues[2] = sensorEvent.values[2];
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Default value that init overwrites. init copies it into each buffer and derives
     * sampleIntervalMs from it.
     */
    private int frequency = 20;
}
