/*
 * Sends HTTP requests through HttpURLConnection away from the calling code and delivers each
 * outcome to an IAsyncHttpResponseHandler. Every public verb method picks a method string,
 * Content-Type and read timeout, then funnels into the seven-argument execute, which hands a
 * Runnable to AsyncManager.runInBackground and returns its Future. That Runnable opens the
 * connection and applies timeouts, method, headers and body in that order. It then reads status,
 * headers and body, closes the body stream, logs the exchange, and posts a success or failure
 * callback through AsyncManager.runOnUI. No state is shared between requests; each request keeps
 * its data in locals of its own Runnable.
 */
package tv.belsario.utils.Async;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Concrete implementation of IHttpClient that uses HttpURLConnection as the client.
 *
 */
public class HttpUrlConnectionHttpClient implements IHttpClient {

    /**
     * Tag passed to Logger for the stream-close warnings and for the full request log.
     */
    private static final String LOG_TAG = "HttpUrlConnectionHttpClient";

    /**
     * Method strings handed directly to HttpURLConnection.setRequestMethod; POST is also compared
     * in setRequestMethod to turn on request output.
     */
    static final String GET    = "GET";
    static final String POST   = "POST";
    static final String PUT    = "PUT";
    static final String HEAD   = "HEAD";
    static final String DELETE = "DELETE";
    static final String OPTIONS = "OPTIONS";
    static final String TRACE = "TRACE";

    // Timeout values
    static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    /**
     * Read timeouts in milliseconds: getFast uses 5000 and get uses 40000, while put, delete and
     * every post variant pass 0, which HttpURLConnection treats as no read timeout; all requests
     * share the 5000 ms connect timeout.
     */
    static final int SHORT_READ_TIMEOUT         = 5000;
    static final int LONG_READ_TIMEOUT          = 40000;


    //-----------------------------------------------
    // IHttpClient - Implementation
    //-----------------------------------------------

    /**
     * Executes a GET request for the specific URL. The response is delivered to the given handler.
     *
     * @param url                   the URL to send the request to.
     * @param res                   the response handler instance
     */
    @Override
    public Future<?> get(String url, IAsyncHttpResponseHandler res) {
        return get(url, null, res);
    }

    @Override
    public Future<?> get(String url, Map<String, String> headers, IAsyncHttpResponseHandler res) {
        // Plain GET tolerates up to 40 seconds without data arriving, and sends no body.
        return execute(url, GET, headers, null, res, LONG_READ_TIMEOUT);
    }

    @Override
    public Future<?> getFast(String url, IAsyncHttpResponseHandler res) {
        return getFast(url, null, res);
    }

    @Override
    public Future<?> getFast(String url, Map<String, String> headers, IAsyncHttpResponseHandler res) {
        return execute(url, GET, headers, null, res, SHORT_READ_TIMEOUT);
    }

    @Override
    public Future<?> put(String url, IAsyncHttpResponseHandler res) {
        return put(url, null, res);
    }

    @Override
    public Future<?> put(String url, Map<String, String> headers, IAsyncHttpResponseHandler res) {
        // PUT goes out with a null body, so nothing is written and setDoOutput is never enabled
        // for it.
        return execute(url, PUT, headers, null, res);
    }

    @Override
    public Future<?> delete(String url, IAsyncHttpResponseHandler res) {
        return delete(url, null, res);
    }

    @Override
    public Future<?> delete(String url, Map<String, String> headers, IAsyncHttpResponseHandler res) {
        return execute(url, DELETE, headers, null, res);
    }

    @Override
    public Future<?> post(String url, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res) {
        return post(url, null, requestBodyParams, res);
    }

    @Override
    public Future<?> post(String url, Map<String, String> headers, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res) {
        // Copying into a new map leaves the caller's map unchanged; the puts below then overwrite
        // any caller value stored under exactly the keys Accept and Content-Type.
        Map<String, String> requestHeaders = headers != null ? new HashMap<>(headers) : new HashMap<>();

        // default post type is url encoded
        requestHeaders.put("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        // The params become a form-encoded string, for example {q: "a b"} gives "q=a%20b"; a null
        // map yields a null body and nothing is written.
        return execute(url, POST, requestHeaders, encodeRequestBody(requestBodyParams), res);
    }

    @Override
    public Future<?> postText(String url, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res) {
        return postText(url, null, requestBodyParams, res);
    }

    @Override
    public Future<?> postText(String url, Map<String, String> headers, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res) {
        Map<String, String> requestHeaders = headers != null ? new HashMap<>(headers) : new HashMap<>();
        // Only the Content-Type differs from post; the body is still built by the same
        // encodeRequestBody(Map), so it is form-encoded text.
        requestHeaders.put("Content-Type", "text/plain");

        return execute(url, POST, requestHeaders, encodeRequestBody(requestBodyParams), res);
    }

    @Override
    public Future<?> postJSON(String url, JSONObject json, IAsyncHttpResponseHandler res) {
        return postJSON(url, null, json, res);
    }

    @Override
    public Future<?> postJSON(String url, Map<String, String> headers, JSONObject json, IAsyncHttpResponseHandler res) {
        Map<String, String> requestHeaders = headers != null ? new HashMap<>(headers) : new HashMap<>();
        requestHeaders.put("Content-Type", "application/json");

        // The JSON body is the JSONObject's toString output, later written as UTF-8 by
        // setRequestBody.
        return execute(url, POST, requestHeaders, encodeRequestBody(json), res);
    }

    @Override
    public Future<?> postXML(String url, String xml, IAsyncHttpResponseHandler res) {
        return postXML(url, null, xml, res);
    }

    @Override
    public Future<?> postXML(String url, Map<String, String> headers, String xml, IAsyncHttpResponseHandler res) {
        Map<String, String> requestHeaders = headers != null ? new HashMap<>(headers) : new HashMap<>();
        requestHeaders.put("Content-Type", "text/xml");

        // The XML string is sent as given, with no step beyond the UTF-8 conversion in
        // setRequestBody.
        return execute(url, POST, requestHeaders, xml, res);
    }






    //-----------------------------------------------
    // Shared Client Implementation
    //    Calls the funnel execute method.
    //-----------------------------------------------

    private Future<?> execute(String url, String httpMethod, Map<String, String> headers, String requestBody, IAsyncHttpResponseHandler responseHandler) {
        // Calls without an explicit read timeout pass 0, meaning no read limit, plus the default
        // 5000 ms connect timeout.
        return execute(url, httpMethod, headers, requestBody, responseHandler, 0, DEFAULT_CONNECTION_TIMEOUT);
    }

    private Future<?> execute(String url, String httpMethod, Map<String, String> headers, String requestBody, IAsyncHttpResponseHandler responseHandler, int timeout) {
        return execute(url, httpMethod, headers, requestBody, responseHandler, timeout, DEFAULT_CONNECTION_TIMEOUT);
    }

    //-----------------------------------------------
    // Funnel - Client Implementation
    //-----------------------------------------------

    Future<?> execute(final String requestUrl, final String requestHttpMethod, final Map<String, String> requestHeaders, final String requestBody, final IAsyncHttpResponseHandler asyncHttpResponseHandler, final int readTimeOut, final int connectTimeout) {

        // All network work sits inside this Runnable; execute itself only builds it and returns
        // the Future from AsyncManager.runInBackground.
        return AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                // Sentinels kept when a step fails: responseCode stays -1 if the exception comes
                // before a status is read, and headers, length and body keep their null or -1
                // values, which the log and failure callback then receive.
                int responseCode = -1;
                Header[] responseHeaders = null;
                int responseBodyLength = -1;
                byte[] responseBody = null;
                Throwable exception = null;
                try {
                    // openConnection does not connect yet; the timeouts and request settings below
                    // must be applied before getOutputStream or getResponseCode opens the actual
                    // connection.
                    urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();

                    // Set Session Timeouts
                    urlConnection.setConnectTimeout(connectTimeout);
                    urlConnection.setReadTimeout(readTimeOut);

                    // Set Request with Headers and Body
                    setRequestMethod(urlConnection, requestHttpMethod);
                    setRequestHeaders(urlConnection, requestHeaders);
                    // Writing the body connects and sends the request, so method and headers have
                    // to be set first; HttpURLConnection rejects setRequestProperty once
                    // connected.
                    setRequestBody(urlConnection, requestBody);

                    // Process the Response
                    responseCode = urlConnection.getResponseCode();
                    responseHeaders = getResponseHeaders(urlConnection);
                    responseBodyLength = urlConnection.getContentLength();
                    InputStream responseBodyStream = getResponseBodyStream(urlConnection);
                    // Without a handler the body is never read, so responseBody stays null in the
                    // log.
                    if (asyncHttpResponseHandler != null) {
                        responseBody = asyncHttpResponseHandler.processResponseBody(responseBodyStream, responseBodyLength);
                    }
                } catch (Exception e) {
                    // Any exception, including one from processResponseBody, is stored rather than
                    // propagated, so logging and the callback still run afterwards.
                    exception = e;
                } finally {
                    // Close the Response Body stream
                    closeResponseBodyStream(urlConnection);
                }

                // Log the request and response
                logRequest(requestUrl, requestHttpMethod, requestHeaders, requestBody,
                        responseCode, responseHeaders, responseBodyLength, responseBody, exception);

                // Now send success or failure message
                handleResponse(responseCode, responseHeaders, responseBody, exception, asyncHttpResponseHandler);
            }

            // Closes whichever stream getResponseBodyStream selects, asking for it a second time;
            // if the connection never produced a status that lookup can throw IOException, which
            // is only logged as a warning, and a null stream is skipped.
            private void closeResponseBodyStream(HttpURLConnection urlConnection) {
                if (urlConnection != null) {
                    InputStream responseBodyStream = null;
                    try {
                        responseBodyStream = getResponseBodyStream(urlConnection);
                    } catch (IOException e) {
                        Logger.w(LOG_TAG, e.getLocalizedMessage());
                    }
                    if (responseBodyStream != null) {
                        try {
                            responseBodyStream.close();
                        } catch (IOException e) {
                            Logger.w(LOG_TAG, e.getLocalizedMessage());
                        }
                    }
                }
            }
        });
    }



    private void setRequestMethod(HttpURLConnection urlConnection, String requestHttpMethod) throws ProtocolException {
        // HttpURLConnection throws ProtocolException for a method name it does not accept;
        // doOutput is enabled only for POST, and getOutputStream in setRequestBody needs it
        // enabled.
        urlConnection.setRequestMethod(requestHttpMethod);
        if (POST.equals(requestHttpMethod)) {
            urlConnection.setDoOutput(true);
        }
    }

    private void setRequestHeaders(HttpURLConnection urlConnection, Map<String, String> requestHeaders) {
        if (requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Each entry is appended as a query parameter so Uri.Builder percent-encodes keys and values;
     * the iteration order of the given map decides the parameter order.
     */
    private String encodeRequestBody(Map<String, String> requestBodyParams) {
        Uri uri = null;
        if (requestBodyParams != null) {
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> entry : requestBodyParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            uri = builder.build();
        }
        return uri != null ? uri.getEncodedQuery() : null;
    }

    private String encodeRequestBody(JSONObject json) {
        return json != null ? json.toString() : null;
    }

    private void setRequestBody(HttpURLConnection urlConnection, String requestBody) throws IOException {
        if (requestBody != null) {
            // The body is encoded as UTF-8 regardless of the Content-Type header, and the stream
            // is closed right away so the whole body is sent before the response is read.
            byte[] outputInBytes = requestBody.getBytes("UTF-8");
            OutputStream os = urlConnection.getOutputStream();
            os.write(outputInBytes);
            os.close();
        }
    }

    /**
     * Converts the header map into Header objects, skipping entries with a null key, under which
     * HttpURLConnection reports the status line; returns null only when getHeaderFields gives
     * null, otherwise a possibly empty array.
     */
    private Header[] getResponseHeaders(HttpURLConnection urlConnection) {
        Map<String, List<String>> connectionHeaders = urlConnection.getHeaderFields();
        List<Header> normalizedHeaders = connectionHeaders != null ? new ArrayList<Header>() : null;
        if (connectionHeaders != null) {
            for (Map.Entry<String, List<String>> entry : connectionHeaders.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    normalizedHeaders.add(new Header(entry.getKey(), entry.getValue()));
                }
            }
        }
        return normalizedHeaders != null ? normalizedHeaders.toArray(new Header[normalizedHeaders.size()]) : null;
    }

    /**
     * Codes below 300 read from getInputStream, while 3xx, 4xx and 5xx read from getErrorStream,
     * which can be null when there is no body; processResponseBody then returns null.
     */
    private InputStream getResponseBodyStream(HttpURLConnection urlConnection) throws IOException {
        InputStream responseBodyStream;
        if (urlConnection.getResponseCode() < 300) {
            responseBodyStream = urlConnection.getInputStream();
        } else {
            responseBodyStream = urlConnection.getErrorStream();
        }
        return responseBodyStream;
    }

    private void handleResponse(final int responseCode, final Header[] responseHeaders, final byte[] responseBody, final Throwable exception, final IAsyncHttpResponseHandler asyncHttpResponseHandler) {

        // The handler is invoked through AsyncManager.runOnUI rather than directly from the
        // background Runnable that did the request.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (asyncHttpResponseHandler != null) {
                    // Success needs both no exception and a code below 300; a 404 with a readable
                    // body, or a 200 whose body read threw, both go to sendFailureMessage.
                    if (exception == null && responseCode < 300) {
                        asyncHttpResponseHandler.sendSuccessMessage(responseCode, responseHeaders, responseBody);
                    } else {
                        asyncHttpResponseHandler.sendFailureMessage(responseCode, responseHeaders, responseBody, exception);
                    }
                }
            }
        });
    }

    private void logRequest(String requestUrl, String requestHttpMethod, Map<String, String> requestHeaders, String requestBody, int responseCode, Header[] responseHeaders, int responseBodyLength, byte[] responseBody, Throwable exception) {
        // A decoding failure is swallowed so logging cannot stop the callback that follows; the
        // body is then logged as null.
        String responseBodyStr = null;
        try {
            responseBodyStr = responseBody != null ? new String(responseBody, "UTF-8") : null;
        } catch (Exception e) {
        }
        String exceptionMsg = exception != null ? exception.getMessage() : null;
        // Wrapping the array in a List makes string concatenation print each Header rather than
        // the array's identity string.
        List<Header> responseHeadersStr = responseHeaders != null ? new ArrayList<>(Arrays.asList(responseHeaders)) : null;
        String logMsg = "-----------------------------------------" +
                "\nRequest URL:      " + requestUrl +
                "\nRequest Method:   " + requestHttpMethod +
                "\nRequest Headers:  " + requestHeaders +
                "\nRequest Body:     " + requestBody +
                "\nResponse Code:    " + responseCode +
                "\nResponse Headers: " + responseHeadersStr +
                "\nResponse Length:  " + responseBodyLength +
                "\nResponse:         " + responseBodyStr +
                "\nException:        " + exceptionMsg +
                "\n";
        // The whole exchange, including request headers and body, is written at verbose level
        // before the handler is called.
        Logger.v(LOG_TAG, logMsg);
    }

}
