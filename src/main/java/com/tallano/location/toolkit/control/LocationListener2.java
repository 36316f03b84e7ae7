/*
 * Contract for consumers of location reports, with start and stop around delivery.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.LocationReport;

public interface LocationListener2 {
    void start();

    void onLocation(LocationReport report);

    void stop();
}
