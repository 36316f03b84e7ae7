/*
 * Singleton that packs SDK results into Android Messages and posts them to one Handler set by
 * setHandler. Each kind uses its own what code: sendCode uses 5 with the int in a Bundle,
 * sendLocation uses 4, sendEvent uses 12, and sendWhat passes the caller's code with no payload.
 * With no handler set, or after release, messages are dropped silently.
 */
package com.tallano.location.toolkit.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tallano.location.WzLocation;
import com.tallano.location.WzService;
import com.tallano.location.toolkit.model.EventBatch;

public class EventDispatcher {
    private static final EventDispatcher instance;

    static {
        instance = new EventDispatcher();
    }

    /**
     * Single target shared by all senders. setHandler replaces it, and release clears it.
     */
    private Handler handler;

    public static EventDispatcher getInstance() {
        return instance;
    }


    private EventDispatcher() {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendCode(int code) {
        Message msg = Message.obtain();
        Bundle cb = new Bundle();
        msg.what = 5;
        cb.putInt("com.tallano.location.appkey", code);
        msg.obj = cb;
        dispatch(msg);
    }

    public void sendWhat(int what){
        Message msg = Message.obtain();
        msg.what = what;
        dispatch(msg);
    }

    public void sendLocation(WzLocation location) {
        Message msg = Message.obtain();
        Bundle lb = new Bundle();
        msg.what = 4;
        // The key is whatever WzService.getVersion() returns, so the receiver must read the
        // location under that same key.
        lb.putParcelable(WzService.getVersion(), location);
        msg.obj = lb;
        dispatch(msg);
    }

    public void sendEvent(EventBatch eventBatch) {
        Message msg = Message.obtain();
        Bundle eb = new Bundle();
        msg.what = 12;
        eb.putParcelable("PARCEL_KEY_EVENT", eventBatch);
        msg.obj = eb;
        dispatch(msg);
    }

    private void dispatch(Message msg) {
        if (this.handler != null) {
            try {
                // Messages are queued for the handler's looper thread. Exceptions from sendMessage
                // are swallowed.
                this.handler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    public void removeCallbacks() {
        if (this.handler != null)
            try {
                // A null token removes every pending message and callback on this handler,
                // including ones posted to it by other code.
                this.handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
    }

    public void release() {
        // The queue is cleared before the reference is dropped, so messages still pending are not
        // delivered afterward.
        removeCallbacks();
        this.handler = null;
    }
}
