/*
 * Declares the SDK's request methods: get, getFast, put, delete, post, postText, postJSON and
 * postXML, each in a form with and without a header map. Every method takes an
 * IAsyncHttpResponseHandler and returns a Future for the request.
 */
package tv.belsario.utils.Async;

import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * The SDK's HTTP client: each request runs in the background and ends at its response handler.
 */
public interface IHttpClient {

    /**
     * The returned Future lets a caller wait for the request or cancel it.
     */
    Future<?> get(String url, IAsyncHttpResponseHandler res);

    /**
     * Headers go in as a map of name to one value, unlike the Header type, which carries a list of
     * values.
     */
    Future<?> get(String url, Map<String, String> headers, IAsyncHttpResponseHandler res);

    Future<?> getFast(String url, IAsyncHttpResponseHandler res);

    Future<?> getFast(String url, Map<String, String> headers, IAsyncHttpResponseHandler res);

    Future<?> put(String url, IAsyncHttpResponseHandler res);

    Future<?> put(String url, Map<String, String> headers, IAsyncHttpResponseHandler res);

    Future<?> delete(String url, IAsyncHttpResponseHandler res);

    Future<?> delete(String url, Map<String, String> headers, IAsyncHttpResponseHandler res);

    Future<?> post(String url, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res);

    Future<?> post(String url, Map<String, String> headers, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res);

    Future<?> postText(String url, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res);

    Future<?> postText(String url, Map<String, String> headers, Map<String, String> requestBodyParams, IAsyncHttpResponseHandler res);

    Future<?> postJSON(String url, JSONObject json, IAsyncHttpResponseHandler res);

    Future<?> postJSON(String url, Map<String, String> headers, JSONObject json, IAsyncHttpResponseHandler res);

    Future<?> postXML(String url, String xml, IAsyncHttpResponseHandler res);

    Future<?> postXML(String url, Map<String, String> headers, String xml, IAsyncHttpResponseHandler res);
}
