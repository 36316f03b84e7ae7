/*
 * Stores each delivered location locally and, as the TrackUploadCallback registered on that store,
 * uploads the batches the store hands back. deliverLocation saves, posts directly when saving
 * fails, drains the queue and acknowledges with a LocationResult2. onResult posts a batch and, by
 * response status, deletes the records, marks them timed out or only reports an error.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.CachedLocation;
import com.tallano.location.toolkit.model.ClientInfo2;
import com.tallano.location.toolkit.model.LocationData;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationResult2;
import com.tallano.location.toolkit.persistent.SQLiteHelper;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.task.ResultCallback;
import com.tallano.location.toolkit.utils.MessageSender;
import com.tallano.location.toolkit.utils.NetworkUtils;

import java.util.List;

public class ReportingLocationService implements TrackUploadCallback, LocationCallback {
    private Context context;
    private TrackPoster reporter;
    private LocalTrackStore trackStore;
    private LocationOption option;
    /**
     * Set before a batch post and cleared in its response callback; while set, onResult posts
     * nothing.
     */
    private boolean uploading = false;

    public ReportingLocationService(Context context, LocationOption option, ClientInfo2 clientInfo) {
        try {
            this.option = option;
            this.context = context;
            trackStore = new LocalTrackStore(context, option, clientInfo);
            reporter = new TrackPoster(option, clientInfo);
            trackStore.setListener(this);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void start() {
        try {
            trackStore.uploadIfReady();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void stop() {
        try {
            trackStore.upload();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void pause() {
        try {
            trackStore.close();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void deliverLocation(final LocationData data) {
        try {
//            存储失败时直接上传
            if (!trackStore.save(data)) {
                reporter.post(data.toJson(), null);
                // resetCount is set to 0 only after a direct post.
                SQLiteHelper.resetCount = 0;
            }
            trackStore.processQueue();
            // The acknowledgement carries the data id only when option.withId is set, else an
            // empty string.
            MessageSender.getInstance().sendLocation(new LocationResult2(option.withId ? data.id : ""));
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onResult(String url, final List<CachedLocation> locations) {
        try {
            if (NetworkUtils.isOnline(context)) {
                if (!uploading) {
                    uploading = true;
                    reporter.post(url, new ResultCallback() {
                        @Override
                        public void onResponse(int statusCode, String message, String bodyString) {
                            // Success and 429 both delete the batch; 1009 calls updateTimeouts;
                            // every non-success status is reported, and records are kept unless
                            // deleted here.
                            if (HttpPostTask.isSuccessCode(statusCode)) {
                                trackStore.deleteRecords(locations);
                            } else if (statusCode == 429) {
                                trackStore.deleteRecords(locations);
                                MessageSender.getInstance().sendErrorCode(statusCode);
                            } else if (statusCode == 1009) {
                                trackStore.updateTimeouts(locations);
                                MessageSender.getInstance().sendErrorCode(statusCode);
                            } else {
                                MessageSender.getInstance().sendErrorCode(statusCode);
                            }
                            uploading = false;
                        }
                    });
                }
            } else {
                // Offline, the batch stays in the store and 2001 is reported.
                MessageSender.getInstance().sendErrorCode(2001);
            }
        } catch (Throwable ignore) {
        }
    }
}
