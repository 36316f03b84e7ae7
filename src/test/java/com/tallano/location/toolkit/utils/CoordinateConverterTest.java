/*
 * Checks that offsetCoordinate takes longitude then latitude, shifts a point in Beijing by a small
 * offset to within 2e-4 degrees, and leaves a point outside China exactly as given.
 */
package com.tallano.location.toolkit.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {

    @Test
    public void pointInChinaIsShiftedByTheKnownOffset() {
        Double[] shifted = CoordinateConverter.offsetCoordinate(116.397128, 39.916527);
        // Beijing: the offset is about +0.0062 degrees of longitude and +0.0014 of latitude
        assertEquals(116.403370, shifted[0], 2e-4);
        assertEquals(39.917927, shifted[1], 2e-4);
    }

    @Test
    public void pointOutsideChinaIsUnchanged() {
        Double[] same = CoordinateConverter.offsetCoordinate(139.69, 35.69);
        assertEquals(139.69, same[0], 0);
        assertEquals(35.69, same[1], 0);
    }
}
