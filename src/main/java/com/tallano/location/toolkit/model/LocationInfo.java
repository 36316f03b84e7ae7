/*
 * Converts between the location service's JSON and device observations. The JsonObject constructor
 * reads an answer: the first estimate and the address under "location". The other constructor
 * gathers a request from a platform fix, a wifi scan and cell records, keeping the strongest wifis
 * plus the connected one. appendTo writes a JSON object: the construction timestamp first, then
 * each non-empty section.
 */
package com.tallano.location.toolkit.model;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonArray;
import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.utils.JsonArrayWriter;
import com.tallano.location.toolkit.wifi.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class LocationInfo implements JsonWritable {
    public GnssFix gnss;
    public List<Position> estimates;
    public List<CellInfo2> cellObservations;
    public List<WifiInfo2> wifiObservations;
    public IpInfo connection;
    public PlaceAddress address;
    /**
     * Set when the object is built and never changed afterwards, so both constructors stamp it.
     * appendTo writes it first, which lets every later section begin with a comma.
     */
    private long timeStamp = System.currentTimeMillis();

    public LocationInfo() {
    }

    /**
     * Only element 0 of location.estimates is read; later estimates are ignored. The cast assumes
     * that element is an object. A null obj, or one with no "location", leaves every field null.
     */
    public LocationInfo(JsonObject obj) {
        if (obj == null) return;

        JsonObject location = obj.getObject("location");
        if (location != null) {
            JsonArray ests = location.getArray("estimates");
            if (ests != null && !ests.isEmpty()) {
                JsonObject est = (JsonObject) ests.get(0);
                estimates = new ArrayList<>();
                Position estimate = new Position(est);
                // An estimate whose point is null is dropped, so estimates can be an empty but
                // non-null list.
                if (estimate.point != null) {
                    estimates.add(estimate);
                }
            }

            JsonObject addr = location.getObject("address");
            if (addr != null) {
                address = new PlaceAddress(addr);
            }
        }
    }

    /**
     * wifiLimitCount caps how many of the strongest access points are kept. connectedWifi is
     * matched against each BSSID, and inDoor is stored as gnss.mock.
     */
    public LocationInfo(Location location, Vector<AccessPoint> wifis,
                        List<CellInfoBase> cellulars, int wifiLimitCount,
                        String connectedWifi, boolean inDoor) {
        if (location != null) {
            gnss = new GnssFix();
            gnss.mock = inDoor;
            gnss.accuracy = location.getAccuracy(); //accuracy
            // The bearing is truncated toward zero, e.g. 271.8 becomes 271.
            gnss.heading = (int) location.getBearing();
            gnss.point.altitude = location.getAltitude();
            gnss.point.latitude = location.getLatitude();
            gnss.point.longitude = location.getLongitude();
            gnss.enabled = true;
            gnss.velocity = location.getSpeed();
            // getVerticalAccuracyMeters exists only from API 26, so on older devices
            // verticalAccuracy keeps its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gnss.verticalAccuracy = (int) location.getVerticalAccuracyMeters();
            }
        }

        if (wifis != null && wifis.size() > 0) {
            wifiObservations = new ArrayList<>();
            // Sorts the caller's Vector in place, largest getRssi() first, before the sign is dropped
            // below.
            Collections.sort(wifis, comparator);

            // Walk with wifiLimitCount 3 and the connected BSSID fifth by strength: entries 1-3
            // are added, entry 4 is skipped, entry 5 is added as connected, and entry 6 breaks the
            // loop, giving 4 observations. With an empty connectedWifi the loop breaks at entry 4.
            // If the connected BSSID is absent, the loop scans the whole list but adds nothing
            // past the limit.
            int index = 0;
            boolean isConnectedWifiInList = false;
            boolean isConnectedWifiNotEmpty = !TextUtils.isEmpty(connectedWifi);
            for (AccessPoint wifi : wifis) {
                index++;
                WifiInfo2 wifiItem = new WifiInfo2();
                // Stored without its sign, e.g. -67 dBm becomes 67; the ordering was therefore
                // done on the signed value first.
                wifiItem.signalStrength = Math.abs(wifi.getRssi());
                wifiItem.frequency = wifi.getFrequency();
                wifiItem.timeMillis = wifi.getTimestamp();
                wifiItem.macAddress = wifi.getBssid();
                wifiItem.ssid = wifi.getSsid();

                //判断已连接的wifi是否在扫描列表中
                if (wifiItem.macAddress != null && isConnectedWifiNotEmpty
                        && wifiItem.macAddress.equals(connectedWifi)) {
                    wifiItem.connected = true;
                    isConnectedWifiInList = true;
                }

                // A connected access point within the first n is also marked connected, so later
                // entries only reach the break branch.
                if (index <= wifiLimitCount) { //存储信号最强的前 n 个 wifi
                    wifiObservations.add(wifiItem);
                } else if (isConnectedWifiNotEmpty && (!isConnectedWifiInList || wifiItem.connected)) {
                    if (wifiItem.connected) { //前 n 个中没有已连接的 wifi，找到后将其加入
                        wifiObservations.add(wifiItem);
                    }
                } else { //已连接的 wifi 已加入或无已连接的 wifi，直接退出当前循环
                    break;
                }
            }
        }

        if (cellulars != null && cellulars.size() > 0) {
            cellObservations = new ArrayList<>();
            for (int i = 0; i < cellulars.size(); i++) {
                CellInfo2 celluarItem = new CellInfo2();
                // Only the first cell in the list is marked connected.
                if (i == 0) {
                    celluarItem.connected = true;
                }
                // Cells keep the caller's order; each copies the base record's fields, with the
                // signal strength made positive like the wifi one.
                celluarItem.cellId = cellulars.get(i).cellId;
                celluarItem.locationAreaCode = cellulars.get(i).locationAreaCode;
                celluarItem.mobileCountryCode = cellulars.get(i).mobileCountryCode;
                celluarItem.mobileNetworkCode = cellulars.get(i).mobileNetworkCode;
                celluarItem.signalStrength = Math.abs(cellulars.get(i).signalStrength);
                celluarItem.radioType = cellulars.get(i).radioType;
                // timeMillis records when this object is built, not when the cell was observed.
                celluarItem.timeMillis = System.currentTimeMillis();

                cellObservations.add(celluarItem);
            }
        }
    }

    public String toJsonString() {
        return appendTo(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder appendTo(StringBuilder buffer) {
        buffer.append("{");
        buffer.append("\"timestamp\":").append(timeStamp);
        if (gnss != null) {
            buffer.append(",\"gnss\":");
            gnss.appendTo(buffer);
        }

        if (address != null) {
            buffer.append(",\"address\":");
            address.appendTo(buffer);
        }

        // An empty list is left out just like a null one, so the output never holds an empty
        // "cellulars", "wifis" or "estimates" array.
        if (cellObservations != null && cellObservations.size() > 0) {
            buffer.append(",\"cellulars\":[");
            // JsonArrayWriter writes only the comma-separated items, so the brackets are written
            // around it here.
            JsonArrayWriter.appendTo(cellObservations, buffer);
            buffer.append("]");
        }

        if (wifiObservations != null && wifiObservations.size() > 0) {
            buffer.append(",\"wifis\":[");
            JsonArrayWriter.appendTo(wifiObservations, buffer);
            buffer.append("]");
        }

        // The connection is omitted when its isEmpty() returns true.
        if (connection != null && !connection.isEmpty()) {
            buffer.append(",\"connection\":");
            connection.appendTo(buffer);
        }

        if (estimates != null && estimates.size() > 0) {
            buffer.append(",\"estimates\":[");
            JsonArrayWriter.appendTo(estimates, buffer);
            buffer.append("]");
        }

        buffer.append("}");
        return buffer;
    }

    /**
     * wifi 排序的规则
     */
    private static Comparator<AccessPoint> comparator = new Comparator<AccessPoint>() {
        @Override
        public int compare(AccessPoint lhs, AccessPoint rhs) {// 实现排序规则
            int ret;
            if (lhs.getRssi() > rhs.getRssi()) {
                // -1:表示 lhs 在 rhs 前面
                // 1:表示 lhs 在 rhs 后面
                // 0:表示 lhs 与 rhs 的位置不动
                // 降序排列
                ret = -1;
            } else if (lhs.getRssi() == rhs.getRssi()) {
                ret = 0;
            } else {
                ret = 1;
            }

            return ret;
        }
    };
}
