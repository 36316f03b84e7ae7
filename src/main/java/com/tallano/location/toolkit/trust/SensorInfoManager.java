/*
 * Samples the device's accelerometer, magnetometer and gyroscope into integer series at a fixed
 * rate. onSensorChanged keeps the latest reading of each sensor in an array. A RecordSensorData
 * loop on a pooled thread copies those readings, scaled, into one SensorRecord per sensor every
 * 1000/rate milliseconds. Callers register the listener, call startRecord, then take getSensorData
 * and call resetList. The loop, getSensorData and resetList all lock the class object, so every
 * instance serializes against the others. Without a SensorManager, the methods that need the
 * sensor list return at once.
 */
package com.tallano.location.toolkit.trust;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tallano.location.toolkit.model.SensorRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SensorInfoManager implements SensorEventListener {

	private final SensorManager sensorManager;
	private final List<Sensor> sensors;
	/**
	 * Pause between samples is 1000/rate, so a rate of 20 gives 50 ms. A rate of 0 throws in the
	 * constructor, and a rate above 1000 gives 0, so the loop runs without pausing.
	 */
	private final int intervalMs;
	private float[] accelValues=new float[3];
	private float[] magneticValues=new float[3];
	private float[] gyroValues=new float[3];
	private boolean hasAccelerometer=false;
	private boolean hasMagnetometer=false;
	private boolean hasGyroscope=false;
	private final ExecutorService recordExecutor;
	/**
	 * Set by stopRecord and cleared by startRecord. It is volatile so the recording thread sees
	 * the change.
	 */
	private volatile boolean stopRequested=false;
	private volatile SensorRecord accelData=null;
	private volatile SensorRecord magneticData=null;
	private volatile SensorRecord gyroData=null;
	private int accelScale=0;
	private int magneticScale=0;
	private int gyroScale=0;
	private int sampleRate=20;
	private volatile RecordSensorData recordTask=new RecordSensorData();

	public SensorInfoManager(Context context,int rate){
		this.sampleRate = rate;
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		sensors = sensorManager != null ? sensorManager.getSensorList(Sensor.TYPE_ALL) : null;
		intervalMs=1000/rate;
		recordExecutor= Executors.newCachedThreadPool();
		initScales();
		initSensorData();
	}

	/**
	 * Fixed-point factors: accelerometer values keep four decimals, and magnetometer and gyroscope
	 * values keep three, matching the precision stored in each record.
	 */
	private void initScales(){
		accelScale=pow10(4);
		magneticScale=pow10(3);
		gyroScale=pow10(3);
	}

	private int pow10(int exponent){
		int result=1;
		while (exponent>0){
			result*=10;
			exponent--;
		}
		return result;
	}

	/**
	 * Creates a record only for sensor types the device lists. If the device lists two sensors of
	 * one type, the record is created twice and the later one remains. Absent types keep their
	 * has-flag false and are skipped when sampling, reading and resetting.
	 */
	private void initSensorData(){
		if (sensors!=null&&sensors.size()>0) {
			for (Sensor sensor : sensors) {
				if (sensor.getType() ==Sensor.TYPE_ACCELEROMETER) {
					hasAccelerometer=true;
					accelData=new SensorRecord();
					accelData.name="accelerometer";
					accelData.frequency=sampleRate;
					accelData.precision=4;
					accelData.startTime=System.currentTimeMillis();
					accelData.values=new ArrayList<>();
				}
				if (sensor.getType() ==Sensor.TYPE_MAGNETIC_FIELD) {
					hasMagnetometer=true;
					magneticData=new SensorRecord();
					magneticData.name="magnetic_field";
					magneticData.frequency=sampleRate;
					magneticData.precision=3;
					magneticData.startTime=System.currentTimeMillis();
					magneticData.values=new ArrayList<>();
				}
				if (sensor.getType() ==Sensor.TYPE_GYROSCOPE) {
					hasGyroscope=true;
					gyroData=new SensorRecord();
					gyroData.name="gyroscope";
					gyroData.frequency=sampleRate;
					gyroData.precision=3;
					gyroData.startTime=System.currentTimeMillis();
					gyroData.values=new ArrayList<>();
				}
			}
		}
	}
	/**
	 * Listens to the default sensor of each type at the normal delay. Event timing is independent
	 * of intervalMs, because the loop samples whatever reading is latest and repeats a value when
	 * no new event arrived.
	 */
	public void registerListener(){
		if (sensorManager!=null){
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unRegisterListener(){
		if (sensorManager!=null){
			try {
				sensorManager.unregisterListener(this);
			}catch (Exception e){

			}
		}
	}

	/**
	 * Each pass sleeps first and samples after, so a stop or replacement that arrives during the
	 * sleep still adds one final sample before the loop ends.
	 */
	class RecordSensorData implements Runnable {

		@Override
		public void run() {
			while (!stopRequested && recordTask==this){
				try {
					// An interrupt only cuts the sleep short. The loop stops only when
					// stopRequested is set or startRecord has replaced this task.
					Thread.sleep(intervalMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (SensorInfoManager.class){
					if (hasAccelerometer){
						// Converts m/s² to ten-thousandths of g and truncates toward zero: 9.81
						// gives 9.81 × 10000 / 9.81 = 10000, and -0.49 gives -499.
						accelData.values.add((int) (accelValues[0] * accelScale / 9.81F));
						accelData.values.add((int) (accelValues[1] * accelScale / 9.81F));
						accelData.values.add((int) (accelValues[2] * accelScale / 9.81F));
					}
					if (hasMagnetometer) {
						// Scales microtesla by 1000, so 45.5 becomes 45500.
						magneticData.values.add((int) (magneticValues[0] *magneticScale));
						magneticData.values.add((int) (magneticValues[1] * magneticScale));
						magneticData.values.add((int) (magneticValues[2] *magneticScale));
					}
					if (hasGyroscope) {
						// Scales rad/s by 1000 with truncation toward zero, so 0.1234 becomes 123.
						gyroData.values.add((int) (gyroValues[0] * gyroScale));
						gyroData.values.add((int) (gyroValues[1] * gyroScale));
						gyroData.values.add((int) (gyroValues[2] * gyroScale));
					}
				}
			}
		}
	}

	/**
	 * Stamps every present record with one shared end time and returns the live records, not
	 * copies, so later samples and resetList change what the caller holds. Returns null without a
	 * sensor list, and an empty list when none of the three types exists.
	 */
	public List<SensorRecord> getSensorData() {
		if (sensors == null) {
			return null;
		}
		List<SensorRecord> records=new ArrayList<>();
		long endTime=System.currentTimeMillis();
		synchronized (SensorInfoManager.class){
			if (hasAccelerometer){
				accelData.endTime=endTime;
				records.add(accelData);
			}
			if (hasMagnetometer){
				magneticData.endTime=endTime;
				records.add(magneticData);
			}
			if (hasGyroscope){
				gyroData.endTime=endTime;
				records.add(gyroData);
			}
		}
		return records;
	}

	/**
	 * Starts the next window where the last getSensorData ended and empties the series. Without an
	 * earlier getSensorData, the start time takes whatever endTime holds.
	 */
	public void resetList(){
		if (sensors==null)return;
		synchronized (SensorInfoManager.class){
			if (hasAccelerometer){
				accelData.startTime=accelData.endTime;
				accelData.values.clear();
			}
			if (hasMagnetometer){
				magneticData.startTime=magneticData.endTime;
				magneticData.values.clear();
			}
			if (hasGyroscope){
				gyroData.startTime=gyroData.endTime;
				gyroData.values.clear();
			}
		}
	}

	public void startRecord(){
		if (sensors==null)return;
		stopRequested=false;
		// A loop that has not yet seen an earlier stop ends, as it is no longer the current task.
		recordTask=new RecordSensorData();
		recordExecutor.submit(recordTask);
	}

	/**
	 * Only flags the loop, which stops after its current sleep, one sample later.
	 */
	public void stopRecord(){
		if (sensors==null)return;
		stopRequested=true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (sensors==null)return;
		// Stores only the latest three axis values per type. Events of any other type fall to
		// default and are ignored.
		switch (event.sensor.getType()){
			case Sensor.TYPE_ACCELEROMETER:
				accelValues[0]=event.values[0];
				accelValues[1]=event.values[1];
				accelValues[2]=event.values[2];
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				magneticValues[0]=event.values[0];
				magneticValues[1]=event.values[1];
				magneticValues[2]=event.values[2];
				break;
			case Sensor.TYPE_GYROSCOPE:
				gyroValues[0]=event.values[0];
				gyroValues[1]=event.values[1];
				gyroValues[2]=event.values[2];
				break;
			default:
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
