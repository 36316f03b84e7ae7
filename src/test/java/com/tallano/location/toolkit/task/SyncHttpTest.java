/*
 * Runs SyncHttp.request against a local HttpServer on a free port, started before each test and
 * stopped after it. The /echo context replies with the method, the Content-Encoding header and the
 * unzipped body, so a test can see exactly what was sent. The /missing context always answers 404
 * with no body. The tests cover a gzipped POST, an error status, and the code returned when the
 * request ends before any status.
 */
package com.tallano.location.toolkit.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class SyncHttpTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with the request's method, content encoding and (unzipped) body
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
                if ("gzip".equals(encoding)) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                // A missing header prints as null, so an uncompressed POST would be echoed as
                // "POST null ...".
                byte[] out = (ex.getRequestMethod() + " " + encoding + " " + body).getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // A length of -1 sends the status with no response body.
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsGzippedJsonAndReadsTheAnswer() {
        // With the last argument true the echo reports gzip, so the body went out compressed and
        // still arrives intact.
        HttpResponse r = SyncHttp.request(base + "/echo", "POST", 5000, "{\"a\":1}", true);
        assertEquals(200, r.code);
        assertEquals("POST gzip {\"a\":1}", r.jsonData);
    }

    @Test
    public void errorStatusKeepsCodeWithoutBody() {
        HttpResponse r = SyncHttp.request(base + "/missing", "GET", 5000, null, false);
        assertEquals(404, r.code);
        // For an error status the response keeps the code and leaves jsonData null.
        assertNull(r.jsonData);
    }

    @Test
    public void failureBeforeAnyStatusGives1009() {
        // This is the same endpoint as the first test but with a null body and no gzip; the test
        // expects 1009 in place of an HTTP status.
        HttpResponse r = SyncHttp.request(base + "/echo", "POST", 5000, null, false);
        assertEquals(1009, r.code);
    }
}
