/*
 * Wraps one LocationEvent as a read-only value; WzLocationClient builds a list of these from each
 * event batch it receives and passes the list to the event listener.
 */
package com.tallano.location;

import com.tallano.location.toolkit.model.LocationEvent;

public class WzEvent {
    private String name;
    private String id;
    private String type;
    private long timestamp;
    private long startTime;
    private long endTime;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Copies each field when constructed, so later changes to the source event's fields don't show
     * here; a null source throws NullPointerException.
     */
    public WzEvent(LocationEvent from) {
        name = from.name;
        id = from.id;
        type = from.type;
        timestamp = from.timestamp;
        startTime = from.startTime;
        endTime = from.endTime;
    }
}
