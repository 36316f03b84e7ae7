/*
 * Client side of a bound-service location API. The constructor binds WzService and sets up a
 * Messenger pair; public start, stop, sync and destroy calls become integer message codes sent to
 * the service. Replies come back to ServiceHandler, which turns codes 4, 5 and 12 into listener
 * callbacks. Start requests pass through one shared worker thread that waits for the binding, then
 * sends the current option bundle (code 7) followed by the request code. Stop, sync and destroy
 * messages are sent at once from the calling thread.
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
import com.tallano.location.toolkit.model.EventBatch;
import com.tallano.location.toolkit.model.LocationEvent;
import com.tallano.location.toolkit.utils.AppKeyHelper;
import com.tallano.location.toolkit.utils.LocationCache;
import com.tallano.location.toolkit.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 入口主类
 */

public final class WzLocationClient {

    private Context context;
    /**
     * Set true only after registration message 1 has gone out in onServiceConnected. The worker
     * polls it; it returns to false on disconnect or in onDestroy.
     */
    private boolean serviceBound = false;

    /**
     * Null until the first connection, and while null sendMessage drops every message. A
     * disconnect does not clear it.
     */
    private Messenger serviceMessenger;
    private Messenger clientMessenger;
    private WzLocationListener locationListener;
    private WzEventListener eventListener;
    private WzLocationClientOption option;
    /**
     * Written by each start call and copied into each SendMessageDelay when the task is created.
     * It reaches the service as STARTED_DIRECT: true from startLocation, false from startTrust.
     */
    private boolean startDirect = false;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * client. So a client must be created on a thread with a Looper, and every reply callback runs
     * on that thread.
     */
    private ServiceHandler serviceHandler = new ServiceHandler(this);
    /**
     * Holds the location from the latest code 4 reply and may hold null. getLastKnownLocation
     * prefers it over the cache.
     */
    private WzLocation lastLocation;

    /**
     * Shared by every client instance. There is one worker and an unbounded queue, so every start
     * request (both of startTrust, those of other clients) waits its turn while the worker waits for
     * binding; none is dropped.
     */
    private final static ThreadPoolExecutor sendExecutor = new ThreadPoolExecutor(
            1, 1,
            10 * 1000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.DiscardPolicy());


    private static final class ServiceHandler extends Handler {

        WeakReference<WzLocationClient> client;

        ServiceHandler(WzLocationClient client) {
            this.client = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (!(msg.obj instanceof Bundle)) {
                return;
            }
            if (client == null) {
                return;
            }
            if (client.get() == null) {
                return;
            }
            final Bundle bundle = (Bundle) msg.obj;
            if (bundle == null) {
                return;
            }
            // Sets this library's class loader on the bundle so that WzLocation and EventBatch
            // parcelables can be read back out of it.
            bundle.setClassLoader(this.getClass().getClassLoader());
            switch (msg.what) {
                case 5:
                    if (client.get().locationListener != null) {
                        // The error code arrives under the "com.tallano.location.appkey" key. If that
                        // key is missing, the unboxing cast throws NullPointerException.
                        int errorType = (int) bundle.get("com.tallano.location.appkey");
                        // Reply 404 is reported as WzException(1010). Any other code passes
                        // through, so 2001 keeps its own text and an unlisted code gets
                        // "UnknownError".
                        if (errorType == 404) {
                            client.get().locationListener.onLocationError(new WzException(1010));
                        } else {
                            client.get().locationListener.onLocationError(new WzException(errorType));
                        }

                    }
                    break;
                case 4:
                    if (client.get().locationListener != null) {
                        // The location is read under the key returned by WzService.getVersion().
                        // If it is missing, the listener gets an empty WzLocation.
                        final WzLocation location = bundle.getParcelable(WzService.getVersion());
                        // Stored even when null, and only while a location listener is set,
                        // because the whole case is skipped without one.
                        client.get().lastLocation = location;
                        client.get().locationListener.onLocationReceived(location == null ? new WzLocation() : location);
                    }
                    break;
                case 12:
                    if (client.get().eventListener != null) {
                        EventBatch eventBatch = bundle.getParcelable("PARCEL_KEY_EVENT");
                        if (eventBatch != null) {
                            List<WzEvent> wzEvents = new ArrayList<WzEvent>();
                            for (LocationEvent event : eventBatch.events) {
                                wzEvents.add(new WzEvent(event));
                            }
                            client.get().eventListener.onEventReceived(wzEvents);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            serviceMessenger = new Messenger(service);
            // Registration 1 goes out before serviceBound turns true. The worker waits for that
            // flag, so queued start requests always follow the registration.
            sendMessage(1, clientMessenger, null);
            WzLocationClient.this.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is reset; later sends still go to the old serviceMessenger.
            WzLocationClient.this.serviceBound = false;
        }
    };

    public WzLocationClient(Context context) {
        // Created before the null check so later sends always carry a reply messenger. With a null
        // context, or if binding throws, context stays null and every start request reports error
        // 1005. A fast location failure leaves the bound client working.
        clientMessenger = new Messenger(serviceHandler);
        if (context == null) {
            return;
        }
        try {
            final Intent intent = new Intent(context, WzService.class);
            context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            this.context = context;

            FastLocator fastLocator = new FastLocator(context);
            fastLocator.fastLocation(context);
        } catch (Throwable th) {
        }
    }

    public WzLocationClient(Context context, WzLocationClientOption option) {
        this(context);
        if (option != null) {
            this.option = option;
        }
    }


    /**
     * 开始信任定位
     */
    public void startTrust() {
        try {
            startDirect = false;
            // Queues start (2) and then trust (9) as two tasks, each with its own option message
            // first. The service therefore receives 7, 2, 7, 9, all with STARTED_DIRECT false.
            startWithListener(locationListener);
            requestTrustLocation();
        } catch (Throwable th) {
        }
    }

    /**
     * 开始信任定位
     */
    public void startTrust(WzLocationListener listener) {
        try {
            startDirect = false;
            startWithListener(listener);
            requestTrustLocation();
        } catch (Throwable th) {
        }
    }


    /**
     * 设置事件监听器
     */
    public void setEventListener(WzEventListener listener) {
        eventListener = listener;
    }


    /**
     * 开始定位
     */
    public void startLocation() {
        try {
            // Set before startWithListener because the queued task copies the flag when it is
            // created, not when it runs.
            startDirect = true;
            startWithListener(locationListener);
        } catch (Throwable th) {
        }
    }

    /**
     * 开始定位
     */
    public void startLocation(WzLocationListener listener) {
        try {
            startDirect = true;
            startWithListener(listener);
        } catch (Throwable th) {
        }
    }


    /**
     * 停止信任定位
     */
    public void stopTrust() {
        // Sent directly rather than through the worker. Before binding it is dropped, and it can
        // reach the service ahead of start requests still waiting in the queue.
        sendMessage(10, clientMessenger, null);
    }

    /**
     * 设置定位回调监听
     *
     * @param listener
     */
    public void setLocationListener(WzLocationListener listener) {
        locationListener = listener;
    }


    /**
     * 设置定位参数
     *
     * @param option {@link WzLocationClientOption 定位参数类}
     */
    public void setLocationOption(WzLocationClientOption option) {
        this.option = option;
    }


    /**
     * 设置定位监听和开始定位请求
     *
     * @param listener
     */
    private void startWithListener(WzLocationListener listener) {
        // Replaces the listener; startLocation() and startTrust() without an argument pass the one
        // set through setLocationListener.
        locationListener = listener;
        try {
            // A cached location is handed over only with a listener, fastLocation on and one of
            // position, scenario or address requested. The default option requests none of these.
            // A null option throws here; the catch skips the cache, but the request is still
            // queued.
            if (locationListener != null
                    && option.isFastLocation()
                    && (option.isNeedPosition() || option.isNeedScenario() || option.isNeedAddress())) {
                // Prefers the saved location, falls back to the fast one, and delivers nothing if
                // both are missing. Delivery is synchronous, on the caller's thread, before the
                // service is asked.
                WzLocation location = LocationCache.loadLocation(context);
                if (location == null) {
                    WzLocation fastLoc = LocationCache.loadFastLocation(context);
                    if(fastLoc != null) {
                        locationListener.onLocationReceived(fastLoc);
                    }
                } else {
                    locationListener.onLocationReceived(location);
                }
            }
        }catch (Throwable e){
        }
        enqueueMessage(2);
    }

    private void requestTrustLocation(){
        enqueueMessage(9);
    }

    private boolean checkContext() {
        if (context == null) {
            if (locationListener != null) {
                locationListener.onLocationError(new WzException(1005));
            }
            return false;
        }
        return true;
    }

    /**
     * 消息入列
     *
     * @param what 消息类型
     */
    private void enqueueMessage(final int what) {
        if (!checkContext()) {
            return;
        }
        // A missing appkey only logs: no error reaches the listener. The context check runs first,
        // so a null context still reports 1005.
        if(TextUtils.isEmpty(AppKeyHelper.getAppKey(context))){
            Log.e("WzLocationClient", "ERROR: 请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            return;
        }
        sendExecutor.execute(new SendMessageDelay(what));
    }


    private final class SendMessageDelay implements Runnable {
        private int what = -1;
        // taken on the caller's thread when the request is queued, not when the worker runs it
        private final boolean direct = startDirect;

        SendMessageDelay(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            // 最多等待10秒服务绑定
            int waitTime = 20;
            // Waits at most 20 × 500 ms = 10 s, and an interrupt ends a sleep early but still uses
            // one try. After the wait, both sends go ahead whether or not the service is bound.
            while (!serviceBound && waitTime > 0) {
                waitTime--;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            // 发送定位参数
            sendMessage(7, clientMessenger, buildOptionBundle(direct));
            // 发送请求消息
            sendMessage(what, clientMessenger, null);
        }
    }

    /**
     * 构建option消息包
     *
     * @return 参数包
     */
    private Bundle buildOptionBundle(boolean direct) {
        final Bundle bundle = new Bundle();
        // The default option created here stays on the client and is reused by later requests.
        if (option == null) {
            option = new WzLocationClientOption();
        }
        bundle.putBoolean("STARTED_DIRECT", direct);
        // For example, the default option requests none of address, tag, position or scenario, so
        // it is sent as "WzProbe".
        if (option.isNeedAddress() || option.isNeedTag()
                || option.isNeedPosition() || option.isNeedScenario()) {
            bundle.putString("Product", "WzLocation");
        } else {
            bundle.putString("Product", "WzProbe");
            // This writes into the caller's own option object, so the mode stays changed after the
            // request.
            option.setLocationMode(WzLocationMode.HIGHT_ACCURACY);
        }
        bundle.putParcelable("KEY_OPTION", option.getOption());
        return bundle;
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        try {
            // Sent at once, like sync and destroy, so stopAndSyncLocation delivers 3 before 8.
            sendMessage(3, clientMessenger, null);
        } catch (Throwable th) {
        }
    }

    /**
     * 停止定位并同步
     */
    public void stopAndSyncLocation() {
        stopLocation();
        syncLocation();
    }

    /**
     * 同步缓存
     */
    public void syncLocation() {
        try {
            sendMessage(8, clientMessenger, null);
        } catch (Throwable th) {
        }
    }

    /**
     * 用于关闭定位服务
     */
    public void onDestroy() {
        try {
            // Sends 6 before unbinding so the service still receives it. The binding made in the
            // constructor is released even before it connected or after it disconnected. Removing
            // pending handler messages stops callbacks arriving after destroy.
            sendMessage(6, clientMessenger, null);
            if (serviceConnection != null && context != null) {
                try {
                    context.getApplicationContext().unbindService(serviceConnection);
                } catch (Throwable e) {
                }
                WzLocationClient.this.serviceBound = false;
            }
            if (serviceHandler != null) {
                serviceHandler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable th) {
        }
    }

    public WzLocation getLastKnownLocation() {
        try {
            WzLocation loc = LocationCache.loadLocation(context);
            // Never returns null: it tries lastLocation first, then the cache, then an empty
            // WzLocation. If the cache throws, the cache step is skipped.
            return lastLocation == null ? (loc== null ? new WzLocation() : loc):lastLocation;
        }catch (Throwable e){
            return lastLocation == null ? new WzLocation() : lastLocation;
        }
    }

    /**
     * 发送消息的方法
     *
     * @param type      消息种类
     * @param replyTo   返回
     * @param data      数据
     */
    private void sendMessage(int type, Messenger replyTo, Bundle data) {
        Logger.logLong("CC_SERVICE","sendMessage: " + type);
        final Message msg = Message.obtain();
        msg.what = type;
        msg.replyTo = replyTo;
        if (data != null) {
            msg.obj = data;
        }
        try {
            // With no messenger the message is dropped, and send failures are swallowed, so
            // callers get no signal either way.
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (Throwable rex) {
        }
    }

    public static String getVersion(){
        return "1.2.6-ALPHA.15";
    }
}
