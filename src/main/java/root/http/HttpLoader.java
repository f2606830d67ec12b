package root.http;

/**
 * Receives the answer of a request, on the client's thread.
 */
public interface HttpLoader {

    void onResponse(int code, String response);
}
