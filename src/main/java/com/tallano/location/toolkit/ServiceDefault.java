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
	private LocationOption options = new LocationOption();

	private boolean busy = false;
	private boolean startedDirect = false;

	private ServiceHandler serviceHandler = null;
	private Messenger messenger = null;

	@SuppressWarnings("unused")
	private boolean enabled = false;

	private StringFields locationInfo;

	private LocationTracker scanTask;
	private LocationTracker passiveTask;
	private LocationTracker serverTask;

	private PositioningVerifier reporter;

	private Messenger replyMessenger = null;

	private LocationListener2 controller;
	private ScreenManager screenManager;

	private void initHandler() {
		HandlerThread thread = new HandlerThread("service-thread");
		thread.setUncaughtExceptionHandler(CrashHandler.defaultHandler);
		thread.start();

		serviceHandler = new ServiceHandler(thread.getLooper());
		messenger = new Messenger(serviceHandler);

	}

	final class ServiceHandler extends Handler {

		ServiceHandler(Looper lopper) {
			super(lopper);
		}
		
		@Override
		public void handleMessage(Message msg) {

			Message message = this.obtainMessage();

			Bundle bundle = null;
			if (msg.obj instanceof Bundle) {
				bundle = (Bundle) msg.obj;
			}

			int what = msg.what;

			switch (what) {
			case 1:
				setupService();

				replyMessenger = msg.replyTo;
				break;

			case 2:
				if (serverTask == null) {
					createServerTask();
				}

				if (screenManager == null) {
					initScreenManager();
				}

				serverTask.start(250, 0, options);
				screenManager.addModel(serverTask, 250, 0);

				if (options.scanBluetooth) {
					if (scanTask == null) {
						createScanTask();
					}

					scanTask.start(10 * 1000, 0, options);
					screenManager.addModel(scanTask, 10 * 1000, 0);
				}
				break;

			case 3:

				if (!startedDirect && !options.onceLocation)
					return;

				if (serverTask != null) {
					serverTask.stop();
				}

				if (scanTask != null) {
					scanTask.stop();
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
				stopTasks();
				busy = false;
				break;

			case 7:
				if (busy)
					return;

				busy = true;

				applyBundle(bundle);
				applyProduct(bundle);

				String badCache = DeviceUtils.validateAndSaveCustomId(context, options.assetId);

				reporter.setClientInfo(locationInfo);

				DynamicLoader.prepare(context);
				DeviceUtils.saveCustomId(context, badCache);

				createController();
				startMainTasks();
				initScreenManager();

				break;

			case 8:

				if (controller != null) {
					controller.stop();
				}
				break;

			case 9:

				if (passiveTask == null) {
					createPassiveTask();
				}

				if (passiveTask != null) {
					passiveTask.start(20 * 1000, 20 * 1000, options);
					screenManager.addModel(passiveTask, 20 * 1000, 20 * 1000);
				}
				break;

			case 10:
				if (passiveTask != null) {
					passiveTask.stop();
				}

				if (serverTask != null) {
					serverTask.stop();
				}

				if (scanTask != null) {
					scanTask.stop();
				}

				busy = false;
				break;

			case 11:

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

	private void initScreenManager() {

		if (screenManager == null) {
			screenManager = new ScreenManager();
		}

		screenManager.register(context, options);

	}

	private void applyProduct(Bundle bundle) {

		if (bundle != null) {
			locationInfo.product = bundle.getString("Product");
			locationInfo.userAgent = locationInfo.product + "/" + getVersion();
		}
	}

	private void startMainTasks() {
		createPassiveTask();
		createServerTask();
	}

	private void stopTasks() {

		try {

			EventDispatcher.getInstance().release();

			// Stop Tasks
			if (passiveTask != null) {
				passiveTask.pause();
			}
			if (serverTask != null) {
				serverTask.pause();
			}
			if (scanTask != null) {
				scanTask.stop();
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
		if (locationInfo.product.equals("WzProbe")) {
			// 启动WzProbe
			controller = new HttpLocationController(context, options,
					locationInfo);
		} else if (locationInfo.product.equals("WzLocation")) {
			// 启动WzLocation
			controller = new LocationDispatcher(context, options,
					locationInfo);
		}
	}

	private void createReporter() {
		reporter = new PositioningVerifier(context);
	}

	private void createServerTask() {
		if (serverTask != null && serverTask.isRunning()) {
			serverTask.stop();
			serverTask.pause();
		}

		serverTask = new TimerLocationController(context, needsNetwork(),
				usesSensors(), controller, startedDirect);
		serverTask.setRequest(locationInfo);

	}

	private void createScanTask() {
		if (scanTask != null && scanTask.isRunning()) {
			scanTask.stop();
			scanTask.pause();
		}

		scanTask = new BluetoothTracker(context, options);
		scanTask.setRequest(locationInfo);
	}

	private void createPassiveTask() {
		if (passiveTask != null && passiveTask.isRunning()) {
			passiveTask.stop();
			passiveTask.pause();
		}

		passiveTask = new SensorLocationController(context, options.sensorFrequency);
		passiveTask.setRequest(locationInfo);
	}

	private boolean usesSensors() {
		return options.mode == WzLocationMode.HIGHT_ACCURACY
				|| options.mode == WzLocationMode.DEVICE_SENSORS;
	}

	private boolean needsNetwork() {
		return (options.mode == WzLocationMode.HIGHT_ACCURACY || options.mode == WzLocationMode.BATTERY_SAVING)
				&& options.useGnss;
	}

	private void setupService() {

		EventDispatcher.getInstance().setHandler(serviceHandler);

		initAppInfo();

		createReporter();

	}

	private void initAppInfo() {

		locationInfo.accessKey = AppKeyHelper.getAccessKey(context);
		locationInfo.deviceId = DeviceUtils.getDeviceId(context);

		screenManager = new ScreenManager();

	}

	private void applyBundle(Bundle bundle) {

		if (bundle != null) {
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
	public boolean onUnBind(Intent arg0) {
		return false;
	}

	@Override
	public void onCreate(Context context) {
		this.context = context;

		initHandler();
		locationInfo = new StringFields();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return Service.START_STICKY;

	}

	@Override
	public int getVersionCode() {
		return 138;
	}

	@Override
	public void onDestroy() {
		stopTasks();
		if (scanTask != null) {
			scanTask.pause();
		}
		serviceHandler.getLooper().quit();
	}

	@Override
	public String getVersion() {
		return "1.3.1";
	}

}
