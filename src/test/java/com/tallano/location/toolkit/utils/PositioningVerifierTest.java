/*
 * Checks that PositioningVerifier posts a device verification to a loopback server when client
 * info is first set, and posts again only after the custom id changes. The handler records the
 * method, query and body of each post in a copy-on-write list, which the test polls while idling
 * the main looper. The app package is given a signature before the verifier is built. tearDown
 * clears the server setting and the custom id in DeviceUtils so that static state does not carry
 * into other tests.
 */
package com.tallano.location.toolkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.task.HttpPostTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 13: the device verification is posted once, and again when an id changes. */
@RunWith(RobolectricTestRunner.class)
public class PositioningVerifierTest {

    /**
     * Created inside the test, so tearDown assumes the test has assigned it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpPostTask.SERVER_SETTING);
        server.stop(0);
        DeviceUtils.setCustomId("");
    }

    @Test
    public void verifiesOnceAndAgainWhenTheCustomIdChanges() throws Exception {
        // Copy-on-write, because the server thread adds entries while the test thread reads them.
        final List<String> posts = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/positioning/v1/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The whole body is read before answering, so the recorded entry holds the
                // complete JSON.
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // Each entry has the form "METHOD query body", which is why the assertions match a
                // prefix such as "POST access_key=key-1 {".
                posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body.toString("UTF-8"));
                // A length of -1 tells the JDK server that the response has no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty(HttpPostTask.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());

        Context context = RuntimeEnvironment.getApplication();
        // The host installs every app signed.
        PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        app.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // Installing the changed PackageInfo gives the app one signature, which the package
        // manager then returns.
        Shadows.shadowOf(context.getPackageManager()).installPackage(app);
        StringFields client = new StringFields();
        client.product = "WzLocation";
        client.userAgent = "WzLocation/test";
        client.accessKey = "key-1";
        client.deviceId = DeviceUtils.getDeviceId(context);
        // Starts from an empty custom id, so the later change to user-2 is the only one.
        DeviceUtils.setCustomId("");
        PositioningVerifier verifier = new PositioningVerifier(context);

        verifier.setClientInfo(client);
        await(posts, 1);
        long deadline = System.currentTimeMillis() + 10000;
        // Also waits, with the same 10 s limit, until DeviceUtils reports a nonzero id modify time
        // before the post is inspected and the verifier is called again.
        while (DeviceUtils.getDeviceIdModifyTime(context) == 0 && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String first = posts.get(0);
        // Passing the post as the message prints it in full when the check fails.
        assertTrue(first, first.startsWith("POST access_key=key-1 {\"asset\":{\"id\":\"" + client.deviceId + "\""));
        assertTrue(first, first.contains("\"virtualMachineCredit\":"));
        assertTrue(first, first.contains("\"platform\":{\"type\":\"ANDROID\",\"android\":{\"code\":"));
        assertTrue(first, first.contains("\"product\":{\"name\":\"WzLocation\",\"version\":\"1.3.1\"}"));

        verifier.setClientInfo(client);      // nothing changed: no post
        DeviceUtils.setCustomId("user-2");
        verifier.setClientInfo(client);      // the custom id changed: posted again
        await(posts, 2);
        // The extra 200 ms gives a stray third post time to arrive, so the size check would catch
        // it.
        Thread.sleep(200);
        assertEquals(2, posts.size());
        assertTrue(posts.get(1), posts.get(1).contains("\"customizedId\":\"user-2\""));
    }

    /**
     * Polls for up to 10 s while idling the main looper, then asserts the exact count, so an extra
     * post fails too.
     */
    private static void await(List<String> posts, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (posts.size() < count && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, posts.size());
    }
}
