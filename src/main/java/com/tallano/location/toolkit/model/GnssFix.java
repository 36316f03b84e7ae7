/*
 * Describes one satellite fix and writes it as JSON, reporting "valid" from whether the nested
 * point has non-zero coordinates. Only a valid fix gets its point and extras. Each numeric extra
 * must pass a range check first, so the defaults of -1 for velocity and heading and 0 for both
 * accuracies are left out of the output.
 */
package com.tallano.location.toolkit.model;

public class GnssFix implements JsonWritable, Cloneable {
    public boolean enabled = true;
    public GeoPoint point = new GeoPoint();
    public float velocity = -1.0f;
    public int heading = -1;
    public float accuracy = 0.0f;
    public float verticalAccuracy = 0.0f;
    public boolean mock = false;

    @Override
    public StringBuilder appendTo(StringBuilder sb) {

        sb.append("{");
        // This is the time of writing, not of the fix, so writing the same fix twice gives two
        // different timestamps.
        sb.append("\"timestamp\":").append(System.currentTimeMillis());
        sb.append(",\"valid\":").append(point != null && point.hasCoordinates());
        if (point != null && point.hasCoordinates()) {
            sb.append(",\"point\":");
            point.appendTo(sb);
            // mock is written only when true; false is left out.
            if (mock) {
                sb.append(",\"mock\":").append(mock);
            }
            if (isValidVerticalAccuracy(verticalAccuracy)) {
                sb.append(",\"verticalAccuracy\":").append(verticalAccuracy);
            }
            if (isValidAccuracy(accuracy)) {
                sb.append(",\"accuracy\":").append(accuracy);
            }
            if (isValidVelocity(velocity)) {
                sb.append(",\"velocity\":").append(velocity);
            }
            if (isValidHeading(heading)) {
                sb.append(",\"heading\":").append(heading);
            }
        }
        sb.append("}");
        return sb;
    }

    private static boolean isValidVerticalAccuracy(float verticalAccuracy) {
        if (verticalAccuracy <= 0) {
            return false;
        }
        return true;
    }

    private static boolean isValidAccuracy(float accuracy) {
        //Unit is meter.
        if (accuracy <= 0) {
            return false;
        }
        return true;
    }

    private static boolean isValidVelocity(float velocity) {
        //The unit in meter/second.
        if (velocity <= 0) {
            return false;
        } else if (velocity > 1000) {
            return false;
        }
        return true;
    }

    private static boolean isValidHeading(int heading) {
        //The unit is from 0 to 360 degree.
        if (heading <= 0 || heading > 360) {
            return false;
        }
        return true;
    }
}
