/*
 * Builds a location report from a device fix, a Wi-Fi scan and a list of cells, then writes it as
 * one JSON object. The constructor turns each input into GnssFix, WifiInfo2 and CellInfo2 records,
 * storing signal strengths as absolute values; estimates, connection and address are left null by
 * both constructors. appendTo writes the timestamp first, then only the parts that are present and
 * non-empty.
 */
package com.tallano.location.toolkit.model;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.utils.JsonArrayWriter;
import com.tallano.location.toolkit.utils.NetworkUtils;
import com.tallano.location.toolkit.wifi.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class LocationReport2 implements JsonWritable {
    public String uuid = "";
    public GnssFix gnss;
    public List<WifiInfo2> wifis;
    public List<CellInfo2> cellulars;
    public List<Position> estimates;
    public IpInfo connection;
    public PlaceAddress address;
    /**
     * Set when the object is created, so the report keeps its creation time however late it is
     * written.
     */
    private long timestamp = System.currentTimeMillis();

    public LocationReport2() {
    }

    public LocationReport2(Location location
            , Vector<AccessPoint> aps
            , List<CellInfoBase> cellArray
            , int wifiNumber
            , String connectedWifi
            , boolean isMock) {
        if (null != location) {
            gnss = new GnssFix();
            gnss.mock = isMock;
            gnss.accuracy = location.getAccuracy();
            // The bearing is truncated to whole degrees, so a bearing under 1 degree becomes 0,
            // which GnssFix leaves out of its JSON.
            gnss.heading = (int) location.getBearing();
            gnss.point.altitude = location.getAltitude();
            gnss.point.latitude = location.getLatitude();
            gnss.point.longitude = location.getLongitude();
            gnss.enabled = true;
            gnss.velocity = location.getSpeed();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Vertical accuracy is read only from API level 26 (O) on, and the cast drops the
                // fraction, so 3.7 becomes 3.0.
                gnss.verticalAccuracy = (int) location.getVerticalAccuracyMeters();
            }
        }

        if (null != aps && aps.size() > 0) {
            wifis = new ArrayList<>();

            boolean foundConnectedInList = false;
            // Sorts the caller's vector in place with the shared comparator, so the first
            // wifiNumber entries in that order are the ones kept.
            Collections.sort(aps, NetworkUtils.WIFI_SIGNAL_COMPARATOR);
            boolean hasConnectedWifi = !TextUtils.isEmpty(connectedWifi);

            int count = 0;
            for (AccessPoint ap : aps) {
                count++;

                WifiInfo2 wifi = new WifiInfo2();
                wifi.signalStrength = Math.abs(ap.getRssi());
                wifi.frequency = ap.getFrequency();
                wifi.timeMillis = ap.getTimestamp();
                wifi.macAddress = ap.getBssid();
                wifi.ssid = ap.getSsid();

                // connectedWifi is compared to the BSSID with exact, case-sensitive equality.
                if (null != wifi.macAddress && hasConnectedWifi && (wifi.macAddress.equals(connectedWifi))) {
                    wifi.connected = true;
                    foundConnectedInList = true;
                }

                // The first wifiNumber entries are kept. Past that, the loop keeps reading only
                // while a connected access point is still unseen, and adds just that one. With
                // wifiNumber 2 and the connected BSSID at position 4 of 5: entries 1 and 2 are
                // added, 3 is skipped, 4 is added and 5 ends the loop. With no connected BSSID, or
                // one among the first two, the loop stops at entry 3. A wifiNumber of 0 or less
                // keeps only the connected one, if any.
                if (count <= wifiNumber) {
                    wifis.add(wifi);
                } else {
                    // Past the limit, keep scanning only until the connected wifi is added.
                    if (hasConnectedWifi && (!foundConnectedInList || wifi.connected)) {
                        if (wifi.connected) {
                            wifis.add(wifi);
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        if (null != cellArray && cellArray.size() > 0) {
            cellulars = new ArrayList<>();
            for (int i = 0; i < cellArray.size(); i++) {
                CellInfo2 cellInfo2 = new CellInfo2();
                // Only index 0 is marked connected, so list order decides which cell is reported
                // as connected.
                if (i == 0) {
                    cellInfo2.connected = true;
                }

                cellInfo2.cellId = cellArray.get(i).cellId;
                cellInfo2.locationAreaCode = cellArray.get(i).locationAreaCode;
                cellInfo2.mobileCountryCode = cellArray.get(i).mobileCountryCode;
                cellInfo2.mobileNetworkCode = cellArray.get(i).mobileNetworkCode;
                cellInfo2.signalStrength = Math.abs(cellArray.get(i).signalDbm);
                cellInfo2.radioType = cellArray.get(i).radioType;
                // Cells get the time of this conversion, while Wi-Fi entries keep the access
                // point's own timestamp.
                cellInfo2.timeMillis = System.currentTimeMillis();

                cellulars.add(cellInfo2);
            }
        }

        // A fresh random UUID per constructed report; appendTo does not write it.
        this.uuid = UUID.randomUUID().toString();
    }

    public String toJson() {
        return this.appendTo(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        sb.append("{");
        sb.append("\"timestamp\":").append(this.timestamp);
        if (this.gnss != null) {
            sb.append(",\"gnss\":");
            this.gnss.appendTo(sb);
        }
        if (this.address != null) {
            sb.append(",\"address\":");
            this.address.appendTo(sb);
        }
        if (this.cellulars != null && this.cellulars.size() > 0) {
            sb.append(",\"cellulars\":[");
            JsonArrayWriter.appendTo(this.cellulars, sb);
            sb.append("]");
        }
        if (this.wifis != null && this.wifis.size() > 0) {
            sb.append(",\"wifis\":[");
            JsonArrayWriter.appendTo(this.wifis, sb);
            sb.append("]");
        }
        if (connection != null && !this.connection.isEmpty()) {
            sb.append(",\"connection\":");
            this.connection.appendTo(sb);
        }
        if (estimates != null && estimates.size() > 0) {
            sb.append(",\"estimates\":[");
            JsonArrayWriter.appendTo(this.estimates, sb);
            sb.append("]");
        }
        sb.append("}");
        return sb;
    }
}
