/*
 * Holds an estimated position with accuracy, velocity and heading data, read leniently from JSON
 * and written back out. Defaults of -1 for velocity and heading and 0.0 for the rest mark values
 * as unset, and appendTo leaves out each unset optional field except accuracy. Parsing fills
 * fields in a fixed order inside one try block, so the first failing unguarded read stops the rest
 * and leaves them at their defaults.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;

public class Position implements JsonWritable {
    public GeoPoint point;
    public String spatialReference;
    public String source;
    public double confidence;
    public double accuracy;
    public double verticalAccuracy;
    public double velocity;
    public double velocityAccuracy;
    public double heading;
    public double headingAccuracy;
    public long timestamp;

    public Position() {
        this.source = "";
        this.timestamp = 0;
        this.point = null;
        this.confidence = 0.0;
        this.accuracy = 0.0;

        this.verticalAccuracy = 0.0;
        // -1 marks unknown; appendTo writes velocity and heading only when they are 0 or more.
        this.velocity = -1;
        this.velocityAccuracy = 0.0;
        this.heading = -1;
        this.headingAccuracy = 0.0;
    }

    public Position(final JsonObject jsonObject) {
        this();
        // jsonObject must not be null, and a "point" value that is not an object throws
        // ClassCastException, since this cast sits outside any try.
        final JsonObject pointObj = (JsonObject) jsonObject.get("point");
        if (pointObj != null) {
            Object dlng = pointObj.get("longitude");
            Object dlat = pointObj.get("latitude");
            Object dalt = pointObj.get("altitude");

            // Only parse the position when both coordinates are present.
            if(dlng == null || dlat == null) return;

            try {
                this.point = new GeoPoint();
                try {
                    // Coordinates may not be doubles, so parse their string form.
                    this.point.longitude = Double.valueOf(String.valueOf(dlng));
                    this.point.latitude = Double.valueOf(String.valueOf(dlat));
                }catch(Exception e){
                }

                if(dalt != null){
                    // An unparsable altitude throws to the outer catch, skipping every field read
                    // after it.
                    this.point.altitude = Double.valueOf(String.valueOf(dalt));
                }else{
                    this.point.altitude = 0.0;
                }
                this.timestamp = jsonObject.getLong("timestamp");
                try {
                    this.source = jsonObject.getString("source");
                }catch(Exception e){}

                this.spatialReference = jsonObject.getString("spatialReference");
                this.confidence = jsonObject.getDouble("confidence");
                try {
                    this.accuracy = jsonObject.getDouble("accuracy");
                }catch(Exception e){}
                try {
                    this.verticalAccuracy = jsonObject.getDouble("verticalAccuracy");
                }catch(Exception e){}

                // The two-argument form gives -1 when velocity is absent, keeping the unset
                // marker; heading below does the same.
                this.velocity = jsonObject.getDouble("velocity", -1);
                try {
                    this.velocityAccuracy = jsonObject.getDouble("velocityAccuracy");
                }catch(Exception e){}

                this.heading = jsonObject.getDouble("heading", -1);
                this.headingAccuracy = jsonObject.getDouble("headingAccuracy");
            } catch (Exception e) {
                //Swallow it
            }
        }
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        sb.append("{\"timestamp\":").append(this.timestamp);
        if ( this.point != null) {
            sb.append(",\"point\":");
            this.point.appendTo(sb);
        }
        if (!TextUtils.isEmpty(this.spatialReference)) {
            sb.append(",\"spatialReference\":\"").append(JsonUtils.escape(this.spatialReference)).append("\"");
        }

        if (!TextUtils.isEmpty(this.source)) {
            sb.append(",\"source\":\"").append(JsonUtils.escape(this.source)).append("\"");
        }
        // accuracy is always written, 0.0 included, while vertical accuracy and confidence need a
        // positive value.
        sb.append(",\"accuracy\":").append(this.accuracy);

        if (this.verticalAccuracy > 0.0) {
            sb.append(",\"verticalAccuracy\":").append(this.verticalAccuracy);
        }
        if (this.confidence > 0.0) {
            sb.append(",\"confidence\":").append(this.confidence);
        }

        // Velocity and heading of 0 are written here, unlike GnssFix, which drops non-positive
        // values.
        if(this.velocity >= 0) {
            sb.append(",\"velocity\":").append(this.velocity);
        }
        if(this.velocityAccuracy > 0) {
            sb.append(",\"velocityAccuracy\":").append(this.velocityAccuracy);
        }

        if(this.heading >= 0) {
            sb.append(",\"heading\":").append(this.heading);
        }
        if(this.headingAccuracy > 0) {
            sb.append(",\"headingAccuracy\":").append(this.headingAccuracy);
        }

        sb.append("}");
        return sb;
    }
}
