/*
 * register stores the option and context and listens for screen on and off broadcasts. addModel
 * records each tracker with the period and delay used to restart it. On screen-off every tracker
 * is stopped and marked active if it was running. On screen-on only active trackers are started
 * again, with their saved period, delay and the registered option.
 */
package com.tallano.location.toolkit.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallano.location.toolkit.model.LocationOption;

import java.util.HashSet;

/**
 * Listen to screen on/off event, stop the running trackers when the screen turns off
 * and start them again when the screen turns on.
 *
 */
@SuppressWarnings("ALL")
public class ScreenManager {
    private Context context;

    /**
     * active remembers whether the tracker was running at the last screen-off. The class keeps
     * identity equality, so each addModel call adds a separate model, even for the same tracker.
     */
    static class ScreenModel {
        boolean active = false;
        LocationTracker tracker;
        int period = 0;
        int delay = 0 ;
    }

    private LocationOption option;

    private HashSet<ScreenModel> models = new HashSet<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction() == null) {
                return;
            }
            if (option == null) {
                return;
            }
            // When background running is allowed, screen events are ignored and trackers keep
            // their current state.
            if (option.allowRunBackground) {
                return;
            }
            if (models == null) {
                return;
            }
            if (models.size() == 0) {
                return;
            }

            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    for (ScreenModel model : models) {
                        if (model.active == false) {
                            continue;
                        }
                        if (model.tracker == null) {
                            continue;
                        }
                        // active is not cleared here, so a second screen-on without a screen-off
                        // in between calls start again. TimedLocationTracker.start cancels the
                        // earlier timer first.
                        model.tracker.start(model.period, model.delay, option);
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    for (ScreenModel model : models) {
                        // Reset before each check, so a tracker that is not running at this
                        // screen-off is not restarted at the next screen-on.
                        model.active = false;
                        if (model.tracker == null) {
                            continue;
                        }
                        if (model.tracker.isRunning()) {
                            model.active = true;
                        }
                        model.tracker.stop();
                    }
                    break;
            }
        }
    };

    /**
     * Register screen listener for context
     */
    public void register(Context context, LocationOption option) {
        this.option = option;
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // With a null context the option is still stored, but no broadcasts arrive.
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Add model listener
     */
    public void addModel(LocationTracker tracker, int period, int delay) {
        ScreenModel model = new ScreenModel();
        model.active = false;
        model.tracker = tracker;
        model.period = period;
        model.delay = delay;
        models.add(model);
    }

    /**
     * Unregister screen listener from context.
     */
    public void unregister() {
        // Failures such as a second unregister or a null context are swallowed.
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable ignored) {
        }
    }
}
