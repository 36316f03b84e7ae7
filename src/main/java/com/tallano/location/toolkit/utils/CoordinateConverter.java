/*
 * Shifts a longitude/latitude pair by an offset built from polynomial and sine series, leaving
 * points outside a fixed bounding box untouched. offsetCoordinate checks the box with isOutOfChina
 * and gets raw deltas from the two transform methods, evaluated relative to (105, 35). It then
 * scales those deltas by factors built from A, EE and the point's latitude before adding them.
 */
package com.tallano.location.toolkit.utils;

public final class CoordinateConverter {

    private static double X_PI = 3.14159265358979324 * 3000.0 / 180.0;
    private static double PI = Math.PI;
    private static double A = 6378245.0;
    private static double EE = 0.00669342162296594323;


    // Applies the offset to a (longitude, latitude) pair; points outside China are returned unchanged
    public static Double[] offsetCoordinate(Double lng, Double lat) {
        // For example, lng 140 exceeds the 137.8347 bound, so (140, lat) is returned as given;
        // both Double arguments must be non-null because they are unboxed here.
        if (isOutOfChina(lng, lat)) {
            return new Double[]{lng, lat};
        }

        double dLat = transformLatitude(lng - 105.0, lat - 35.0);
        double dLng = transformLongitude(lng - 105.0, lat - 35.0);

        double radLat = lat / 180 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        // Each raw delta is multiplied by 180 and divided by PI times a length built from A, EE
        // and radLat; the longitude divisor also carries cos(radLat), so its delta grows toward
        // higher latitudes.
        dLat = (dLat * 180.0) / ((A * (1.0 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / ((A / sqrtMagic) * Math.cos(radLat) * PI);

        return new Double[]{lng+dLng, lat+dLat};
    }


    private static Double transformLatitude(double x, double y) {
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y
                + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));

        result += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;

        result += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;

        result += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;

        return result;
    }


    private static Double transformLongitude(double x, double y) {
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x
                + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));

        result += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;

        result += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;

        result += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;

        return result;
    }


    private static boolean isOutOfChina(Double lng, Double lat) {
        return (lng < 72.004 || lng > 137.8347) || (lat < 0.8293 || lat > 55.8271);
    }


}
