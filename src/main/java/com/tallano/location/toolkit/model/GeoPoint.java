/*
 * Holds a longitude, latitude and altitude, all starting at 0.0, and writes them as a JSON object
 * with three numeric keys in that order.
 */
package com.tallano.location.toolkit.model;

public class GeoPoint implements JsonWritable {
    public double longitude = 0.0;
    public double latitude = 0.0;
    public double altitude = 0.0;

    public GeoPoint() {

    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        sb.append("{\"longitude\":").append(this.longitude).append(",");
        sb.append("\"latitude\":").append(this.latitude).append(",");
        sb.append("\"altitude\":").append(this.altitude);
        sb.append("}");
        return sb;
    }

    public boolean hasCoordinates() {
        // Zero on either axis counts as absent, so a point exactly on the equator or the prime
        // meridian reads as having no coordinates.
        return this.longitude != 0.0 && this.latitude != 0.0;
    }
}
