/*
 * Robolectric tests of WzService's background trackers. They are started through WzLocationClient
 * and checked against what LocationServiceStub recorded in RECEIVED and what the SQLite store
 * holds. setUp clears RECEIVED before starting the server, so each test reads only its own
 * requests. Bodies sent to the tracks path are told apart by their first character: an object body
 * starts with "{", and a batch of stored records starts with "[". Location requests are object
 * bodies that carry a "location" object. The cases cover the sensor track after trust recording,
 * manual sync and deletion, counting rejected writes, batch size, and pausing while the screen is
 * off.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tallano.location.toolkit.json.JsonArray;
import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.SensorRecord;
import com.tallano.location.toolkit.model.SensorSample;
import com.tallano.location.toolkit.trust.SensorInfoManager;
import com.tallano.location.toolkit.utils.SQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import stubs.LocationServiceStub;

/**
 * Jobs 4, 8, 9 and 11: the service's trackers, from WzLocationClient through WzService to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTrackingTest {

    private LocationServiceStub standIn;
    private WzService service;
    private WzLocationClient client;

    @Before
    public void setUp() throws Exception {
        LocationServiceStub.RECEIVED.clear();
        standIn = ServiceHost.startStandIn();
        ServiceHost.setAppKey("test-key");
        ServiceHost.grantLocation();
        service = ServiceHost.bindService();
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) {
            client.onDestroy();
        }
        service.onDestroy();
        standIn.stop();
    }

    /** The POSTs to the tracks path whose body starts with the prefix. */
    private static List<String> posts(String bodyPrefix) {
        List<String> bodies = new ArrayList<>();
        for (String request : LocationServiceStub.RECEIVED) {
            String head = "POST /location/hub/v1/tracks " + bodyPrefix;
            if (request.startsWith(head)) {
                // The cut keeps the prefix: for prefix "{" and request "POST
                // /location/hub/v1/tracks {"a":1}", the body returned is "{"a":1}".
                bodies.add(request.substring(head.length() - bodyPrefix.length()));
            }
        }
        return bodies;
    }

    private static List<String> locationRequests() {
        List<String> bodies = new ArrayList<>();
        for (String body : posts("{")) {
            if (body.contains("\"location\":{")) bodies.add(body);
        }
        return bodies;
    }

    private static List<SensorSample> storedRows() {
        // A separate helper reads up to 1000 rows and is closed in finally, even when the read
        // throws.
        SQLiteHelper reader = new SQLiteHelper(ServiceHost.app(), "reader");
        try {
            return reader.readFromDb(1000);
        } finally {
            reader.close();
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        // Searching again from i + 1 counts overlapping matches, so "aa" occurs twice in "aaa".
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    private static WzLocationClientOption probeOption() {
        WzLocationClientOption option = new WzLocationClientOption();
        // Only the interval is set; every other option keeps its default.
        option.setInterval(2000);
        return option;
    }

    @Test
    public void trustRecordingIsUploadedAsSensorTrack() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) ServiceHost.app().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        WzLocationClientOption option = probeOption();
        option.setNeedPosition(true);
        client = new WzLocationClient(ServiceHost.app(), option);
        client.startTrust();
        // Polls for up to 20000 ms until a sensor listener has been registered after startTrust.
        assertTrue("sensors not registered", ServiceHost.await(() -> !sensors.getListeners().isEmpty(), 20000));
        final SensorInfoManager manager = (SensorInfoManager) sensors.getListeners().get(0);
        // Evaluated in float arithmetic and then truncated by the int cast.
        final int expected = (int) (9.81F * 10000 / 9.81F);
        assertTrue("no sample recorded", ServiceHost.await(() -> {
            // An accelerometer event is sent on each poll until a record named accelerometer holds
            // the expected value.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81F}).setTimestamp(1).build());
            // The records are read while holding the SensorInfoManager class lock.
            synchronized (SensorInfoManager.class) {
                for (SensorRecord record : manager.getSensorData()) {
                    if (record.name.equals("accelerometer") && record.values.contains(expected)) return true;
                }
            }
            return false;
        }, 10000));
        client.stopTrust();
        assertTrue("no sensor track", ServiceHost.await(() -> {
            for (String body : posts("{")) {
                if (body.contains("\"sensors\":[")) return true;
            }
            return false;
        }, 20000));
        String track = null;
        for (String body : posts("{")) {
            // Keeps the last body with a sensors array if more than one was sent.
            if (body.contains("\"sensors\":[")) track = body;
        }
        assertTrue(track, track.contains("{\"name\":\"accelerometer\""));
        // The value may end the values array or sit inside it, so both following characters are
        // accepted.
        assertTrue(track, track.contains("," + expected + "]") || track.contains("," + expected + ","));
        assertTrue(track, track.contains("{\"name\":\"gyroscope\""));
        // stopTrust has unregistered every sensor listener.
        assertTrue("sensors still registered", sensors.getListeners().isEmpty());
    }

    @Test
    public void syncUploadsStoredRecordsAndDeletesThem() throws Exception {
        WzLocationClientOption option = probeOption();
        // With auto sync off, records stay in the database until stopAndSyncLocation, as the empty
        // batch check below confirms.
        option.setAutoSync(false);
        client = new WzLocationClient(ServiceHost.app(), option);
        client.startLocation();
        assertTrue("no records stored", ServiceHost.await(() -> storedRows().size() >= 2, 30000));
        assertTrue("uploaded without sync", posts("[").isEmpty());
        client.stopAndSyncLocation();
        assertTrue("no upload", ServiceHost.await(() -> !posts("[").isEmpty(), 20000));
        final String batch = posts("[").get(0);
        // A batch holds one record per "timeStamp" key, so two or more rows went up together.
        assertTrue(batch, count(batch, "\"timeStamp\":") >= 2);
        // The batch is valid JSON, each record's report kept as a string that parses in its turn.
        JsonObject record = (JsonObject) ((JsonArray) JsonUtils.parse(batch)).get(0);
        assertTrue(JsonUtils.parse(record.getString("locationData")) instanceof JsonObject);
        assertTrue("records not deleted", ServiceHost.await(() -> {
            for (SensorSample row : storedRows()) {
                // The trailing comma keeps a stored timestamp of 12 from matching an uploaded 123.
                if (batch.contains("\"timeStamp\":" + row.timestamp + ",")) return false;
            }
            return true;
        }, 20000));
    }

    @Test
    public void aReportRejectedInTheSameMillisecondIsNotCountedAsStored() {
        SQLiteHelper db = new SQLiteHelper(ServiceHost.app(), "writer");
        int stored = 0;
        // Fifty reports are written back to back; writeToDB may reject some, and only those it
        // reports as stored are counted.
        for (int i = 0; i < 50; i++) {
            LocationReport report = new LocationReport();
            report.id = "r" + i;
            if (db.writeToDB(report)) stored++;
        }
        db.close();
        // The row count must equal the number of true returns, neither more nor fewer.
        assertEquals(stored, storedRows().size());
    }

    @Test
    public void probeModeUploadsRecordsInBatches() throws Exception {
        WzLocationClientOption option = probeOption();
        option.setCountPerSync(2);
        client = new WzLocationClient(ServiceHost.app(), option);
        client.startLocation();
        assertTrue("no batch", ServiceHost.await(() -> !posts("[").isEmpty(), 30000));
        // countPerSync 2 gives exactly two records in the first batch.
        assertEquals(2, count(posts("[").get(0), "\"timeStamp\":"));
        for (String body : locationRequests()) {
            // No location request may carry the client name WzProbe while this option is in use.
            assertTrue("location requested in probe mode", !body.contains("\"name\":\"WzProbe\""));
        }
    }

    @Test
    public void screenOffPausesTrackersAndScreenOnResumesThem() throws Exception {
        WzLocationClientOption option = probeOption();
        option.setNeedPosition(true);
        client = new WzLocationClient(ServiceHost.app(), option);
        client.startLocation();
        // the first request is the fast locator's, the second the tracker's
        assertTrue("no location request", ServiceHost.await(() -> locationRequests().size() >= 2, 30000));
        ServiceHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ServiceHost.await(() -> false, 1500); // a request already on its way may still land
        // Counted after the settling wait, so only requests started while the screen is off could
        // change it.
        int whileOff = locationRequests().size();
        // A condition that never holds simply runs the looper for 5000 ms.
        ServiceHost.await(() -> false, 5000); // more than two intervals
        assertEquals("requests while the screen is off", whileOff, locationRequests().size());
        ServiceHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // After screen on, a new location request must arrive within 20000 ms.
        assertTrue("not resumed", ServiceHost.await(() -> locationRequests().size() > whileOff, 20000));
    }
}
