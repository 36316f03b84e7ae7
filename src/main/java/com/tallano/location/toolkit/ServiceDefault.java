/*
 * Built-in ILocation that does all its work on a dedicated HandlerThread, driven by integer-coded
 * Messages that clients send through a Messenger. Code 1 stores the reply channel and gathers app
 * and device identifiers. Code 7 applies the client's options and product, creates the controller
 * and builds the trackers. Other codes start, pause or stop trackers, or relay results back to the
 * client. The busy flag blocks a second code 7 until a stop code clears it, and code 7 needs code
 * 1 first, because only code 1 creates the verifier.
 */
package com.tallano.location.toolkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.tallano.location.WzLocationMode;
import com.tallano.location.toolkit.control.ScreenManager;
import com.tallano.location.toolkit.control.BluetoothTracker;
import com.tallano.location.toolkit.control.LocationTracker;
import com.tallano.location.toolkit.control.TimerLocationController;
import com.tallano.location.toolkit.control.HttpLocationController;
import com.tallano.location.toolkit.control.LocationDispatcher;
import com.tallano.location.toolkit.control.LocationListener2;
import com.tallano.location.toolkit.control.SensorLocationController;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.utils.AppKeyHelper;
import com.tallano.location.toolkit.utils.CrashHandler;
import com.tallano.location.toolkit.utils.DeviceUtils;
import com.tallano.location.toolkit.utils.DynamicLoader;
import com.tallano.location.toolkit.utils.EventDispatcher;
import com.tallano.location.toolkit.utils.PositioningVerifier;

/**
 * 定位类
 */
public final class ServiceDefault implements ILocation {

	private Context context;
	/**
	 * Starts as a default LocationOption and is replaced wholesale by the parcelable carried in
	 * code 7's bundle.
	 */
	private LocationOption options = new LocationOption();

	/**
	 * Set by code 7; cleared by codes 3, 6, 10 and 11.
	 */
	private boolean busy = false;
	private boolean startedDirect = false;

	private ServiceHandler serviceHandler = null;
	private Messenger messenger = null;

	@SuppressWarnings("unused")
	private boolean enabled = false;

	/**
	 * Created in onCreate, filled with access key and device id by code 1 and product and user
	 * agent by code 7, then handed to each tracker through setRequest.
	 */
	private StringFields clientInfo;

	private LocationTracker bluetoothTask;
	private LocationTracker sensorTask;
	private LocationTracker locationTask;

	private PositioningVerifier verifier;

	/**
	 * Taken from code 1's replyTo; codes 4, 5 and 12 relay through it and are dropped while it is
	 * null.
	 */
	private Messenger replyMessenger = null;

	private LocationListener2 controller;
	private ScreenManager screenManager;

	/**
	 * The Messenger wrapping this handler is what onBind returns, so every client message is
	 * handled on service-thread in arrival order.
	 */
	private void initHandler() {
		HandlerThread thread = new HandlerThread("service-thread");
		thread.setUncaughtExceptionHandler(CrashHandler.defaultHandler);
		thread.start();

		serviceHandler = new ServiceHandler(thread.getLooper());
		messenger = new Messenger(serviceHandler);

	}

	final class ServiceHandler extends Handler {

		ServiceHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {

			// Obtained on every message, but only codes 4, 5 and 12 fill and send it.
			Message message = this.obtainMessage();

			Bundle bundle = null;
			// bundle stays null when obj is not a Bundle; applyBundle and applyProduct then leave
			// options and product unchanged.
			if (msg.obj instanceof Bundle) {
				bundle = (Bundle) msg.obj;
			}

			switch (msg.what) {
			case 1:
				setupService();

				replyMessenger = msg.replyTo;
				break;

			case 2:
				// Trackers and screen manager are created lazily, so code 2 also works without a
				// prior code 7.
				if (locationTask == null) {
					createLocationTask();
				}

				if (screenManager == null) {
					initScreenManager();
				}

				// The same timing arguments given to start are registered with the screen manager.
				locationTask.start(250, 0, options);
				screenManager.addModel(locationTask, 250, 0);

				if (options.scanBluetooth) {
					if (bluetoothTask == null) {
						createBluetoothTask();
					}

					bluetoothTask.start(10 * 1000, 0, options);
					screenManager.addModel(bluetoothTask, 10 * 1000, 0);
				}
				break;

			case 3:

				// Ignored unless started directly or in once mode; the early return leaves
				// trackers running and busy set.
				if (!startedDirect && !options.onceLocation)
					return;

				if (locationTask != null) {
					locationTask.stop();
				}

				if (bluetoothTask != null) {
					bluetoothTask.stop();
				}

				busy = false;
				break;

			case 4:
				message.what = 4;
				message.obj = msg.obj;
				try {

					if (replyMessenger != null) {
						replyMessenger.send(message);
					}
				} catch (Exception e) {
				}

				break;

			case 5:
				message.what = 5;
				message.obj = msg.obj;
				try {

					if (replyMessenger != null) {
						replyMessenger.send(message);
					}
				} catch (Exception e) {
				}

				break;

			case 6:
				// Sensor and location trackers are paused rather than stopped, unlike code 10.
				stopTasks();
				busy = false;
				break;

			case 7:
				// A repeated start is dropped, for example two code 7 messages in a row set up the
				// service once.
				if (busy)
					return;

				busy = true;

				// options must be replaced first, since the custom id, controller and trackers all
				// read it.
				applyBundle(bundle);
				applyProduct(bundle);

				String customId = DeviceUtils.validateAndSaveCustomId(context, options.assetId);

				verifier.setClientInfo(clientInfo);

				DynamicLoader.prepare(context);
				DeviceUtils.saveCustomId(context, customId);

				// The controller must exist before the location tracker, because
				// createLocationTask passes it into TimerLocationController.
				createController();
				startMainTasks();
				initScreenManager();

				break;

			case 8:

				if (controller != null) {
					controller.stop();
				}
				break;

			// The sensor tracker repeats with equal timing arguments, which also go to the screen
			// manager; screenManager must already exist from code 1 or 7.
			case 9:

				if (sensorTask == null) {
					createSensorTask();
				}

				if (sensorTask != null) {
					sensorTask.start(20 * 1000, 20 * 1000, options);
					screenManager.addModel(sensorTask, 20 * 1000, 20 * 1000);
				}
				break;

			// Stops all three trackers whatever the start mode, unlike code 3.
			case 10:
				if (sensorTask != null) {
					sensorTask.stop();
				}

				if (locationTask != null) {
					locationTask.stop();
				}

				if (bluetoothTask != null) {
					bluetoothTask.stop();
				}

				busy = false;
				break;

			case 11:

				// Only clears busy, so the next code 7 is processed.
				busy = false;
				break;

			case 12:
				message.what = 12;
				message.obj = msg.obj;
				try {

					if (replyMessenger != null) {
						replyMessenger.send(message);
					}
				} catch (Exception e) {
				}

				break;

			default:
				break;
			}

		} // End Handle Message

	}

	/**
	 * An existing manager is reused and registered again with the current options.
	 */
	private void initScreenManager() {

		if (screenManager == null) {
			screenManager = new ScreenManager();
		}

		screenManager.register(context, options);

	}

	private void applyProduct(Bundle bundle) {

		if (bundle != null) {
			clientInfo.product = bundle.getString("Product");
			// For example, product "WzLocation" gives the user agent "WzLocation/1.3.1".
			clientInfo.userAgent = clientInfo.product + "/" + getVersion();
		}
	}

	private void startMainTasks() {
		// Only builds the trackers; codes 2 and 9 start them.
		createSensorTask();
		createLocationTask();
	}

	private void stopTasks() {

		// The finally block unregisters the screen manager even if stopping a tracker throws;
		// errors from unregister are swallowed.
		try {

			EventDispatcher.getInstance().release();

			// Stop Tasks
			if (sensorTask != null) {
				sensorTask.pause();
			}
			if (locationTask != null) {
				locationTask.pause();
			}
			if (bluetoothTask != null) {
				bluetoothTask.stop();
			}

			if (controller != null) {
				controller.stop();
			}
		} finally {
			try {
				if (screenManager != null)
					screenManager.unregister();
			} catch (Throwable t) {
			}
		}
	}

	private void createController() {
		// Any other product leaves controller as it was.
		if (clientInfo.product.equals("WzProbe")) {
			// 启动WzProbe
			controller = new HttpLocationController(context, options,
					clientInfo);
		} else if (clientInfo.product.equals("WzLocation")) {
			// 启动WzLocation
			controller = new LocationDispatcher(context, options,
					clientInfo);
		}
	}

	private void createVerifier() {
		verifier = new PositioningVerifier(context);
	}

	private void createLocationTask() {
		// A running tracker is stopped and paused before being replaced, so the old instance does
		// not keep working.
		if (locationTask != null && locationTask.isRunning()) {
			locationTask.stop();
			locationTask.pause();
		}

		// Arguments go in the order Wi-Fi flag, then GNSS flag.
		locationTask = new TimerLocationController(context, usesWifi(),
				usesGnss(), controller, startedDirect);
		locationTask.setRequest(clientInfo);

	}

	private void createBluetoothTask() {
		if (bluetoothTask != null && bluetoothTask.isRunning()) {
			bluetoothTask.stop();
			bluetoothTask.pause();
		}

		bluetoothTask = new BluetoothTracker(context, options);
		bluetoothTask.setRequest(clientInfo);
	}

	private void createSensorTask() {
		if (sensorTask != null && sensorTask.isRunning()) {
			sensorTask.stop();
			sensorTask.pause();
		}

		sensorTask = new SensorLocationController(context, options.sensorFrequency);
		sensorTask.setRequest(clientInfo);
	}

	private boolean usesGnss() {
		return options.mode == WzLocationMode.HIGHT_ACCURACY
				|| options.mode == WzLocationMode.DEVICE_SENSORS;
	}

	private boolean usesWifi() {
		// Needs both a HIGHT_ACCURACY or BATTERY_SAVING mode and useGnss; BATTERY_SAVING with
		// useGnss false gives false.
		return (options.mode == WzLocationMode.HIGHT_ACCURACY || options.mode == WzLocationMode.BATTERY_SAVING)
				&& options.useGnss;
	}

	private void setupService() {

		// The shared EventDispatcher receives this handler; stopTasks releases it again.
		EventDispatcher.getInstance().setHandler(serviceHandler);

		initAppInfo();

		createVerifier();

	}

	private void initAppInfo() {

		clientInfo.accessKey = AppKeyHelper.getAccessKey(context);
		clientInfo.deviceId = DeviceUtils.getDeviceId(context);

		// Replaces any existing screen manager with a new, unregistered one.
		screenManager = new ScreenManager();

	}

	private void applyBundle(Bundle bundle) {

		if (bundle != null) {
			// Unmarshalling the LocationOption parcelable needs a class loader that can see it;
			// the one that loaded this class is used.
			bundle.setClassLoader(getClass().getClassLoader());
			startedDirect = bundle.getBoolean("STARTED_DIRECT");
			options = bundle.getParcelable("KEY_OPTION");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public boolean onUnBind(Intent intent) {
		// Returning false means Android will not call onRebind.
		return false;
	}

	@Override
	public void onCreate(Context context) {
		this.context = context;

		initHandler();
		clientInfo = new StringFields();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks Android to recreate the service after it is killed.
		return Service.START_STICKY;

	}

	@Override
	public int getVersionCode() {
		// WzService compares this with a loaded implementation's code, and the loaded one wins at
		// 138 or higher.
		return 138;
	}

	@Override
	public void onDestroy() {
		stopTasks();
		if (bluetoothTask != null) {
			bluetoothTask.pause();
		}
		// Quitting the looper ends service-thread and discards messages still queued.
		serviceHandler.getLooper().quit();
	}

	@Override
	public String getVersion() {
		return "1.3.1";
	}

}
