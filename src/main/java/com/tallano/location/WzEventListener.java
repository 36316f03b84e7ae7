package com.tallano.location;

import java.util.List;

/**
 * Receives the events that come with the service's answer, one batch per answer.
 */
public interface WzEventListener {
    void onEventReceived(List<WzEvent> events);
}
