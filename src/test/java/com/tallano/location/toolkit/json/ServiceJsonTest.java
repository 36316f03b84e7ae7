/*
 * Covers both directions of the JSON layer. A service answer saved and reloaded through
 * LocationCache becomes a WzLocation with position, address components, building, business area,
 * scenario place and tags. The answer's events become WzEvents, and report models written with
 * toJsonString or appendTo are parsed back with JsonUtils. The lexer and malformed-input tests pin
 * down which inputs JsonUtils.parse accepts and which throw JsonParseException. The last check
 * shows that a truncated cached answer still loads, as a location with zero latitude and no
 * scenario.
 */
package com.tallano.location.toolkit.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tallano.location.WzEvent;
import com.tallano.location.WzLocation;
import com.tallano.location.WzPlace;
import com.tallano.location.toolkit.json2.JsonParseException;
import com.tallano.location.toolkit.model.AppInfo;
import com.tallano.location.toolkit.model.CellInfo2;
import com.tallano.location.toolkit.model.ClientInfo;
import com.tallano.location.toolkit.model.LocationEvent;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationReport2;
import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.model.ReportPayload;
import com.tallano.location.toolkit.model.WifiInfo2;
import com.tallano.location.toolkit.utils.LocationCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The service's answers parsed into WzLocation / WzEvent, and reports written as JSON. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJsonTest {

    /**
     * Builds one address component; extra is spliced in raw, so it must begin with a comma
     * whenever it is not empty.
     */
    private static String comp(String type, String name, String extra) {
        return "{\"type\":\"" + type + "\",\"name\":\"" + name + "\"" + extra + "}";
    }

    /**
     * The answer mixes awkward cases: an altitude given as a string, an escaped quote in the
     * description, a province typed geo.Province, a null tag, and a tag whose id is a number.
     */
    private static final String ANSWER = "{\"location\":{"
            + "\"position\":{\"point\":{\"longitude\":116.5,\"latitude\":39.9,\"altitude\":\"12.5\"},"
            + "\"timestamp\":1700000000000,\"confidence\":0.8,\"accuracy\":25,\"source\":\"wifi\"},"
            + "\"address\":{\"name\":\"Main St 1\",\"description\":\"near \\\"park\\\"\",\"components\":["
            + comp("Country", "China", ",\"code\":\"CN\"") + ","
            + comp("geo.Province", "Beijing", ",\"code\":\"11\"") + ","
            + comp("City", "Beijing City", "") + "," + comp("District", "Chaoyang", "") + ","
            + comp("Township", "Jianwai", "") + "," + comp("Road", "Main St", "") + ","
            + comp("HouseNumber", "1", "") + ","
            + comp("Building", "Tower A", ",\"id\":\"b1\"") + ","
            + comp("BusinessArea", "CBD", ",\"id\":\"a1\",\"categories\":[{\"id\":7,\"name\":\"Commerce\"}]")
            + "]},"
            + "\"place\":{\"@type\":\"Mall\",\"id\":\"p1\",\"name\":\"Sky Mall\",\"category\":{\"id\":3,\"name\":\"Shopping\"}}},"
            + "\"tags\":[{\"id\":\"t1\",\"name\":\"Home\"},null,{\"id\":2,\"name\":\"Work\"}],"
            + "\"events\":[{\"id\":\"e1\",\"name\":\"Enter\",\"type\":\"geofence\",\"timestamp\":5,\"startTime\":1,\"endTime\":9}]}";

    @Test
    public void cachedAnswerBecomesWzLocation() {
        Context ctx = RuntimeEnvironment.getApplication();
        LocationCache.saveLocation(ANSWER, "req-1", ctx);
        // The request id passed to saveLocation must come back from getId.
        WzLocation loc = LocationCache.loadLocation(ctx);

        assertEquals(116.5, loc.getLongitude(), 1e-9);
        assertEquals(39.9, loc.getLatitude(), 1e-9);
        // The quoted "12.5" altitude must still be read as the number 12.5.
        assertEquals(12.5, loc.getAltitude(), 1e-9);
        assertEquals(0.8f, loc.getConfidence(), 1e-6);
        assertEquals(25f, loc.getAccuracy(), 1e-6);
        assertEquals("req-1", loc.getId());
        assertEquals("Main St 1", loc.getAddress());
        assertEquals("near \"park\"", loc.getAddressDescription());
        // Each code comes from the component's code field, and the component typed geo.Province
        // must still supply the province and its code.
        assertEquals(Arrays.asList("China", "CN", "Beijing", "11", "Beijing City", "Chaoyang", "Jianwai", "Main St", "1"),
                Arrays.asList(loc.getCountry(), loc.getCountryCode(), loc.getProvince(), loc.getProvinceCode(),
                        loc.getCity(), loc.getDistrict(), loc.getTownship(), loc.getStreet(), loc.getHouseNumber()));
        assertEquals("b1", loc.getBuildingId());
        assertEquals("Tower A", loc.getBuildingName());
        WzPlace area = loc.getBusinessAreas().get(0);
        assertEquals(Arrays.asList("a1", "CBD", "Commerce"), Arrays.asList(area.getId(), area.getName(), area.getCategoryName()));
        // The category id 7 is taken from the first entry of the area's categories array.
        assertEquals(7, area.getCategoryId());

        WzPlace place = loc.getScenario();
        // The place's @type field must come back from getType.
        assertEquals(Arrays.asList("p1", "Sky Mall", "Mall", "Shopping"),
                Arrays.asList(place.getId(), place.getName(), place.getType(), place.getCategoryName()));
        assertEquals(3, place.getCategoryId());

        // The null entry is skipped, leaving two tags, and the numeric id 2 of the second tag is
        // read back as the string "2".
        assertEquals(2, loc.getTags().size());
        assertEquals("Home", loc.getTags().get(0).getName());
        assertEquals("2", loc.getTags().get(1).getId());
    }

    @Test
    public void answerEventsBecomeWzEvents() throws Exception {
        // An empty string is passed as the second constructor argument; only the events list is
        // checked.
        LocationResponse response = new LocationResponse((JsonObject) JsonUtils.parse(ANSWER), "");
        WzEvent event = new WzEvent(response.events.get(0));
        assertEquals(Arrays.asList("e1", "Enter", "geofence"), Arrays.asList(event.getId(), event.getName(), event.getType()));
        assertEquals(Arrays.asList(5L, 1L, 9L), Arrays.asList(event.getTimestamp(), event.getStartTime(), event.getEndTime()));
    }

    @Test
    public void reportWritesJsonThatParsesBack() throws Exception {
        LocationReport report = new LocationReport();
        // A backslash in asset, plus a quote, an accented letter and a newline in the ssid, check
        // escaping on write and unescaping on parse.
        report.asset = "dev\\1";
        report.id = "r1";
        report.location = new LocationReport2();
        CellInfo2 cell = new CellInfo2();
        cell.cellId = 4660;
        cell.radioType = "lte";
        cell.mobileCountryCode = 460;
        WifiInfo2 wifi = new WifiInfo2();
        wifi.macAddress = "00:11:22:33:44:55";
        wifi.ssid = "caf\u00e9 \"5G\"\n";
        wifi.signalStrength = 65;
        WifiInfo2 wifi2 = new WifiInfo2();
        // wifi2 has only macAddress set, yet it must still produce a parseable second entry.
        wifi2.macAddress = "66:77:88:99:aa:bb";
        report.location.cellulars = new ArrayList<>(Arrays.asList(cell));
        report.location.wifis = new ArrayList<>(Arrays.asList(wifi, wifi2));
        LocationEvent event = new LocationEvent();
        event.id = "e1";
        report.events = Arrays.asList(event);

        JsonObject json = (JsonObject) JsonUtils.parse(report.toJsonString());
        assertEquals("dev\\1", json.getString("asset"));
        assertEquals("r1", json.getString("id"));
        JsonObject location = json.getObject("location");
        JsonObject parsedCell = (JsonObject) location.getArray("cellulars").get(0);
        assertEquals(4660L, parsedCell.getLong("cellId"));
        assertEquals("lte", parsedCell.getString("radioType"));
        assertEquals(460, parsedCell.getInt("mobileCountryCode", 0));
        JsonArray wifis = location.getArray("wifis");
        assertEquals(2, wifis.size());
        assertEquals("caf\u00e9 \"5G\"\n", ((JsonObject) wifis.get(0)).getString("ssid"));
        assertEquals(65, ((JsonObject) wifis.get(0)).getInt("signalStrength", 0));
        assertEquals("66:77:88:99:aa:bb", ((JsonObject) wifis.get(1)).getString("macAddress"));
        assertEquals("e1", ((JsonObject) json.getArray("events").get(0)).getString("id"));
    }

    /** Parts left unset at the start or the end of an object leave no stray comma. */
    @Test
    public void unsetFirstOrLastPartLeavesNoStrayComma() {
        AppInfo app = new AppInfo();
        app.version = "1.0";
        // An AppInfo with only version set writes just that field, with no comma before or after
        // it.
        assertEquals("{\"version\":\"1.0\"}", app.appendTo(new StringBuilder()).toString());
        ReportPayload payload = new ReportPayload();
        payload.platform = new ClientInfo();
        payload.platform.type = "ANDROID";
        assertEquals("{\"platform\":{\"type\":\"ANDROID\"}}", payload.toJsonString());
    }

    @Test
    public void lexerReadsEveryValueKind() throws Exception {
        JsonArray a = (JsonArray) JsonUtils.parse(" [1, -2.5e1, true, false, null, \"\\u0041\\t\\/\", [[], {\"k\": {}}]] ");
        assertEquals(Arrays.<Object>asList(1L, -25.0, true, false, null, "A\t/"), a.subList(0, 6));
        JsonArray nested = (JsonArray) a.get(6);
        assertEquals(0, ((List<?>) nested.get(0)).size());
        // Nested empty arrays and objects parse to containers of size zero.
        assertEquals(0, ((JsonObject) nested.get(1)).getObject("k").size());
    }

    @Test
    public void malformedAnswerTakesErrorPath() {
        // In order: empty input, a missing value, an unclosed object, an unclosed array, trailing
        // content, a non-string key, a misspelled literal, an unclosed string, an unknown escape,
        // and a stray character.
        String[] bad = {"", "{\"location\":}", "{\"a\":1", "[1,", "1 2", "{1:2}", "{\"a\":tru}", "\"open", "{\"a\":\"x\\q\"}", "{\"a\":#}"};
        for (String text : bad) {
            try {
                JsonUtils.parse(text);
                fail("parsed: " + text);
            } catch (JsonParseException expected) {
            }
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // The cached answer is cut off mid-object, and loading it must not throw.
        LocationCache.saveLocation("{\"location\":{\"position\":", "req-2", ctx);
        WzLocation loc = LocationCache.loadLocation(ctx);
        assertEquals(0.0, loc.getLatitude(), 0);
        assertNull(loc.getScenario());
    }
}
