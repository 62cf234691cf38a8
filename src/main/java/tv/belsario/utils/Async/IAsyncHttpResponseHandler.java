package tv.belsario.utils.Async;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the response of a request made with {@link IHttpClient}.
 */
public interface IAsyncHttpResponseHandler {

    void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody);

    void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    byte[] processResponseBody(InputStream responseBodyStream, int responseBodyLength) throws IOException;
}
