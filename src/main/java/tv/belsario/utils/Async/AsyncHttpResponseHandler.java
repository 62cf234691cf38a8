package tv.belsario.utils.Async;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Used to intercept and handle the responses from requests made using {@link IHttpClient}.
 * <p/>
 * Subclasses implement {@link #onSuccess(int, Header[], byte[])}
 * and {@link #onFailure(int, Header[], byte[], Throwable)}
 *
 */
public abstract class AsyncHttpResponseHandler implements IAsyncHttpResponseHandler {

    /**
     * Chunk size for each read when the expected body length is not positive.
     */
    public static int BUFFER_SIZE = 4096;

    //
    // Callbacks to be overridden, typically anonymously
    //

    /**
     * Fired when a request returns successfully, override to handle in your own code
     * @param statusCode the status code of the response
     * @param headers return headers, if any
     * @param responseBody the body of the HTTP response from the server
     */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * Fired when a request fails, override to handle in your own code
     * @param statusCode the status code of the response
     * @param headers return headers, if any
     * @param responseBody the body of the HTTP response from the server
     * @param error the underlying cause of the failure
     */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);


    //
    // Dispatch of response messages
    //

    @Override
    public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
        // The client calls this through AsyncManager.runOnUI, so onSuccess runs inside that posted
        // task, not on the request thread.
        onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, responseBody, error);
    }

    //
    // Process raw HTTP response
    //

    /**
     * Returns byte array of the response body contents
     *
     * @param responseBodyStream can be null
     * @param responseBodyLength expected length of the body, or a non-positive value if unknown
     * @return response body or null
     * @throws IOException if reading the stream or creating byte array failed
     */
    @Override
    public byte[] processResponseBody(InputStream responseBodyStream, int responseBodyLength) throws IOException {
        byte[] responseBody = null;
        if (responseBodyStream != null) {
            // A Content-Length of 1200 gives a 1200-byte chunk; -1 or 0 gives 4096.
            int len = responseBodyLength > 0 ? responseBodyLength : BUFFER_SIZE;
            BufferedInputStream bufferedInputStream = new BufferedInputStream(responseBodyStream);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // This array is only the read chunk. Bytes collect in buffer, and a null stream leaves
            // this null as the result.
            responseBody = new byte[len];
            try {
                int l;
                // A read may return fewer bytes than asked. Looping to -1 also reads bodies longer
                // than the declared length.
                while ((l = bufferedInputStream.read(responseBody, 0, responseBody.length)) != -1) {
                    buffer.write(responseBody, 0, l);
                }
                return buffer.toByteArray();
            } catch (OutOfMemoryError e) {
                System.gc();
                // An IOException instead of an Error lets the client's catch (Exception) report a
                // failed request.
                throw new IOException("Response to big to fit into available memory");
            }
        }
        return responseBody;
    }
}
