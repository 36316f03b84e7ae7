package com.tallano.location.toolkit.model;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.a.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Holds one location request or answer and writes it as JSON; list fields stay null until filled,
 * and null or empty lists are left out of the output.
 */
public class LocationInfo implements o {
    public i gnss;
    public List<t> estimates;
    public List<e> cellObservations;
    public List<B> wifiObservations;
    public g connection;
    public a address;
    private long timeStamp = System.currentTimeMillis();

    public LocationInfo() {
    }

    public LocationInfo(com.tallano.location.toolkit.a.b obj) {
        if (obj == null) return;

        com.tallano.location.toolkit.a.b location = obj.e("location");
        if (location != null) {
            a_2 ests = location.d("estimates");
            if (ests != null && !ests.isEmpty()) {
                // Only the first estimate is read; later ones are ignored.
                com.tallano.location.toolkit.a.b est = (com.tallano.location.toolkit.a.b) ests.get(0);
                estimates = new ArrayList<>();
                t wayzEst = new t(est);
                // An estimate whose c_2 is null is dropped, so estimates can be an empty but
                // non-null list.
                if (wayzEst.c_2 != null) {
                    estimates.add(wayzEst);
                }
            }

            com.tallano.location.toolkit.a.b addr = location.e("address");
            if (addr != null) {
                address = new a(addr);
            }
        }
    }

    public LocationInfo(Location location, Vector<com.tallano.location.toolkit.wifi.e> wifis,
                        List<f> cellulars, int wifiLimitCount,
                        String connectedWifi, boolean inDoor) {
        if (location != null) {
            gnss = new i();
            gnss.f = inDoor;
            gnss.c = location.getAccuracy(); //accuracy
            gnss.e = (int) location.getBearing();
            gnss.b.c = location.getAltitude();
            gnss.b.b = location.getLatitude();
            gnss.b.a = location.getLongitude();
            gnss.a = true;
            gnss.d = location.getSpeed();
            // getVerticalAccuracyMeters exists only from API 26, so on older devices g keeps its
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gnss.g = (int) location.getVerticalAccuracyMeters();
            }
        }

        if (wifis != null && wifis.size() > 0) {
            wifiObservations = new ArrayList<>();
            // Sorts the caller's Vector in place, largest b() first, before the sign is dropped
            // below.
            Collections.sort(wifis, comparator);

            int index = 0;
            boolean isConnectedWifiInList = false;
            boolean isConnectedWifiNotEmpty = !TextUtils.isEmpty(connectedWifi);
            for (com.tallano.location.toolkit.wifi.e wifi : wifis) {
                index++;
                B wifiItem = new B();
                wifiItem.h = Math.abs(wifi.b());
                wifiItem.c_2 = wifi.e();
                wifiItem.g = wifi.c();
                wifiItem.a = wifi.a();
                wifiItem.b = wifi.d();

                //判断已连接的wifi是否在扫描列表中
                if (wifiItem.a != null && isConnectedWifiNotEmpty
                        && wifiItem.a.equals(connectedWifi)) {
                    wifiItem.e = true;
                    isConnectedWifiInList = true;
                }

                // The first wifiLimitCount entries are always kept. With a limit of 3 and the
                // connected wifi at position 6, the result holds 4 entries.
                if (index <= wifiLimitCount) { //存储信号最强的前 n 个 wifi
                    wifiObservations.add(wifiItem);
                } else if (isConnectedWifiNotEmpty && (!isConnectedWifiInList || wifiItem.e)) {
                    if (wifiItem.e) { //前 n 个中没有已连接的 wifi，找到后将其加入
                        wifiObservations.add(wifiItem);
                    }
                } else { //已连接的 wifi 已加入或无已连接的 wifi，直接退出当前循环
                    // Stops once the connected wifi is stored, or at once when none is named. A
                    // limit of 0 or below therefore keeps only the connected wifi.
                    break;
                }
            }
        }

        if (cellulars != null && cellulars.size() > 0) {
            cellObservations = new ArrayList<>();
            for (int i = 0; i < cellulars.size(); i++) {
                e celluarItem = new e();
                // Only the first cell in the list is marked with a.
                if (i == 0) {
                    celluarItem.a = true;
                }
                celluarItem.e = cellulars.get(i).e;
                celluarItem.d = cellulars.get(i).d;
                celluarItem.b = cellulars.get(i).b;
                celluarItem.c_2 = cellulars.get(i).c_2;
                celluarItem.h = Math.abs(cellulars.get(i).h);
                celluarItem.f = cellulars.get(i).f;
                // g records when this object is built, not when the cell was observed.
                celluarItem.g = System.currentTimeMillis();

                cellObservations.add(celluarItem);
            }
        }
    }

    public String toJsonString() {
        StringBuilder buf = new StringBuilder();
        return makeJsonString(buf).toString();
    }

    @Override
    public StringBuilder makeJsonString(StringBuilder buffer) {
        buffer.append("{");
        // The timestamp is always written first, so every later field can start with a comma.
        buffer.append("\"timestamp\":").append(timeStamp);
        if (gnss != null) {
            buffer.append(",\"gnss\":");
            gnss.makeJsonString(buffer);
        }

        if (address != null) {
            buffer.append(",\"address\":");
            address.makeJsonString(buffer);
        }

        if (cellObservations != null && cellObservations.size() > 0) {
            buffer.append(",\"cellulars\":[");
            com.tallano.location.toolkit.utils.h.a(cellObservations, buffer);
            buffer.append("]");
        }

        if (wifiObservations != null && wifiObservations.size() > 0) {
            buffer.append(",\"wifis\":[");
            com.tallano.location.toolkit.utils.h.a(wifiObservations, buffer);
            buffer.append("]");
        }

        // The connection is omitted when its a() returns true.
        if (connection != null && !connection.a()) {
            buffer.append(",\"connection\":");
            connection.makeJsonString(buffer);
        }

        if (estimates != null && estimates.size() > 0) {
            buffer.append(",\"estimates\":[");
            com.tallano.location.toolkit.utils.h.a(estimates, buffer);
            buffer.append("]");
        }

        buffer.append("}");
        return buffer;
    }

    /**
     * wifi 排序的规则
     */
    private static Comparator<com.tallano.location.toolkit.wifi.e> comparator = new Comparator<com.tallano.location.toolkit.wifi.e>() {
        @Override
        public int compare(com.tallano.location.toolkit.wifi.e lhs, com.tallano.location.toolkit.wifi.e rhs) {// 实现排序规则
            int ret;
            if (lhs.b() > rhs.b()) {
                // -1:表示 lhs 在 rhs 前面
                // 1:表示 lhs 在 rhs 后面
                // 0:表示 lhs 与 rhs 的位置不动
                // 降序排列
                ret = -1;
            } else if (lhs.b() == rhs.b()) {
                // Ties return 0, and Collections.sort is stable, so equal entries keep their scan
                // order.
                ret = 0;
            } else {
                ret = 1;
            }

            return ret;
        }
    };
}
