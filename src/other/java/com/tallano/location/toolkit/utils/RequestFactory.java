/*
 * Builds LocationData objects for the tracks service. Each static method makes a new request with
 * a fresh random requestId, an asset id and a ClientInfo whose version is always "1.3.1". It then
 * attaches one payload: a measurement list, snapshots of recorded sensor samples, or a
 * LocationResult. Three methods take the asset id and client name from a ClientInfo2, while
 * createContextRequest reads the asset id from PreferenceHelper and uses the fixed name
 * "WzLocation". No state is kept between calls.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;

import com.tallano.location.toolkit.model.ClientInfo;
import com.tallano.location.toolkit.model.ClientInfo2;
import com.tallano.location.toolkit.model.LocationData;
import com.tallano.location.toolkit.model.LocationResult;
import com.tallano.location.toolkit.model.MeasurementData;
import com.tallano.location.toolkit.model.SensorSample;
import com.tallano.location.toolkit.trust.SensorInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestFactory {

    /**
     * The caller's list is stored as is, not copied, so changes made to it afterwards show in the
     * request.
     */
    public static LocationData createRequest(ClientInfo2 clientInfo, List<MeasurementData> measurements) {
        LocationData request = new LocationData();
        request.requestId = generateUuid();
        request.assetId = clientInfo.assetId;
        request.clientInfo = new ClientInfo();
        request.clientInfo.name = clientInfo.clientName;
        request.clientInfo.version = "1.3.1";
        request.measurements = measurements;
        return request;
    }

    public static LocationData createSensorRequest(ClientInfo2 clientInfo, SensorInfoManager sensorInfoManager) {
        LocationData request = new LocationData();
        request.assetId = clientInfo.assetId;
        request.requestId = generateUuid();
        request.clientInfo = new ClientInfo();
        request.clientInfo.name = clientInfo.clientName;
        request.clientInfo.version = "1.3.1";
        // With a null manager the request is returned without the sensors field being set here.
        if (sensorInfoManager != null) {
            request.sensors = new ArrayList<>();
            for (SensorSample sample : sensorInfoManager.getSensorData()) {
                request.sensors.add(sample.snapshot());
            }
            // The reset runs only after every sample has been snapshotted, so the samples read
            // here are already in the request.
            sensorInfoManager.resetList();
        }
        return request;
    }

    public static LocationData createDeviceRequest(ClientInfo2 client, LocationResult locationResult) {
        LocationData request = new LocationData();
        request.assetId = client.assetId;
        request.location = locationResult;
        request.clientInfo = new ClientInfo();
        request.clientInfo.name = client.clientName;
        request.clientInfo.version = "1.3.1";
        request.requestId = generateUuid();
        return request;
    }

    public static LocationData createContextRequest(Context context, LocationResult locationResult) {
        LocationData request = new LocationData();
        request.assetId = PreferenceHelper.getAssetId(context);
        request.location = locationResult;
        request.clientInfo = new ClientInfo();
        request.clientInfo.name = "WzLocation";
        request.clientInfo.version = "1.3.1";
        request.requestId = generateUuid();
        return request;
    }


    /**
     * A random UUID in its 36-character hyphenated text form, so every request built above gets
     * its own id.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
