/*
 * Builds the LocationReport objects the SDK sends. Each factory method makes a new report with a
 * random UUID id, an asset id and a product name and version from WzService, then fills one
 * payload: a bluetooth list, copied sensor records or a LocationReport2 body. The first three take
 * the device id and product name from StringFields. createDeviceRequest instead looks the device
 * id up from the Context and uses a fixed product name.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;

import com.tallano.location.WzService;
import com.tallano.location.toolkit.model.BluetoothInfo;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationReport2;
import com.tallano.location.toolkit.model.SensorRecord;
import com.tallano.location.toolkit.model.SoftwareInfo;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.trust.SensorInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestFactory {
    /**
     * The list reference is stored as passed, so later changes made through that list also show up
     * in this report.
     */
    public static LocationReport createRequestWithSensorList(StringFields stringFields,List<BluetoothInfo> bluetoothInfoList){
        LocationReport request = new LocationReport();
        request.id = newUuid();
        request.asset = stringFields.deviceId;
        request.product = new SoftwareInfo();
        request.product.name = stringFields.product;
        request.product.version = WzService.getVersion();
        request.bluetooths = bluetoothInfoList;
        return request;
    }

    public static LocationReport createRequestWithSensors(StringFields stringFields, SensorInfoManager manager) {
        LocationReport request = new LocationReport();
        request.asset = stringFields.deviceId;
        request.id = newUuid();
        request.product = new SoftwareInfo();
        request.product.name = stringFields.product;
        request.product.version = WzService.getVersion();
        // With a null manager the sensors field is not assigned here.
        if (manager != null) {
            request.sensors = new ArrayList<>();
            for (SensorRecord r : manager.getSensorData()){
                request.sensors.add(r.copy());
            }
            // All records are copied into the report before resetList runs, so this batch is
            // already captured when the manager's list is reset.
            manager.resetList();
        }
        return request;
    }

    public static LocationReport createRequestWithBody(StringFields stringFields,LocationReport2 requestBody){
        LocationReport request = new LocationReport();
        request.asset = stringFields.deviceId;
        request.location = requestBody;
        request.product = new SoftwareInfo();
        request.product.name = stringFields.product;
        request.product.version = WzService.getVersion();
        request.id = newUuid();
        return request;
    }

    public static LocationReport createDeviceRequest(Context context,LocationReport2 requestBody){
        LocationReport request = new LocationReport();
        request.asset = DeviceUtils.getDeviceId(context);
        request.location = requestBody;
        request.product = new SoftwareInfo();
        request.product.name = "WzLocation";
        request.product.version = WzService.getVersion();
        request.id = newUuid();
        return request;
    }

    /**
     * A random (version 4) UUID in its 36-character text form, so ids from separate calls are
     * independent of each other.
     */
    public static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
