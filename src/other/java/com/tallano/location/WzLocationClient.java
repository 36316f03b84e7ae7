/*
 * Acts as the client side of a bound-service message protocol. The constructor binds WzService;
 * requests go as Messages through serviceMessenger with clientMessenger as replyTo, and
 * ServiceHandler turns replies into WzLocation results or WzException errors for the listener. A
 * start may first hand the listener a cached result, then queues a task on a shared single-thread
 * executor. That task waits for the binding, sends the options and then the request code.
 * serviceBound, serviceMessenger and lastLocation are written from the connection callback, the
 * executor thread and the handler, and onDestroy unregisters, unbinds and clears queued replies.
 */
package com.tallano.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.control.FastLocator;
import com.tallano.location.toolkit.model.LocationResult2;
import com.tallano.location.toolkit.utils.AppInfoProvider;
import com.tallano.location.toolkit.utils.LocationCache;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>检偶定位客户端类。</p>
 *
 *
 * <p>功能：
 * <li> 通过{@link WzLocationClient#setLocationOption(WzLocationClientOption)}
 *      方法设置想要查询的内容（例如：地址描述是否需要），
 *      若未设置，使用默认配置。
 * <li> 通过{@link WzLocationClient#startLocation(WzLocationListener)}定
 *      位，定位结果会在{@link WzLocationListener#onLocationReceived(WzLocation)}中返回。
 * <li> 通过{@link WzLocationClient#startTrust(WzLocationListener)} 开启信任定位。
 * <li> 通过{@link WzLocationClient#setEventListener(WzEventListener)}
 *      方法设置事件监听器。</li>
 * <li> 通过{@link WzLocationClient#onDestroy()}
 *      结束所有定位。</li>
 */
public final class WzLocationClient {

    /**
     * Bundle keys shared with WzLocation's Bundle constructor and the options bundle. The service
     * must use the same strings.
     */
    final class Constants {
        static final String BUNDLE_LOCATION_LAT = "BUNDLE_LOCATION_LAT";
        static final String BUNDLE_LOCATION_LON = "BUNDLE_LOCATION_LON";
        static final String BUNDLE_LOCATION_ALT = "BUNDLE_LOCATION_ALT";
        static final String BUNDLE_LOCATION_ID = "BUNDLE_LOCATION_ID";
        static final String BUNDLE_LOCATION_BEARING = "BUNDLE_LOCATION_BEARING";
        static final String BUNDLE_LOCATION_ACCURACY = "BUNDLE_LOCATION_ACCURACY";

        static final String BUNDLE_LOCATION_ADDRESS = "BUNDLE_LOCATION_ADDRESS";
        static final String BUNDLE_LOCATION_ADDRESS_DESCRIPTION = "BUNDLE_LOCATION_ADDRESS_DESCRIPTION";
        static final String BUNDLE_LOCATION_COUNTRY = "BUNDLE_LOCATION_COUNTRY";
        static final String BUNDLE_LOCATION_COUNTRY_CODE = "BUNDLE_LOCATION_COUNTRY_CODE";
        static final String BUNDLE_LOCATION_PROVINCE = "BUNDLE_LOCATION_PROVINCE";
        static final String BUNDLE_LOCATION_PROVINCE_CODE = "BUNDLE_LOCATION_PROVINCE_CODE";
        static final String BUNDLE_LOCATION_CITY = "BUNDLE_LOCATION_CITY";
        static final String BUNDLE_LOCATION_CITY_CODE = "BUNDLE_LOCATION_CITY_CODE";
        static final String BUNDLE_LOCATION_DISTRICT = "BUNDLE_LOCATION_DISTRICT";
        static final String BUNDLE_LOCATION_DISTRICT_CODE = "BUNDLE_LOCATION_DISTRICT_CODE";
        static final String BUNDLE_LOCATION_TOWNSHIP = "BUNDLE_LOCATION_TOWNSHIP";
        static final String BUNDLE_LOCATION_STREET = "BUNDLE_LOCATION_STREET";
        static final String BUNDLE_LOCATION_HOUSE_NUMBER = "BUNDLE_LOCATION_HOUSE_NUMBER";
        static final String BUNDLE_LOCATION_ROOM = "BUNDLE_LOCATION_ROOM";
        static final String BUNDLE_LOCATION_FLOOR = "BUNDLE_LOCATION_FLOOR";
        static final String BUNDLE_LOCATION_BUILDING_ID = "BUNDLE_LOCATION_BUILDING_ID";
        static final String BUNDLE_LOCATION_BUILDING_NAME = "BUNDLE_LOCATION_BUILDING_NAME";

        static final String BUNDLE_LOCATION_SCENARIO_ID = "BUNDLE_LOCATION_SCENARIO_ID";
        static final String BUNDLE_LOCATION_SCENARIO_NAME = "BUNDLE_LOCATION_SCENARIO_NAME";
        static final String BUNDLE_LOCATION_SCENARIO_CATEGORY_ID = "BUNDLE_LOCATION_SCENARIO_CATEGORY_ID";
        static final String BUNDLE_LOCATION_SCENARIO_CATEGORY_NAME = "BUNDLE_LOCATION_SCENARIO_CATEGORY_NAME";
        static final String BUNDLE_LOCATION_SCENARIO_TYPE = "BUNDLE_LOCATION_SCENARIO_TYPE";

        static final String BUNDLE_LOCATION_BUSINESS_AREAS = "BUNDLE_LOCATION_BUSINESS_AREAS";

        static final String BUNDLE_LOCATION_LIST_Tags = "BUNDLE_LOCATION_LIST_Tags";

        static final String BUNDLE_LOCATION_NEARBY = "BUNDLE_LOCATION_NEARBY";

        static final String BUNDLE_ERROR = "BUNDLE_ERROR";
        static final String BUNDLE_OPTION_Product = "Product";

        static final String STARTED_DIRECT = "STARTED_DIRECT";
    }


    /**
     * Message.what codes exchanged with the service; both sides must agree on each number.
     */
    final class Transfer { // 用来传递
        static final int MSG_REGISTER_CLIENT = 1;
        static final int MSG_START_LOCATION = 2;
        static final int MSG_STOP_LOCATION = 3;
        static final int MSG_LOCATION_RECEIVED = 4;
        static final int MSG_LOCATION_FAILED = 5;
        static final int MSG_UPDATE_CLIENT_OPTION = 7;
        static final int MSG_UNREGISTER_CLIENT = 6;
        static final int MSG_START_TRUST_LOCATION = 9;
        static final int MSG_STOP_TRUST_LOCATION = 10;
    }


    /**
     * Wraps handler, so the service's replies run in ServiceHandler. It is attached as replyTo on
     * every request.
     */
    private Messenger clientMessenger;

    /**
     * Null until onServiceConnected, and sendMessage drops any message sent while it is null.
     */
    private Messenger serviceMessenger;

    private Context context;

    /**
     * Set true only after MSG_REGISTER_CLIENT has gone out. SendMessageDelay polls it from the
     * executor thread.
     */
    private boolean serviceBound = false;

    /**
     * True for startLocation and false for startTrust. Each SendMessageDelay captures the value
     * when it is created.
     */
    private boolean startedDirect = false;

    /**
     * Static, so every client shares one worker thread and an unbounded queue. One task runs while
     * the others wait their turn, startTrust's two requests among them behind a start still waiting
     * for the binding; none is discarded.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10000,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());


    private WzLocationClientOption locationOption;

    /**
     * Updated by ServiceHandler on each received location. getLastKnownLocation prefers it over
     * the cache.
     */
    private WzLocation lastLocation;

    private ServiceHandler handler;

    private WzLocationListener locationListener;

    private WzEventListener eventListener;

    /**
     * 构造WzLocationClient类
     *
     * <p>用来进行检偶坐标定位，
     * 从而可以反馈用户的详细位置信息，包括建筑ID，建筑名称，建筑所在楼层。
     * <p>
     * 需要通过 {@link WzLocationClient#setLocationOption(WzLocationClientOption)} 来指定定位内容。
     * <p>
     * 需要通过 {@link WzLocationClient#startLocation(WzLocationListener)} 或
     * {@link WzLocationClient#startTrust(WzLocationListener)} 开始定位。
     *
     * @param context 上下文
     */
    public WzLocationClient(Context context) {

        // The no-argument Handler binds to the constructing thread's Looper, so replies are
        // delivered on that thread. It sits outside the try, so a thread without a Looper throws
        // here.
        handler = new ServiceHandler(this);

        clientMessenger = new Messenger(handler);

        // With a null context nothing is bound and context stays null, so every later start
        // reports error 1005 through checkContext.
        if (context == null)
            return;

        try {
            Intent intent = new Intent(context, WzService.class);

            // Binding is asynchronous. serviceMessenger and serviceBound are set later in
            // serviceConnection, and until then queued tasks wait in SendMessageDelay.
            context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            FastLocator fastLocator = new FastLocator(context);

            fastLocator.locate(context);


            // context is stored only when binding and FastLocator both succeed. If either throws,
            // it stays null and starts fail with 1005.
            this.context = context;



        } catch (Throwable ignored) {

        }


    }

    /**
     * 构造WzLocationClient类
     *
     * @param context        上下文
     * @param locationOption 指定客户端{@link WzLocationClientOption}
     */
    public WzLocationClient(Context context, WzLocationClientOption locationOption) {

        this(context);

        // A null option leaves locationOption unset. buildOptionsBundle creates a default when
        // options are sent, while the cache step in startWithListener ends in its catch.
        if (locationOption != null)
            this.locationOption = locationOption;

    }

    /**
     * 开启信任定位。
     * <p>定位结果会在{@link WzLocationClient#setLocationListener(WzLocationListener)}
     * 设置的监听器中返回。</p>
     */
    public void startTrust() {
        // startedDirect false marks trust mode. startWithListener queues a start-location task
        // first, then the trust task is queued. Both fit behind one earlier task that is still
        // waiting for the binding.
        try {
            startedDirect = false;
            startWithListener(locationListener);
            sendTrustRequest();
        } catch (Throwable e) {
        }

    }

    /**
     * 开启信任定位，与{@link WzLocationClient#startTrust()}相同，
     * 并注册定位回调监听器。
     *
     * @param trustLocationListener 定位监听回调{@link WzLocationListener}
     */
    public void startTrust(WzLocationListener trustLocationListener) {
        try {
            startedDirect = false;
            startWithListener(trustLocationListener);
            sendTrustRequest();
        } catch (Throwable e) {
        }
    }

    /**
     * 设置触发事件监听器。
     *
     * @param eventListener 触发事件监听器
     */
    public void setEventListener(WzEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * <p>开始单次定位请求，所获取内容为locationOption中指定内容。
     * </p>
     */
    public void startLocation() {
        try {
            startedDirect = true;
            startWithListener(locationListener);

        } catch (Throwable e) {
        }

    }

    /**
     * <p>开始单次定位请求，所获取内容为locationOption中指定内容。
     * </p>
     *
     * @param locationListener 用来监听请求结果，请求结果可通过
     *                         {@link WzLocationListener#onLocationReceived(WzLocation)}回调获取。
     */
    public void startLocation(WzLocationListener locationListener) {

        try {
            startedDirect = true;

            startWithListener(locationListener);

        } catch (Throwable e) {

        }

    }

    /**
     * 关闭信任定位。
     */
    public void stopTrust() {
        // Sent at once rather than queued. It is dropped if the service is not yet connected, and
        // it can reach the service before start tasks still waiting in the executor.
        sendMessage(Transfer.MSG_STOP_TRUST_LOCATION, clientMessenger, null);
    }

    /**
     * 设置定位结果监听器，当发送startLocation，startTrust 请求后结果会在此对象中返回。
     *
     * @param locationListener 定位监听回调
     */
    public void setLocationListener(WzLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * <p>设置客户端定位内容配置（如地址信息是否需要）。
     * </p>
     *
     * @param locationOption 待设置的locationOption
     */
    public void setLocationOption(WzLocationClientOption locationOption) {
        this.locationOption = locationOption;
    }

    /**
     * <p>停止定位。
     * </p>
     */
    public void stopLocation() {
        try {
            // Like stopTrust, this bypasses the executor, so its order relative to pending start
            // tasks is not kept.
            sendMessage(Transfer.MSG_STOP_LOCATION, clientMessenger, null); //stop
        } catch (Throwable e) {
        }

    }

    /**
     * Replaces the stored listener, even with null. With fast location on and position, scenario
     * or address requested, it synchronously delivers the cached result, or the fallback cache
     * when there is none. The listener can therefore fire twice: first with cached data, then with
     * the service's result.
     */
    private void startWithListener(WzLocationListener listener) {
        locationListener = listener;
        try {
            //fast location
            if (locationListener != null) {
                if (locationOption.isFastLocation())
                    if (locationOption.isNeedPosition() || locationOption.isNeedScenario() || locationOption.isNeedAddress()) {
                        LocationResult2 cache = LocationCache.readLocation(context);

                        if (cache == null) {
                            LocationResult2 fallbackCache = LocationCache.readFallback(context);
                            if (fallbackCache != null)
                                locationListener.onLocationReceived(new WzLocation(fallbackCache));
                        } else {
                            locationListener.onLocationReceived(new WzLocation(cache));
                        }
                    }
            }

        } catch (Throwable t) {
        }
        // Queued even when the cache step threw.
        sendDelayed(Transfer.MSG_START_LOCATION);
    }

    private void sendTrustRequest() {
        sendDelayed(Transfer.MSG_START_TRUST_LOCATION);
    }

    private final class SendMessageDelay implements Runnable {


        private int what;

        // taken on the caller's thread when the request is queued
        private final boolean direct = startedDirect;

        SendMessageDelay(int messageWhat) {
            what = messageWhat;
        }

        @Override
        public void run() {
            // wait up to 10 seconds for the service to be bound
            int count = 20;
            // Polls every 500 ms, at most 20 times. After that it sends anyway, and sendMessage
            // silently drops messages while serviceMessenger is still null.
            while (!serviceBound && count > 0) {
                try {
                    count--;
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }

            // Options are sent before the request code, with the startedDirect value taken when
            // start was called.
            sendMessage(Transfer.MSG_UPDATE_CLIENT_OPTION, clientMessenger, buildOptionsBundle(direct));
            sendMessage(what, clientMessenger, null);
        }
    }

    /**
     * With no stored context, reports 1005 to the current listener (if any) and stops the request.
     */
    private boolean checkContext() {
        if (context == null) {
            if (locationListener != null)
                locationListener.onLocationError(new WzException(1005));

            return false;
        }
        return true;
    }

    private void sendDelayed(int what) {

        if (!checkContext())
            return;

        // A missing app key stops the request with only a log entry; the listener gets no
        // callback.
        String appkey = AppInfoProvider.getAppKey(context);
        if (TextUtils.isEmpty(appkey)) {
            Log.e("WzLocationClient", "ERROR: 请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            return;
        }

        executor.execute(new SendMessageDelay(what));

    }


    /**
     * Runs on the executor thread. Asking for any of address, tag, position or scenario marks the
     * product "WzLocation". Asking for none marks it "WzProbe" and sets HIGHT_ACCURACY mode after
     * toBundle has run, so the mode change reaches the service only with the next request.
     */
    private Bundle buildOptionsBundle(boolean direct) {
        if (locationOption == null)
            locationOption = new WzLocationClientOption();

        Bundle bundle = locationOption.toBundle();

        bundle.putBoolean(Constants.STARTED_DIRECT, direct);

        if (locationOption.isNeedAddress() || locationOption.isNeedTag() || locationOption.isNeedPosition()
                || locationOption.isNeedScenario()) {

            bundle.putString(Constants.BUNDLE_OPTION_Product, "WzLocation");

        } else {
            bundle.putString(Constants.BUNDLE_OPTION_Product, "WzProbe");

            locationOption.setLocationMode(WzLocationMode.HIGHT_ACCURACY);

        }

        return bundle;
    }

    /**
     * <p>结束整个定位服务。
     * </p>
     */
    public void onDestroy() {

        try {
            // Unregister is sent while serviceMessenger is still set.
            // removeCallbacksAndMessages(null) drops replies already queued on handler, so no
            // listener call follows from them.
            sendMessage(Transfer.MSG_UNREGISTER_CLIENT, clientMessenger, null);

            if (serviceConnection != null && context != null) {
                try {
                    context.getApplicationContext().unbindService(serviceConnection);
                } catch (Throwable t) {

                }
                serviceBound = false;

            }

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

        } catch (Throwable e) {
        }
    }

    /**
     * <p>获取最近一次收到的定位结果；若没有，返回缓存的定位结果。
     * </p>
     */
    public WzLocation getLastKnownLocation() {
        //cache
        LocationResult2 cached = null;
        // The cache is read even when lastLocation exists. Preference goes lastLocation, then the
        // cache, then an empty WzLocation with provider "WZ", so the result is never null.
        try {
            cached = LocationCache.readLocation(context);
        } catch (Throwable t) {

        }

        if (lastLocation != null)
            return lastLocation;

        if (cached != null)
            return new WzLocation(cached);

        return new WzLocation();

    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {


        // MSG_REGISTER_CLIENT is sent before serviceBound turns true. A waiting SendMessageDelay
        // therefore sees the binding only after registration has been sent.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            serviceMessenger = new Messenger(service);

            sendMessage(Transfer.MSG_REGISTER_CLIENT, clientMessenger, null);

            serviceBound = true;

        }

        public void onServiceDisconnected(ComponentName className) {
            // serviceMessenger is kept after a disconnect, so sendMessage keeps using it and
            // swallows any send failure.
            serviceBound = false;
        }
    };

    /**
     * A payload goes in msg.obj, the same place ServiceHandler expects one on replies; without a
     * bundle, obj stays null.
     */
    private void sendMessage(int what, Messenger client, Bundle bundle) {
        Message msgRequest = Message.obtain();
        msgRequest.what = what;
        msgRequest.replyTo = client;
        if (bundle != null) {
            msgRequest.obj = bundle;
        }
        try {
            if (serviceMessenger != null)
                serviceMessenger.send(msgRequest);

        } catch (Throwable e) {
        }
    }

    /**
     * Holds the client through a WeakReference, so queued messages do not keep it reachable. Once
     * it is collected, replies are ignored.
     */
    private static final class ServiceHandler extends Handler {

        WeakReference<WzLocationClient> client;

        ServiceHandler(WzLocationClient locationClient) {
            client = new WeakReference<WzLocationClient>(locationClient);
        }

        public void handleMessage(Message msg) {

            if (client == null)
                return;

            if (client.get() == null)
                return;

            // Replies without a Bundle payload, and replies that arrive while no listener is set,
            // are dropped, not buffered.
            if (!(msg.obj instanceof Bundle))
                return;

            final Bundle bundle = (Bundle) msg.obj;

            if (client.get().locationListener == null)
                return;


            switch (msg.what) {

                case Transfer.MSG_LOCATION_FAILED:

                    int status = bundle.getInt(Constants.BUNDLE_ERROR);
                    // Status 404 is reported as 1010 rather than with the 404 text. Any other
                    // status, such as 1009, goes to WzException unchanged, so an unlisted code
                    // becomes "UnknownError".
                    if (status == 404) {
                        client.get().locationListener.onLocationError(new WzException(1010));
                    } else {
                        client.get().locationListener.onLocationError(new WzException(status));
                    }

                    break;


                case Transfer.MSG_LOCATION_RECEIVED:

                    WzLocation location = new WzLocation(bundle);

                    // lastLocation is updated before the listener runs, so getLastKnownLocation
                    // called inside the callback already returns this location.
                    client.get().lastLocation = location;
                    client.get().locationListener.onLocationReceived(location);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * <p>获取sdk当前版本。
     * </p>
     */
    public static String getVersion() {
        return "1.3.1";
    }

}
