/*
 * Sends one metrics event to a server as an HTTP GET. encodeData wraps the event and its
 * properties in a JSON object, Base64-encodes it and appends it, URL-escaped, as the data query
 * parameter. transmit issues the request through the shared AsyncHttp instance and reports the
 * outcome to an optional callback. If building the JSON fails, no request is made and the callback
 * is never invoked.
 */
package tv.belsario.metrics.internal;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MetricsTransport {

	private static final String LOG_TAG = "MetricsTransport";

    public MetricsTransport() {
    }

    
    public void encodeAndTransmitData(MetricsEvent event, MetricsProperties properties, String metricsURL, final ICommandCallback<Boolean> callback) {
        String encodedURL = encodeData(event, properties, metricsURL);
        // A null or empty result means encoding failed; the call then returns silently without
        // notifying the callback.
        if (!TextUtils.isEmpty(encodedURL)) {
            transmit(encodedURL, callback);
        }
    }

    private String encodeData(MetricsEvent event, MetricsProperties properties, String metricsURL)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("properties", properties.getProperties());
        } catch (JSONException e) {
        	Logger.e(LOG_TAG, "Error creating metrics json data: " + e.getLocalizedMessage());
            return null;
        }

        String jsonString = json.toString();
        Logger.d(LOG_TAG, "Before encoding = " + jsonString + ",\t Sending to the url: = " + metricsURL);
        // NO_WRAP keeps the output on one line. Example: "{}" encodes to "e30=", sent as
        // "e30%3D" once URL-escaped.
        String encoded = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);

	    String encodedURL = String.format("%s?data=%s", metricsURL, Uri.encode(encoded));
        Logger.v(LOG_TAG, "EncodedURL = " + encodedURL);
        return encodedURL;
    }
    
    private void transmit(String encodedURL, final ICommandCallback<Boolean> callback)
    {
	    Logger.d(LOG_TAG, "HTTP GET " + encodedURL);
        // Only the success or failure branch is reported. The status code, headers and body are
        // dropped.
        AsyncHttp.getInstance().get(encodedURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The callback may be null, for fire-and-forget sends.
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) {
                    // Replaces the transport's throwable with a fixed error message, so callers
                    // cannot see the underlying cause.
                    callback.onFailure(BelsarioError.newError("Error transmitting metrics event"));
                }
            }
        });
    }
    
}
