/*
 * Groups an address, position and place, each left null unless LocationResponse finds it in the
 * JSON.
 */
package com.tallano.location.toolkit.model;

public class LocationDetails {
    public PlaceAddress address;
    public Position position;
    public Place place;

    public LocationDetails() {
    }
}
