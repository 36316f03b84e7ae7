/*
 * Base for trackers that do their work on a java.util.Timer. start schedules a task that calls the
 * subclass's tick and then upload, every period milliseconds after the initial delay. stop cancels
 * the timer. Subclasses set the public running field, and isRunning only reports it.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.utils.CrashHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Tracker that runs its work periodically on a timer
 */
public abstract class TimedLocationTracker implements LocationTracker {

    protected StringFields request;

    @Override
    public void setRequest(StringFields request) {
        this.request = request;
    }


    public boolean running = false;

    /**
     * Repeat/periodical timer task
     */
    protected Timer timer;

    protected LocationOption option;

    /**
     * Called on every timer tick before uploading
     */
    public abstract void tick();

    @Override
    public void start(final int period, int delay, final LocationOption option) {
        // A cancelled Timer cannot schedule again, so a restart cancels the old one and creates a
        // new one. This leaves a single task running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each run installs CrashHandler's handler on the timer thread, so an exception
                // from tick or upload reaches it. Such an exception also ends the Timer's thread.
                Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.defaultHandler);
                tick();
                upload();
            }
        }, delay, period);
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
