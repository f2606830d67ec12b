/*
 * Opens a connection to Stats.CookieFetcher's cookie URL, wrapped by Firebase Performance
 * Monitoring, and passes it to the fetcher's request handler when it is an HTTP connection.
 */
package root.playback;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.Unit;

public final class SubmitTask extends FunctionReference implements Function0 {
    public SubmitTask(Stats.CookieFetcher cookieFetcher) {
        super(0, cookieFetcher, Stats.CookieFetcher.class, "submit", "submit()V", 0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        try {
            URLConnection openConnection = (URLConnection) FirebasePerfUrlConnection.instrument(Stats.CookieFetcher.cookieUrl.openConnection());
            // Any connection that is not HTTP becomes null, and the handler is skipped.
            HttpURLConnection connection = (HttpURLConnection) (!(openConnection instanceof HttpURLConnection) ? null : openConnection);
            if (connection != null) {
                Stats.CookieFetcher.cookieRequestHandler.invoke(connection);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any failure, including checked exceptions, leaves invoke unchanged; sneakyThrow
            // never returns.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions from opening the connection unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
