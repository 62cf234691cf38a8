/*
 * Runs the metrics code under Robolectric against a real HTTP server on loopback. The server
 * records every request it gets into a shared list and answers with the status named by the
 * request path. The tests then check the recorded requests and the callbacks the client received.
 * Other tests read the Android settings and location fixes that the tests plant, and check the
 * values that events, properties, the session model and the geo provider derive from them.
 */
package tv.belsario.metrics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import testing.Host;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.GeoProvider;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.model.session.app.AppSessionModel;

/** Metrics events, their transport, the HTTP client under it, and the values that events carry. */
@RunWith(RobolectricTestRunner.class)
public class MetricsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ContentResolver settings = app.getContentResolver();
  private final ConfigManager config = new ConfigManager(app, "APP_ID");
  /**
   * Holds one entry per request, as "METHOD URI CONTENT-TYPE BODY". It is copy-on-write because
   * the server's handler thread appends while the test thread reads.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private HttpServer server;

  /** A server on loopback that answers each path with the status that the path names. */
  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port, which url() reads back later. Backlog 0 asks for
    // the default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      InputStream body = exchange.getRequestBody();
      ByteArrayOutputStream read = new ByteArrayOutputStream();
      // The whole body is read before answering, so the recorded entry holds everything the client
      // sent.
      body.transferTo(read);
      // A request without a Content-Type header records the word "null" in that slot.
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
          + exchange.getRequestHeaders().getFirst("Content-Type") + " " + read.toString(StandardCharsets.UTF_8));
      byte[] answer = "done".getBytes(StandardCharsets.UTF_8);
      // The status comes from the path without its leading slash: "/503" answers 503. A path that
      // is not a number makes parseInt throw inside the handler. The four-byte "done" body is sent
      // with every status.
      exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
    // Every device-id assertion below expects this ANDROID_ID.
    Settings.Secure.putString(settings, Settings.Secure.ANDROID_ID, "a1b2c3");
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private String url(int status) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + status;
  }

  /**
   * The receiver is registered before log() is called, so a broadcast sent during the call is not
   * missed. Only the first notification is parsed as the event's JSON.
   */
  private JSONObject logged(IMetrics metrics, String event) throws Exception {
    List<String> notifications = new CopyOnWriteArrayList<>();
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        notifications.add(intent.getStringExtra("tv.belsario.EXTRA.METRICS_EVENT"));
      }
    }, new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
    metrics.log(new MetricsEvent(event), new MetricsProperties());
    waitFor(() -> !notifications.isEmpty());
    return new JSONObject(notifications.get(0));
  }

  @Test
  public void senderEventsCarryTheSessionAndThisDevice() throws Exception {
    // The session attribute "loginStatus" is expected back under an upper-cased,
    // "CUSTOM_"-prefixed key.
    AppSessionModel.getInstance().setCustomAttributes(new JSONObject().put("loginStatus", "guest"));
    JSONObject event = logged(new SenderMetricsImpl(app, config), "VIDEO_CAST");
    assertEquals("VIDEO_CAST", event.getString("EVENT"));
    assertEquals("guest", event.getString("CUSTOM_LOGINSTATUS"));
    assertEquals("APP_ID", event.getString("APP_ID"));
    assertEquals("a1b2c3", event.getString("distinct_id"));
    assertEquals("a1b2c3", event.getString("REMOTE_DEVICE_ID"));
    assertEquals("Android", event.getString("REMOTE_DEVICE_TYPE"));
    // The sender event carries the advertising id from AdvertisingIdClient, upper-cased. The limit
    // flag is expected as the string "false", not a boolean.
    assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId().toUpperCase(), event.getString("IDFA"));
    assertEquals("false", event.getString("REMOTE_LIMIT_AD_TRACKING"));
    assertTrue(event.getLong("VZB_TIMESTAMP") > 0);
  }

  @Test
  public void receiverEventsCarryTheScreenKeys() throws Exception {
    // The receiver event takes its advertising id and limit flag from these secure settings.
    // "ab-12" is expected back as "AB-12", and the stored 1 as the string "true".
    Settings.Secure.putString(settings, "advertising_id", "ab-12");
    Settings.Secure.putInt(settings, "limit_ad_tracking", 1);
    JSONObject event = logged(new ReceiverMetricsImpl(app, config), "SCREEN_LAUNCHED");
    assertEquals("android", event.getString("SCREEN_DEVICE_TYPE"));
    assertEquals("a1b2c3", event.getString("SCREEN_DEVICE_ID"));
    assertEquals("5.7.9", event.getString("SCREEN_SDK_VERSION"));
    assertEquals("AB-12", event.getString("SCREEN_IDFA"));
    assertEquals("true", event.getString("SCREEN_LIMIT_AD_TRACKING"));
  }

  @Test
  public void theTransportSendsTheEventInTheQuery() throws Exception {
    MetricsProperties properties = new MetricsProperties();
    properties.put(MetricsProperties.Key.VIDEO_ID, "42");
    properties.put(MetricsProperties.Key.VIDEO_TITLE, "Day > Night");
    List<Object> results = new CopyOnWriteArrayList<>();
    // The callback gets true on a 2xx answer. Host.into collects each value it is given into
    // results.
    new MetricsTransport().encodeAndTransmitData(new MetricsEvent("VIDEO_CAST"), properties, url(200), Host.into(results));
    waitFor(() -> !results.isEmpty());
    assertEquals(true, results.get(0));
    String request = requests.get(0);
    assertTrue(request.startsWith("GET /200?data="));
    // The server reads the query as a form, where '+' stands for a space.
    String data = URLDecoder.decode(request.substring("GET /200?data=".length(), request.indexOf(' ', 4)), StandardCharsets.UTF_8);
    // The decoded query is the event name plus the properties in insertion order. The '>' in the
    // title survives the JSON and Base64 round trip unchanged.
    assertEquals("{\"event\":\"VIDEO_CAST\",\"properties\":{\"VIDEO_ID\":\"42\",\"VIDEO_TITLE\":\"Day > Night\"}}",
        new String(Base64.decode(data, Base64.NO_WRAP)));

    List<Object> failed = new CopyOnWriteArrayList<>();
    // A 404 from the same path scheme makes the transport report an error message instead of true.
    new MetricsTransport().encodeAndTransmitData(new MetricsEvent("VIDEO_CAST"), properties, url(404), Host.into(failed));
    waitFor(() -> !failed.isEmpty());
    assertEquals("Error transmitting metrics event", failed.get(0));
  }

  /** What a request ended with: "success STATUS BODY" or "failure STATUS ERROR". */
  private static AsyncHttpResponseHandler into(final String[] outcome) {
    // A one-element array serves as a slot the anonymous handler can write to.
    return new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        outcome[0] = "success " + statusCode + " " + new String(responseBody, StandardCharsets.UTF_8);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A failure without a Throwable records "null", which is how the 503 case below is told
        // apart from a connection error.
        outcome[0] = "failure " + statusCode + " " + (error == null ? null : error.getClass().getSimpleName());
      }
    };
  }

  private static String outcome(String[] outcome) {
    waitFor(() -> outcome[0] != null);
    return outcome[0];
  }

  @Test
  public void theHttpClientSendsBodiesAndReportsFailures() throws Exception {
    // The LinkedHashMap fixes the field order, so the expected body is "a=1%202&b=x", with the
    // space encoded as %20 rather than '+'.
    Map<String, String> form = new LinkedHashMap<>();
    form.put("a", "1 2");
    form.put("b", "x");
    String[] posted = new String[1];
    AsyncHttp.getInstance().post(url(201), form, into(posted));
    assertEquals("success 201 done", outcome(posted));
    // Indexes into requests are safe here because each call is awaited before the next one is
    // made.
    assertEquals("POST /201 application/x-www-form-urlencoded a=1%202&b=x", requests.get(0));

    String[] json = new String[1];
    AsyncHttp.getInstance().postJSON(url(200), new JSONObject().put("k", 1), into(json));
    assertEquals("success 200 done", outcome(json));
    assertEquals("POST /200 application/json {\"k\":1}", requests.get(1));

    String[] unavailable = new String[1];
    AsyncHttp.getInstance().getFast(url(503), into(unavailable));
    // A 503 answer is a failure with its status and no Throwable.
    assertEquals("failure 503 null", outcome(unavailable));

    String[] refused = new String[1];
    // The URL is taken while the server runs, so the DELETE targets the port it had.
    String closed = url(200);
    server.stop(0);
    AsyncHttp.getInstance().delete(closed, into(refused));
    // With nothing listening, the client reports status -1 and a ConnectException.
    assertEquals("failure -1 ConnectException", outcome(refused));
  }

  @Test
  public void propertiesCombineAppendAndFilter() throws Exception {
    MetricsProperties properties = new MetricsProperties();
    properties.put(MetricsProperties.Key.APP_ID, "mine");
    // combine keeps an existing key ("mine" stays) and adds only new ones, such as VIDEO_ID.
    properties.combine(new JSONObject().put("APP_ID", "theirs").put("VIDEO_ID", "42"));
    assertEquals("{\"APP_ID\":\"mine\",\"VIDEO_ID\":\"42\"}", properties.getProperties().toString());
    // append, unlike combine, overwrites an existing key.
    properties.append(new JSONObject().put("APP_ID", "theirs"));
    assertEquals("theirs", properties.getProperties().getString("APP_ID"));

    // A filter of "[" leaves both entries in place.
    properties.sanitizeProperties("[");
    assertEquals(2, properties.getProperties().length());
    // "video" keeps VIDEO_ID and drops APP_ID, so the match ignores case.
    properties.sanitizeProperties("video");
    assertEquals("{\"VIDEO_ID\":\"42\"}", properties.getProperties().toString());
    assertTrue(properties.has(MetricsProperties.Key.VIDEO_ID));
  }

  @Test
  public void sessionAttributesAreSetOrAdded() throws Exception {
    AppSessionModel model = AppSessionModel.getInstance();
    JSONObject set = new JSONObject().put("a", 1);
    model.setCustomAttributes(set);
    set.put("b", 2);
    // JSONObject does not override equals, so this passes only if the model holds the very object
    // that was set. That is why the later put is visible through it.
    assertEquals(set, model.getCustomProperties());
    model.addCustomAttributes(new JSONObject().put("a", 3).put("c", 4));
    assertEquals("{\"a\":3,\"b\":2,\"c\":4}", model.getCustomProperties().toString());
    // After addCustomAttributes the model shows a=3, b=2, c=4 while the original object keeps a=1.
    // Adding therefore builds a new object rather than changing the one that was set.
    assertEquals("{\"a\":1,\"b\":2}", set.toString());

    Settings.Secure.putString(settings, "advertising_id", "fire-id");
    // For "firetv" the id is read from the advertising_id setting as stored, with no upper-casing.
    // For "android" it comes from AdvertisingIdClient.
    assertEquals("fire-id", model.getDeviceIDFA("firetv"));
    assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), model.getDeviceIDFA("android"));
    assertEquals("false", model.getLimitAdTracking("firetv"));
  }

  private static Location fix(String provider, double latitude) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    // The longitude is the negated latitude, so one number identifies a fix in both getters.
    location.setLongitude(-latitude);
    return location;
  }

  @Test
  public void geoPrefersGpsAndNeedsPermission() {
    ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 10));
    locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 20));
    GeoProvider geo = new GeoProvider(app);
    // Both providers have fixes, yet without a location permission no location is returned.
    assertNull(geo.getLocation());

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    // With both fixes present, the GPS fix (20, -20) wins over the network one (10).
    assertEquals(20, geo.getLatitude(), 0);
    assertEquals(-20, geo.getLongitude(), 0);
    locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    // Once GPS has no fix, the network fix at latitude 10 is used.
    assertEquals(10, geo.getLatitude(), 0);
    assertEquals(10, geo.getLocation().getLatitude(), 0);
    locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
    // With neither provider holding a fix, the last location found (latitude 10) is still
    // returned.
    assertEquals(10, geo.getLocation().getLatitude(), 0);
  }
}
