/*
 * Tests the network layer directly against a MockWebServer, without the app's test base. Before
 * and after set and clear the SERVER_SETTING system property around the server's lifetime, so
 * Network sends every request to the mock server. The reply helper queues one response and sends a
 * POST, so each call consumes exactly one queued response. The tests pin how Network.request maps
 * status codes and bodies to a Response code, error and data, and how NetworkHelper repeats a
 * request until a callback ends it.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import fr.brivevio.osmose.network.Network;
import fr.brivevio.osmose.network.NetworkHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules every screen's requests rest on: the server setting, replies read by Network, retries by NetworkHelper. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        // The trailing slash is stripped so the setting is only scheme, host and port, and request
        // paths join without a double slash.
        System.setProperty(Network.SERVER_SETTING, server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void stop() throws Exception {
        System.clearProperty(Network.SERVER_SETTING);
        server.shutdown();
    }

    private Network.Response reply(int status, String body) {
        server.enqueue(new MockResponse().setResponseCode(status).setBody(body));
        // The URL's host is never contacted, because the server setting sends the request to the
        // mock server, as the next test checks.
        return Network.request(Network.POST, "https://api.example/api/v1/x", "{}");
    }

    @Test
    public void theServerSettingReplacesSchemeAndHostOnly() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // Even with a leading space and another scheme and host, only the path is kept, and it
        // reaches the mock server unchanged.
        Network.request(Network.GET, " http://backend.example/api/v1/booking/history", null);
        assertEquals("/api/v1/booking/history", server.takeRequest().getPath());
    }

    @Test
    public void repliesAreReadByTheirErrorField() {
        Network.Response ok = reply(200, "{\"stores\": []}");
        assertEquals(Network.Response.SUCCESS, ok.code);
        assertTrue(ok.data.has("stores"));

        // A 401 with error "password" gives PASSWORD_ERROR, and error and error_description are
        // taken out of data, leaving only {"n":1}.
        Network.Response password = reply(401, "{\"error\": \"password\", \"error_description\": \"x\", \"n\": 1}");
        assertEquals(Network.Response.PASSWORD_ERROR, password.code);
        assertEquals("password", password.error);
        assertEquals("{\"n\":1}", password.data.toString());

        // An errorCode field takes precedence: it gives CODE_ERROR even though error is
        // "password".
        assertEquals(Network.Response.CODE_ERROR, reply(400, "{\"errorCode\": \"code\", \"error\": \"password\"}").code);

        // An error of "OK" counts as success, and a non-object data value stays under the "data"
        // key.
        Network.Response list = reply(200, "{\"error\": \"OK\", \"data\": [1, 2]}");
        assertEquals(Network.Response.SUCCESS, list.code);
        assertEquals(2, list.data.optJSONArray("data").length());

        // Any other error text gives GENERIC_ERROR with the text kept, and an object under "data"
        // becomes the response data itself.
        Network.Response refused = reply(409, "{\"error\": \"Stock insuffisant\", \"data\": {\"a\": 1}}");
        assertEquals(Network.Response.GENERIC_ERROR, refused.code);
        assertEquals("Stock insuffisant", refused.error);
        assertEquals(1, refused.data.optInt("a"));

        // On a 200, a top-level array or a body that is not JSON yields an empty data object
        // rather than null.
        assertEquals(0, reply(200, " [] ").data.length());
        assertEquals(0, reply(200, "<html>").data.length());
    }

    @Test
    public void failuresHaveNoData() throws Exception {
        // A 500 is GENERIC_ERROR with null data, even though its body is valid JSON.
        Network.Response internal = reply(500, "{\"stores\": []}");
        assertEquals(Network.Response.GENERIC_ERROR, internal.code);
        assertNull(internal.data);

        // With the server shut down the connection fails, so the response is NETWORK_ERROR and is
        // not valid with data.
        server.shutdown();
        Network.Response down = Network.request(Network.GET, "http://osmose.example/api/v1/stores", null);
        assertEquals(Network.Response.NETWORK_ERROR, down.code);
        assertFalse(down.isValidWithData());
    }

    @Test
    public void aRequestIsRetriedUntilItsCallbackEndsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkHelper helper = new NetworkHelper(activity);
        List<String> calls = new ArrayList<>();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\": \"Boutique inconnue\"}"));
        server.enqueue(new MockResponse().setBody("{\"ok\": true}"));
        // Each callback records its call. onError returns false and onSuccess returns true, which
        // decides whether the helper tries again.
        helper.addNetworkRequest(Network.GET, "http://osmose.example/api/v1/stores", null, 10, new NetworkHelper.Callback() {
            @Override
            public boolean onSuccess(JSONObject data) {
                calls.add("success " + data.optBoolean("ok"));
                return true;
            }

            @Override
            public void onRawError(String error, JSONObject data) {
                calls.add("raw " + error);
            }

            @Override
            public boolean onError(int responseCode) {
                calls.add("error " + responseCode);
                return false;
            }
        });
        // Adding a request sends nothing until the helper is resumed.
        assertEquals(0, server.getRequestCount());

        helper.resume();
        // The loop alternates running the main looper with real sleeps, because the request runs
        // off the main thread and posts its callbacks back. It stops at five recorded calls or
        // after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; calls.size() < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Each failed reply calls onRawError then onError with 3, and the false return lets the
        // helper send again. The 500 carries no error text, hence "raw null", and three requests
        // reach the server in all.
        assertEquals(List.of("raw null", "error 3", "raw Boutique inconnue", "error 3", "success true"), calls);
        assertEquals(3, server.getRequestCount());
    }
}
