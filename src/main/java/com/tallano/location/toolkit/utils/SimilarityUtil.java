/*
 * Compares the current Wi-Fi scan with a stored earlier scan by treating each scan as signal
 * strengths keyed by BSSID. setLastSimilarityWifiObservation stores the reference scan.
 * isPearsonSimilarityWithLast and isCosineSimilarityWithLast each build the same kind of list from
 * a new scan, score it against that reference, and publish the score in a public static field.
 * Neither comparison replaces the reference, so callers must set it again when the baseline should
 * move.
 */
package com.tallano.location.toolkit.utils;

import com.tallano.location.toolkit.model.WifiInfo2;
import com.tallano.location.toolkit.wifi.AccessPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SimilarityUtil {
    /**
     * Starts empty, and a null scan passed to the setter also stores an empty list.
     */
    private static List<WifiInfo2> lastSimilarityObservations = new ArrayList<>();
    public static float pearsonSimilarity = 0;
    public static float CosineSimilarity = 0;

    public static void setLastSimilarityWifiObservation(Vector<AccessPoint> nearbyWifiInfo) {
        List<WifiInfo2> observations = new ArrayList<>();

        if (nearbyWifiInfo != null) {
            for (AccessPoint network : nearbyWifiInfo) {
                WifiInfo2 observation = new WifiInfo2();
                observation.signalStrength = network.getRssi();
                observation.macAddress = network.getBssid();
                observations.add(observation);
            }
        }

        lastSimilarityObservations = observations;
    }

    /**
     * An instance method over static state: every instance returns the same shared list.
     */
    public List<WifiInfo2> getLastSimilarityWifiObservation() {
        return lastSimilarityObservations;
    }

    /**
     * Builds the union of BSSIDs from both lists and pairs their absolute RSSI values, using 100
     * where a list lacks the AP, then applies the single-pass Pearson formula. A duplicate BSSID
     * within one list keeps its last entry. Example: list1 {A:-50, B:-60} and list2 {A:-50} give
     * x=(50,60) and y=(50,100), numerator 2*8500-110*150=500, denominators 100 and 2500, and
     * result 500/sqrt(250000)=1.0.
     */
    private static float getPearsonSimilarity(List<WifiInfo2> list1, List<WifiInfo2> list2) {
        int length = 0;
        int sumx = 0;
        int sumy = 0;
        int sumxy = 0;
        int sumx2 = 0;
        int sumy2 = 0;

        Map<String, Integer> allMacs = new HashMap<>(16);
        Map<String, WifiInfo2> map1 = new HashMap<>(16);
        Map<String, WifiInfo2> map2 = new HashMap<>(16);
        for (WifiInfo2 wifiObservation : list1) {
            allMacs.put(wifiObservation.macAddress, 1);
            map1.put(wifiObservation.macAddress, wifiObservation);
        }

        for (WifiInfo2 wifiObservation : list2) {
            allMacs.put(wifiObservation.macAddress, 1);
            map2.put(wifiObservation.macAddress, wifiObservation);
        }
        // 缺失的AP按信号强度 -100 计
        for (String key : allMacs.keySet()) {
            int x = 100;
            int y = 100;
            if (map1.get(key) != null) {
                x = Math.abs(map1.get(key).signalStrength);
            }
            if (map2.get(key) != null) {
                y = Math.abs(map2.get(key).signalStrength);
            }
            length++;
            sumx += x;
            sumy += y;
            sumxy += x * y;
            sumx2 += x * x;
            sumy2 += y * y;
        }
        int numerator = length * sumxy - sumx * sumy;
        long denominator = length * sumx2 - sumx * sumx;
        long denominator2 = length * sumy2 - sumy * sumy;
        if (denominator == 0 || denominator2 == 0)
            return 0;

        // The int numerator is divided by a double square root, so the division is done in
        // floating point.
        return (float) (numerator / Math.sqrt(denominator * denominator2));
    }

    /**
     * Returns true only when the score is strictly above 0.6; a null scan returns false without
     * recomputing pearsonSimilarity, which keeps its previous value.
     */
    public static boolean isPearsonSimilarityWithLast(Vector<AccessPoint> nearbyWifiInfo) {
        if (nearbyWifiInfo == null) {
            CosineSimilarity = 0;
            return false;
        }

        if (lastSimilarityObservations == null) {
            CosineSimilarity = 0;
            return false;
        }

        List<WifiInfo2> dataList = new ArrayList<>();
        for (AccessPoint wifiNetwork : nearbyWifiInfo) {
            WifiInfo2 observation = new WifiInfo2();
            observation.signalStrength = wifiNetwork.getRssi();
            observation.macAddress = wifiNetwork.getBssid();
            dataList.add(observation);
        }

        pearsonSimilarity = getPearsonSimilarity(dataList, lastSimilarityObservations);
        Logger.logError("CONTROL_SERVICE", "pearson 相似度：" + pearsonSimilarity + " 阈值：" + 0.6);
        return lastSimilarityObservations != null && pearsonSimilarity > 0.6;
    }

    /**
     * Returns nothing; callers read the result from CosineSimilarity afterwards, and a null scan
     * sets it to 0.
     */
    public static void isCosineSimilarityWithLast(Vector<AccessPoint> nearbyWifiInfo) {
        if (nearbyWifiInfo == null) {
            CosineSimilarity = 0;
            return;
        }

        if (lastSimilarityObservations == null) {
            CosineSimilarity = 0;
            return;
        }

        List<WifiInfo2> dataList = new ArrayList<>();
        for (AccessPoint wifiNetwork : nearbyWifiInfo) {
            WifiInfo2 observation = new WifiInfo2();
            observation.signalStrength = wifiNetwork.getRssi();
            observation.macAddress = wifiNetwork.getBssid();
            dataList.add(observation);
        }

        CosineSimilarity = (float) adjustedCosineSimilarity(dataList, lastSimilarityObservations);
        Logger.logError("TAG_SIMI", "cos 相似度:" + CosineSimilarity);
    }

    /**
     * @param o1 向量 1
     * @param o2 向量 2
     * @return 调整余弦相似度
     * @Description: 计算调整余弦相似度
     */
    public static double adjustedCosineSimilarity(List<WifiInfo2> o1, List<WifiInfo2> o2) {
        Logger.logError("TAG_SIMI", "adjustedCosineSimilarity:" + o1.size() + " " + o2.size());
        Map<String, Integer> map1 = new HashMap<>();//第一个向量的键值对信息
        Map<String, Integer> map2 = new HashMap<>();//第二个向量的键值对信息
        // The keys of map3 form the union of BSSIDs that both loops below walk.
        Map<String, Integer> map3 = new HashMap<>();//两个向量所有维度的出现次数
        for (int i = 0; i < o1.size(); i++) {
            map1.put(o1.get(i).macAddress, o1.get(i).signalStrength);
            if (map3.containsKey(o1.get(i).macAddress)) {
                map3.put(o1.get(i).macAddress, map3.get(o1.get(i).macAddress) + 1);
            } else {
                map3.put(o1.get(i).macAddress, 1);
            }
        }
        for (int i = 0; i < o2.size(); i++) {
            map2.put(o2.get(i).macAddress, o2.get(i).signalStrength);
            if (map3.containsKey(o2.get(i).macAddress)) {
                map3.put(o2.get(i).macAddress, map3.get(o2.get(i).macAddress) + 1);
            } else {
                map3.put(o2.get(i).macAddress, 1);
            }
        }
        double sums1 = 0;//第一个向量离差平方和
        double sums2 = 0;//第二个向量离差平方和
        double sums3 = 0;//两个向量离差乘积和
        int length = 0;
        int sumx = 0;
        int sumy = 0;
        // The first pass only sums values to get the means; a missing AP counts as 100 here and in
        // the second pass, so both passes see the same vectors.
        for (Map.Entry<String, Integer> temp : map3.entrySet()) {
            int fs1 = 100, fs2 = 100;
            if (!map1.containsKey(temp.getKey())) {
                fs1 = 100;
            } else {
                fs1 = Math.abs(map1.get(temp.getKey()));
            }
            if (!map2.containsKey(temp.getKey())) {
                fs2 = 100;
            } else {
                fs2 = Math.abs(map2.get(temp.getKey()));
            }

            length++;
            sumx += fs1;
            sumy += fs2;
        }
        // With both lists empty, length is 0 and the means are NaN, but the second loop never
        // runs, so the sums stay 0 and the method returns 0.
        float avgx = (float) sumx / length;//x向量平均值
        float avgy = (float) sumy / length;//y向量平均值
        for (Map.Entry<String, Integer> temp : map3.entrySet()) {
            int fs1 = 100, fs2 = 100;
            if (!map1.containsKey(temp.getKey())) {
                fs1 = 100;
            } else {
                fs1 = Math.abs(map1.get(temp.getKey()));
            }
            if (!map2.containsKey(temp.getKey())) {
                fs2 = 100;
            } else {
                fs2 = Math.abs(map2.get(temp.getKey()));
            }

            //误差向量各维数字相乘，求和
            sums1 += Math.pow(fs1 - avgx, 2);
            sums2 += Math.pow(fs2 - avgy, 2);
            // Centering each vector on its own mean makes the result equal to the Pearson score,
            // computed in double. For the Pearson example: means 55 and 75, deviations (-5,5) and
            // (-25,25), sums 50, 1250 and 250, and cosine 250/250 = 1.
            sums3 += (fs1 - avgx) * (fs2 - avgy);
        }
        // Either side without spread (one AP only, or all values equal) gives 0, as in Pearson.
        if (sums1 == 0 || sums2 == 0)
            return 0;
        double cosValue = sums3 / ((Math.sqrt(sums1)) * (Math.sqrt(sums2)));

        // The angle in degrees is only logged; the method returns the cosine.
        double angle = Math.acos(cosValue) * 180 / Math.PI;

        Logger.logError("TAG_SIMI", "========================");
        Logger.logError("TAG_SIMI", "angle:" + angle);
        Logger.logError("TAG_SIMI", "count:" + length);
        Logger.logError("TAG_SIMI", "cosine:" + cosValue);
        Logger.logError("TAG_SIMI", "========================");
        return cosValue;
    }
}
