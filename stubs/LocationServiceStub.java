/*
 * STAND-IN for the maker's location cloud service, which cannot be had here. A small HTTP server on
 * loopback (JDK only) that answers the SDK's requests from what they carry:
 *   POST /location/hub/v1/tracks   a location request gets a position from its GNSS fix, else from the
 *                                  access points or cells that the places file knows (none known: 404),
 *                                  with the address, place, tags and events of the place it lies in;
 *                                  stored records (a JSON array), sensor and Bluetooth tracks get 200.
 *   POST /positioning/v1/verify    device verification: 200.
 *   GET  /location/sdk/...         the update descriptor (build.json) and packages, from the update folder.
 * Every POST without an access key gets 401.
 * Start: java stubs/LocationServiceStub.java [port] [places file] [update folder]
 *        (defaults: 8888, stubs/places.json, stubs/updates)
 * The SDK is pointed at it with the system property tallano.location.server=http://127.0.0.1:<port>.
 */

package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class LocationServiceStub {

    /** Every request received, as "METHOD path body", oldest first. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private final List<Object> places;
    private final Path updates;

    LocationServiceStub(Path placesFile, Path updates) throws IOException {
        Map<?, ?> root = (Map<?, ?>) new Json(new String(Files.readAllBytes(placesFile), StandardCharsets.UTF_8)).value();
        this.places = (List<Object>) root.get("places");
        this.updates = updates;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        Path places = Paths.get(args.length > 1 ? args[1] : "stubs/places.json");
        Path updates = Paths.get(args.length > 2 ? args[2] : "stubs/updates");
        LocationServiceStub stub = start(port, places, updates);
        System.out.println("location service stand-in on http://127.0.0.1:" + stub.getPort());
        stub.serving.join();
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns it running. */
    public static LocationServiceStub start(int port, Path placesFile, Path updates) throws IOException {
        LocationServiceStub stub = new LocationServiceStub(placesFile, updates);
        stub.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        stub.serving = new Thread(stub::serve, "stand-in");
        stub.serving.setDaemon(true);
        stub.serving.start();
        return stub;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private ServerSocket socket;
    private Thread serving;

    private void serve() {
        while (!socket.isClosed()) {
            try {
                final Socket connection = socket.accept();
                new Thread(() -> exchange(connection), "stand-in request").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One HTTP/1.1 exchange. The SDK's URLs carry characters such as braces that stricter servers
     * refuse, so the request line is read as it comes.
     */
    private void exchange(Socket connection) {
        try (Socket c = connection) {
            InputStream in = c.getInputStream();
            String[] requestLine = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            byte[] raw = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            InputStream bodyIn = new ByteArrayInputStream(raw);
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding")) && raw.length > 0) {
                bodyIn = new GZIPInputStream(bodyIn);
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            Object[] answer = handle(requestLine[0], q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1),
                    new String(bodyIn.readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = (byte[]) answer[1];
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + " " + (answer[0].equals(200) ? "OK" : "Error") + "\r\nContent-Type: application/json"
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("stand-in: " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read()) {
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }

    /** Status and body for one request. */
    private Object[] handle(String method, String path, String query, String body) throws IOException {
        if ("GET".equals(method)) {
            RECEIVED.add("GET " + path);
            Path file = updates.resolve(path.substring(path.lastIndexOf('/') + 1)).normalize();
            if (file.startsWith(updates) && Files.isRegularFile(file)) {
                return new Object[]{200, Files.readAllBytes(file)};
            }
            return new Object[]{404, new byte[0]};
        }
        String accessKey = param(query, "access_key");
        if (accessKey == null || accessKey.isEmpty()) {
            return new Object[]{401, "{\"error\":\"access key required\"}".getBytes(StandardCharsets.UTF_8)};
        }
        RECEIVED.add(method + " " + path + " " + body);
        if (path.endsWith("/tracks") && body.startsWith("{")) {
            Object request = new Json(body).value();
            if (request instanceof Map && ((Map<?, ?>) request).get("location") instanceof Map) {
                String answer = locate((Map<?, ?>) ((Map<?, ?>) request).get("location"));
                return new Object[]{answer == null ? 404 : 200, (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8)};
            }
        }
        return new Object[]{200, "{}".getBytes(StandardCharsets.UTF_8)};
    }

    /** The answer for one location request, or null when nothing in it can be placed. */
    String locate(Map<?, ?> location) {
        double[] point = null;
        String source = "gnss";
        Map<?, ?> gnss = (Map<?, ?>) location.get("gnss");
        if (gnss != null && Boolean.TRUE.equals(gnss.get("valid")) && gnss.get("point") instanceof Map) {
            Map<?, ?> p = (Map<?, ?>) gnss.get("point");
            point = new double[]{num(p.get("longitude")), num(p.get("latitude"))};
        }
        Map<?, ?> place = null;
        if (point == null) {
            place = knownPlace(location);
            if (place == null) {
                return null;
            }
            Map<?, ?> center = (Map<?, ?>) place.get("center");
            point = new double[]{num(center.get("longitude")), num(center.get("latitude"))};
            source = "network";
        } else {
            place = placeAt(point);
        }
        long now = System.currentTimeMillis();
        StringBuilder b = new StringBuilder("{\"location\":{\"position\":{\"timestamp\":").append(now)
                .append(",\"source\":\"").append(source).append("\",\"spatialReference\":\"WGS84\"")
                .append(",\"accuracy\":").append(source.equals("gnss") ? 10 : 50)
                .append(",\"point\":{\"longitude\":").append(point[0]).append(",\"latitude\":").append(point[1]).append("}}");
        if (place != null) {
            b.append(",\"address\":").append(Json.write(place.get("address")));
            b.append(",\"place\":{\"type\":\"Place\",\"id\":").append(Json.write(place.get("id")))
                    .append(",\"name\":").append(Json.write(place.get("name")))
                    .append(",\"category\":").append(Json.write(place.get("category"))).append("}");
        }
        b.append("}");
        if (place != null) {
            b.append(",\"tags\":").append(Json.write(place.get("tags")));
            b.append(",\"events\":[");
            List<?> events = (List<?>) place.get("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                Map<Object, Object> event = new LinkedHashMap<>((Map<?, ?>) events.get(i));
                event.put("timestamp", now);
                event.put("startTime", now);
                event.put("endTime", now);
                b.append(i > 0 ? "," : "").append(Json.write(event));
            }
            b.append("]");
        }
        return b.append("}").toString();
    }

    /** The first place whose access points or cells the request names. */
    private Map<?, ?> knownPlace(Map<?, ?> location) {
        for (Object o : places) {
            Map<?, ?> place = (Map<?, ?>) o;
            List<?> wifis = (List<?>) location.get("wifis");
            List<?> cells = (List<?>) location.get("cellulars");
            for (int i = 0; wifis != null && i < wifis.size(); i++) {
                Object mac = ((Map<?, ?>) wifis.get(i)).get("macAddress");
                if (((List<?>) place.get("accessPoints")).contains(String.valueOf(mac).toLowerCase())) {
                    return place;
                }
            }
            for (int i = 0; cells != null && i < cells.size(); i++) {
                double cellId = num(((Map<?, ?>) cells.get(i)).get("cellId"));
                for (Object known : (List<?>) place.get("cells")) {
                    if (num(known) == cellId) {
                        return place;
                    }
                }
            }
        }
        return null;
    }

    /** The place whose circle holds the point, or null. */
    private Map<?, ?> placeAt(double[] point) {
        for (Object o : places) {
            Map<?, ?> place = (Map<?, ?>) o;
            Map<?, ?> center = (Map<?, ?>) place.get("center");
            double dLat = Math.toRadians(point[1] - num(center.get("latitude")));
            double dLng = Math.toRadians(point[0] - num(center.get("longitude"))) * Math.cos(Math.toRadians(point[1]));
            if (6371000 * Math.hypot(dLat, dLng) <= num(place.get("radius"))) {
                return place;
            }
        }
        return null;
    }

    private static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** A minimal JSON reader and writer for the requests, the answers and the places file. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("bad object at " + i);
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return list; }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("bad array at " + i);
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; continue; }
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            return Double.valueOf(word);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
        }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof String) {
                return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
            }
            if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
            if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            b.append('[');
            for (Object item : (List<?>) o) {
                b.append(b.length() > 1 ? "," : "").append(write(item));
            }
            return b.append(']').toString();
        }
    }
}
