/*
 * Exercises DynamicLoader's update path against an in-process HTTP server on loopback. setUp
 * serves a build descriptor whose checksum is read from the md5 field when each request arrives,
 * along with the package bytes, and points HttpPostTask's server setting at that server. The first
 * test advertises the real md5 and polls until the download completes. It then checks the stored
 * checksum, the update-check throttle, and that starting WzService copies the package to app.jar.
 * The second test advertises a checksum that does not match and expects the download to be deleted
 * and a failure time to be recorded.
 */
package com.tallano.location.toolkit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tallano.location.WzService;
import com.tallano.location.toolkit.task.HttpPostTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 12: update check, download and md5 check against a loopback server, then the next start. */
@RunWith(RobolectricTestRunner.class)
public class DynamicLoaderTest {

    /**
     * Its length is the completion signal the first test polls for, and its md5 is what the
     * descriptor advertises.
     */
    private static final byte[] PACKAGE = "not a dex, just package bytes".getBytes(Charset.forName("UTF-8"));
    private HttpServer server;
    /**
     * Counts descriptor requests; the throttle check expects exactly one across two prepare calls.
     */
    private final AtomicInteger descriptorHits = new AtomicInteger();
    /**
     * Read by the handler at request time, so each test must set it before calling prepare.
     */
    private String md5;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the server setting is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/location/sdk/android/build.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                descriptorHits.incrementAndGet();
                // the local version 138 is the least the update supports
                reply(exchange, ("{\"version\":139,\"minSupportVersion\":138,\"checksumType\":\"md5\",\"checksumValue\":\""
                        + md5 + "\",\"packageUrl\":\"https://dl.vendor.example/location/sdk/android/wz.jar\"}")
                        .getBytes(Charset.forName("UTF-8")));
            }
        });
        server.createContext("/location/sdk/android/wz.jar", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, PACKAGE);
            }
        });
        server.start();
        // Sends the SDK's requests to this server; tearDown clears the property so it does not
        // reach other tests.
        System.setProperty(HttpPostTask.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpPostTask.SERVER_SETTING);
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // A fixed body length makes the JDK server send a Content-Length response; a length of 0
        // would mean chunked.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void matchingPackageIsKeptAndTheNextStartInstallsIt() throws Exception {
        File source = File.createTempFile("pkg", ".jar");
        Files.write(source.toPath(), PACKAGE);
        // The md5 of a temporary file holding the same bytes is the value the downloaded package
        // must match.
        md5 = FileCleaner.getMd5(source);
        final File wz = new File(DynamicLoader.getWzJarPath(context));

        DynamicLoader.prepare(context);
        // The active count of the AsyncTask pool shows when background work has ended, so the loop
        // waits for the full file and for the check after the download, for up to 10 s.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10000;
        while (!(wz.length() == PACKAGE.length && pool.getActiveCount() == 0) && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets results posted from the background tasks run while the
            // loop waits.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted by the final task before the assertions read the
        // preferences.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wz.exists());
        assertEquals(md5, PreferenceHelper.getJarChecksum(context));
        // A fail time of 0 means no failed update was recorded.
        assertEquals(0, PreferenceHelper.getLastUpdateFailTime(context));

        // Checked less than an hour ago: no second request.
        DynamicLoader.prepare(context);
        assertFalse(DynamicLoader.shouldCheckUpdate(context));
        assertEquals(1, descriptorHits.get());
        // Moving the last check two hours (7,200,000 ms) back reopens the check window.
        PreferenceHelper.setLastCheckUpdateTime(context, System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        assertTrue(DynamicLoader.shouldCheckUpdate(context));

        // The next start copies the package to app.jar; it is no dex, so ServiceDefault runs.
        WzService service = Robolectric.buildService(WzService.class).create().get();
        File app = new File(DynamicLoader.getAppJarPath(context));
        assertArrayEquals(PACKAGE, Files.readAllBytes(app.toPath()));
        // A binder is expected even though the copied package cannot be loaded.
        assertNotNull(service.onBind(new Intent()));
    }

    @Test
    public void wrongMd5DeletesThePackageAndRecordsTheFailure() throws Exception {
        md5 = "00000000000000000000000000000000";
        DynamicLoader.prepare(context);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls on the fail time instead of the file length, because a rejected package does not
        // stay on disk.
        while (PreferenceHelper.getLastUpdateFailTime(context) == 0 && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotEquals(0, PreferenceHelper.getLastUpdateFailTime(context));
        assertFalse(new File(DynamicLoader.getWzJarPath(context)).exists());
    }
}
