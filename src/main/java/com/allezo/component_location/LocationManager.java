package com.allezo.component_location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;

import androidx.annotation.RequiresPermission;

import com.allezo.component_location.ILocation.OnLocationListener;
import com.allezo.component_utils.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class LocationManager {
    private static final LocationManager mLocationManager = new LocationManager();
    private final ExecutorService pool = ThreadPool.newCachedThreadPool("LocationManager");
    /**
     * Shared by every request and kept between calls. It starts at (-1, -1), which is what callers
     * get if no fix ever arrives.
     */
    private static final AtomicReference<PointD> pointReference = new AtomicReference<>(new PointD(-1D, -1D));

    private LocationManager() {

    }

    public static LocationManager getInstance() {
        return mLocationManager;
    }

    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public void location(final Context appContext, int timeOut, final OnLocationListener onLocationListener) {
        // The default source is `WZLocation`, with 1000 as its interval.
        location(new WZLocation(appContext, 1000), timeOut, onLocationListener);
    }

    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public void location(final ILocation location, int timeOut, final OnLocationListener onLocationListener) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The listener is set before `start()` so that the first fix is not missed.
        location.setOnLocationListener(new InternalListener(location) {
            @Override
            public void onLocation(double longitude, double latitude) {
                super.onLocation(longitude, latitude);
                countDownLatch.countDown();
            }
        });
        // The wait runs on the pool, so this method returns at once. The callback runs on a pool
        // thread after the first fix, after `timeOut` seconds, or after an interrupt; with no fix
        // by then the source is stopped, since only a fix stops it otherwise.
        pool.execute(() -> {
            try {
                countDownLatch.await(timeOut, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }finally {
                if (countDownLatch.getCount() > 0) {
                    location.stop();
                }
                PointD pointD = pointReference.get();
                // `x` holds longitude and `y` holds latitude.
                onLocationListener.onLocation(pointD.x,pointD.y);
            }
        });
        location.start();
    }

    public PointD getLocation(){
        return pointReference.get();
    }

    static class InternalListener implements OnLocationListener {
        /**
         * Held weakly so that this listener does not keep the source alive. If the source has been
         * collected, no `stop()` call is made.
         */
        private WeakReference<ILocation> locationRef;

        public InternalListener(ILocation location) {
            this.locationRef = new WeakReference<>(location);
        }

        @Override
        public void onLocation(double longitude, double latitude) {
            // A new point replaces the shared one whole, so `getLocation()` also sees the fix and
            // no reader sees one coordinate of it with the other of an older point.
            pointReference.set(new PointD(longitude, latitude));
            if (locationRef == null) {
                return;
            }
            ILocation location = locationRef.get();
            if (location == null) {
                return;
            }
            // Stops the source after a fix, so one request is served by a single report.
            location.stop();
        }
    }
}
