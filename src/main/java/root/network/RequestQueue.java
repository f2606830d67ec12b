package root.network;

import root.http.HttpClientImpl;

/**
 * The HTTP client under the name that the database migration gives it: enqueue sends the call
 * and hands its answer to the listener.
 */
public class RequestQueue extends HttpClientImpl {

    public void enqueue(ApiCall call, ResponseListener listener) {
        execute(call, listener);
    }
}
