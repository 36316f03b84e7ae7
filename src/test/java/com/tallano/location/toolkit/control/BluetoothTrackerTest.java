/*
 * Exercises the Bluetooth path under Robolectric. A scanner whose receiver is gone must not start
 * discovery. A device reported through a found broadcast must appear in the JSON the tracker
 * posts. Destroying the service must end discovery and drop the receiver. Each test grants the
 * Bluetooth permissions and enables the shadow adapter first, so neither a missing permission nor
 * a disabled adapter can explain the outcome. Uploads are pointed through the
 * HttpPostTask.SERVER_SETTING system property, which each test clears in finally so later tests do
 * not inherit it.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tallano.location.toolkit.ServiceDefault;
import com.tallano.location.toolkit.bluetooth.BluetoothScanner;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.task.HttpPostTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTrackerTest {

    /** Once unregistered, the scanner neither unregisters again nor scans without its receiver. */
    @Test
    public void unregisteredScannerStaysIdle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothScanner scanner = new BluetoothScanner(app);
        scanner.register();
        scanner.unregister();
        // The second unregister must be harmless, and startScan after it must leave the adapter
        // not discovering.
        scanner.unregister();
        scanner.startScan();
        assertFalse(adapter.isDiscovering());
    }

    /** A device found by the Bluetooth scan is posted in the tracker's upload body. */
    @Test
    public void scanResultReachesUploadBody() throws Exception {
        // A capacity of 4 is ample for the one post expected; offer returns false instead of
        // blocking if the queue is full.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the server setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                // The body may be gzip-compressed; unzipping it here keeps the JSON assertion
                // independent of that choice.
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // Each entry is the request URI, a space, then the body, which is the shape the
                // startsWith check below relies on.
                bodies.offer(exchange.getRequestURI() + " " + out.toString("UTF-8"));
                // A length of -1 sends status 200 with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty(HttpPostTask.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
            BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
            shadowOf(adapter).setEnabled(true);
            LocationOption option = new LocationOption();
            option.scanBluetooth = true; // the option's flag for Bluetooth scanning
            BluetoothTracker tracker = new BluetoothTracker(app, option);
            StringFields request = new StringFields();
            request.accessKey = "key1";
            tracker.setRequest(request);
            // Both hour-long arguments are far beyond the test's run time, and the post checked
            // below follows the explicit upload call.
            tracker.start(3600000, 3600000, option);

            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55"));
            found.putExtra(BluetoothDevice.EXTRA_NAME, "beacon");
            // On Android EXTRA_RSSI is a short, hence the cast; the -60 must show up as
            // signalStrength -60 in the body.
            found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
            app.sendBroadcast(found);
            // Idling the main looper runs the queued broadcast receiver before upload, so the
            // device is already recorded when the body is built.
            shadowOf(Looper.getMainLooper()).idle();
            tracker.upload();
            tracker.stop();

            // Waits up to 10 s because the post may be sent from another thread; a null result
            // means nothing was posted.
            String posted = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(posted);
            // The access_key query value must be the request's accessKey, key1.
            assertTrue(posted, posted.startsWith("/location/hub/v1/tracks?access_key=key1 "));
            assertTrue(posted, posted.contains(
                    "\"bluetooths\":[{\"macAddress\":\"00:11:22:33:44:55\",\"signalStrength\":-60,\"name\":\"beacon\"}]"));
        } finally {
            System.clearProperty(HttpPostTask.SERVER_SETTING);
            server.stop(0);
        }
    }

    /** The scan that the service started for the option stops, and its receiver goes, when the service is destroyed. */
    @Test
    public void serviceDestroyEndsBluetoothScan() throws Exception {
        System.setProperty(HttpPostTask.SERVER_SETTING, "http://127.0.0.1:1"); // nothing listens there
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
            shadowOf(adapter).setEnabled(true);
            ServiceDefault service = new ServiceDefault();
            service.onCreate(app);
            // The messenger wraps the service's binder, so these messages reach the service the
            // way a bound client's would.
            Messenger messenger = new Messenger(service.onBind(new Intent()));
            LocationOption option = new LocationOption();
            option.scanBluetooth = true;
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_OPTION", option);
            bundle.putString("Product", "WzLocation");
            // Codes 1, 7 and 2 are sent in this order, and only 7 carries the bundle with the
            // option and the product.
            messenger.send(Message.obtain(null, 1));
            messenger.send(Message.obtain(null, 7, bundle));
            messenger.send(Message.obtain(null, 2));
            // The service may act on the messages after send returns, so discovery is polled every
            // 20 ms for up to 10 s.
            long deadline = System.currentTimeMillis() + 10000;
            while (!adapter.isDiscovering() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertTrue(adapter.isDiscovering());
            // Both checks run straight after onDestroy returns, so the scan must stop and the
            // receiver must be unregistered within that call.
            service.onDestroy();
            assertFalse(adapter.isDiscovering());
            assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        } finally {
            System.clearProperty(HttpPostTask.SERVER_SETTING);
        }
    }
}
