/*
 * Holds one triggered event's six values: name, id, type, timestamp, startTime and endTime. Either
 * constructor copies them, from an EventInfo model or from a BundleReader keyed by those field
 * names, and no setter exists, so the getters only read them back.
 */
package com.tallano.location;

import com.tallano.location.toolkit.json.BundleReader;
import com.tallano.location.toolkit.model.EventInfo;

/**
 * 事件类
 * 
 * 描述被触发了的事件信息
 */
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

    public WzEvent(EventInfo event) {
        this.name = event.name;
        this.id = event.id;
        this.type = event.type;
        this.timestamp = event.timestamp;
        this.startTime = event.startTime;
        this.endTime = event.endTime;
    }

    /**
     * The keys must match the field names exactly. What a missing key yields (a null string, a
     * zero long or an error) depends on BundleReader's getString and getLong.
     */
    public WzEvent(BundleReader event) {
        this.id = event.getString("id");
        this.name = event.getString("name");
        this.type = event.getString("type");
        this.timestamp = event.getLong("timestamp");
        this.startTime = event.getLong("startTime");
        this.endTime = event.getLong("endTime");
    }
}
