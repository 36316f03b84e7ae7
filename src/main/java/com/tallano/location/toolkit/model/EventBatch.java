/*
 * Wraps a list of LocationEvent objects as an Android Parcelable holder; the list is stored as
 * passed, without a copy, so later changes by the caller show through.
 */
package com.tallano.location.toolkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EventBatch implements Parcelable {
    public List<LocationEvent> events;

    public EventBatch(List<LocationEvent> events) {
        this.events = events;
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<EventBatch> CREATOR = new Parcelable.Creator<EventBatch>() {
        @Override
        public EventBatch createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public EventBatch[] newArray(int size) {
            return new EventBatch[size];
        }
    };
}
