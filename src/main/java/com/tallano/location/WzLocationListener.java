package com.tallano.location;

/**
 * Receives the client's locations: each answer of the service as a {@link WzLocation}, each
 * failure as a {@link WzException} carrying its code.
 */
public interface WzLocationListener {
    void onLocationReceived(WzLocation location);

    void onLocationError(WzException e);
}
