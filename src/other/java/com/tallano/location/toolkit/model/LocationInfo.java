/*
 * Builds one location snapshot from an Android fix, Wi-Fi scan results and cell readings, or from
 * Bluetooth observations alone, and turns it into JSON. The main constructor copies each source
 * into the model's observation types, caps the Wi-Fi list while still keeping the connected access
 * point, and gives the snapshot a random UUID. makeJSONObject then turns each part into a nested
 * object or array through JsonUtil, and toJsonString returns that object as text.
 */
package com.tallano.location.toolkit.model;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.utils.CommonUtil;
import com.tallano.location.toolkit.utils.JsonUtil;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo implements MakeJSONObject {
    /**
     * 时间戳
     */
    private long timeStamp = System.currentTimeMillis();

    /**
     * GPS 信息
     */
    public Gnss gnss;
    /**
     * 蜂窝数据信息
     */
    public List<CellObservation> cellObservations;

    /**
     * wifi信息
     */
    public List<WifiObservation> wifiObservations;

    /**
     * 蓝牙信息
     */
    public List<BlueToothObservation> blueToothObservations;

    /**
     * 当前所连接的信号
     */
    public Connection connection;

    /**
     * 位置描述信息
     */
    public Address address;

    /**
     * 已经解析好的位置
     */
    public Position position;

    /**
     * 被动位置
     */
    public Position passive;

    /**
     * 位置列表
     */
    public List<Position> estimates;

    /**
     * 定位id
     */
    public String locationId = "";

    public LocationInfo() {

    }

    /**
     * Any null or empty source leaves its field null.
     */
    public LocationInfo(Location location, Vector<WifiNetwork> wifiNetworks, List<Cellular> cellularObservations, int maxWifiCount, String connectedBSSID, boolean isNeedConnect) {
        if (location != null) {
            gnss = new Gnss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Below that API level, mock keeps its default value.
                gnss.mock = location.isFromMockProvider();
            }
            gnss.accuracy = location.getAccuracy();
            // The bearing is cut to whole degrees, so 271.8 becomes 271.
            gnss.heading = (int) location.getBearing();
            gnss.lngLat.altitude = location.getAltitude();
            gnss.lngLat.latitude = location.getLatitude();
            gnss.lngLat.longitude = location.getLongitude();
            gnss.valid = true;
            gnss.timestamp = location.getTime();
            gnss.velocity = location.getSpeed();
        }
        if (wifiNetworks != null && wifiNetworks.size() > 0) {
            wifiObservations = new ArrayList<WifiObservation>();
            // This is the caller's own Vector, so the sort below also reorders the caller's list.
            Vector<WifiNetwork> vector = wifiNetworks;
            // 按 CommonUtil.COMPARATOR 排序
            Collections.sort(vector, CommonUtil.COMPARATOR);
            int index = 0;
            boolean isFindConnected = false;
            boolean isNeedConnected = !TextUtils.isEmpty(connectedBSSID);

            // The first maxWifiCount networks are always kept. After that, the loop goes on only
            // while a connected BSSID was given and not yet seen, and it adds just that network.
            // It stops at the first network past the limit once the connected one has been found,
            // or if none was asked for.
            for (WifiNetwork wifi : vector) {
                index++;
                // android api接口中相信号强度为负值 取绝对值
                WifiObservation wifiObservation = new WifiObservation();
                wifiObservation.signalStrength = Math.abs(wifi.getSignalStrength());
                wifiObservation.freq = wifi.getFrequency();
                wifiObservation.timeStamp = wifi.getTimestamp();
                wifiObservation.macAddress = wifi.getMACAddress();
                wifiObservation.ssid = wifi.getSSID();
                // 寻找当前连接的信号
                if (wifiObservation.macAddress != null && isNeedConnected && wifiObservation.macAddress.equals(connectedBSSID)) {
                    wifiObservation.isConnected = true;
                    isFindConnected = true;
                }
                // With maxWifiCount 3 and the connected network fifth, entries 1 to 3 are added,
                // entry 4 is skipped, entry 5 is added, and the loop breaks at entry 6. The list
                // can therefore hold maxWifiCount plus one entries.
                if (index <= maxWifiCount) {
                    wifiObservations.add(wifiObservation);
                } else if ((isNeedConnected && !isFindConnected)) {
                    if (wifiObservation.isConnected) {
                        wifiObservations.add(wifiObservation);
                    }
                } else {
                    break;
                }
            }
        }
        if (cellularObservations != null && cellularObservations.size() > 0) {
            cellObservations = new ArrayList<CellObservation>();
            for (int k = 0; k < cellularObservations.size(); k++) {
                CellObservation cellObservation = new CellObservation();
                // The first cell in the input list is marked as the connected one.
                if (k == 0) {
                    cellObservation.connected = true;
                }
                cellObservation.cid = cellularObservations.get(k).cid;
                cellObservation.lac = cellularObservations.get(k).lac;
                cellObservation.mcc = cellularObservations.get(k).mcc;
                cellObservation.mnc = cellularObservations.get(k).mnc;
                // The raw signal strength is stored as a positive number, matching the Wi-Fi
                // entries.
                cellObservation.signalStrength = Math.abs(cellularObservations.get(k).signalStrength);
                cellObservation.radioType = cellularObservations.get(k).radioType;
                // Cell time is taken when this object is built, whereas each Wi-Fi entry keeps its
                // own scan timestamp.
                cellObservation.timeStamp = System.currentTimeMillis();
                cellObservations.add(cellObservation);
            }
        }
        // Each snapshot built by either constructor gets a fresh random id. The no-argument
        // constructor keeps the empty default.
        locationId = UUID.randomUUID().toString();
    }

    public LocationInfo(List<BlueToothObservation> blueToothObservations) {
        this.blueToothObservations = blueToothObservations;
        locationId = UUID.randomUUID().toString();
    }

    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips null values, so any part that is null adds no key. A JSONException leaves
        // only the keys that were already put.
        try {
            jsonObject.putOpt("timestamp", timeStamp);
            jsonObject.putOpt("gnss", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(gnss));
            jsonObject.putOpt("address", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(address));
            jsonObject.putOpt("cellulars", JsonUtil.getJSONArrayFromMakeJSONObjectOrNull(cellObservations));
            jsonObject.putOpt("wifis", JsonUtil.getJSONArrayFromMakeJSONObjectOrNull(wifiObservations));
            jsonObject.putOpt("connection", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(connection));
            jsonObject.putOpt("bluetooths", JsonUtil.getJSONArrayFromMakeJSONObjectOrNull(blueToothObservations));
            jsonObject.putOpt("position", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(position));
        } catch (JSONException e) {
        }
        return jsonObject;
    }



}
