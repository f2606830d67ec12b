/*
 * Adapts the ResponseCallback interface to an EventUploader by handing every response, with its
 * arguments unchanged and in the same order, to the uploader's handleResponse.
 */
package root.tasks;

import java.util.List;
import java.util.Map;

public final class CallbackForwarder implements ResponseCallback {
    public final EventUploader delegate;

    public CallbackForwarder(EventUploader delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onResponse(String url, int responseCode, Throwable error,
                                 byte[] body, Map<String, List<String>> headers) {
        delegate.handleResponse(url, responseCode, error, body, headers);
    }
}
