/*
 * Lazily creates one HttpUrlConnectionHttpClient and returns it to every caller, synchronized on
 * the class.
 */
package tv.belsario.utils.Async;

/**
 * The SDK's one HTTP client.
 */
public class AsyncHttp {

    private static IHttpClient instance;

    public static synchronized IHttpClient getInstance() {
        if (instance == null) {
            instance = new HttpUrlConnectionHttpClient();
        }
        return instance;
    }
}
