/*
 * Runs HTTP requests on a scheduled pool of two daemon threads and passes each status code and
 * body to an HttpLoader. execute and schedule both wrap the loader in an Answer, hand send to the
 * executor, and store the returned Future in that Answer, so cancelling the Future silences the
 * callback. send opens the connection and, for request type 2, writes a UTF-8 JSON body. It then
 * reads the success or error stream into a string and calls the loader only if no IOException or
 * JSONException occurred.
 */
package root.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import root.network.ApiCall;
import root.network.GraphqlQuery;

/**
 * HttpClient over HttpURLConnection, on a small pool of daemon threads.
 */
public class HttpClientImpl implements HttpClient {

    /**
     * Daemon threads do not keep the process alive while requests are still pending, and the two
     * threads cap how many requests run at once.
     */
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "http");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public Future<?> execute(ApiCall request, HttpLoader loader) {
        Answer answer = new Answer(loader);
        // The Future is stored only after submit returns, so a fast request can answer while
        // future is still null; Answer treats null as not cancelled.
        return answer.future = executor.submit(() -> send(request, answer));
    }

    @Override
    public Future<?> schedule(ApiCall request, HttpLoader loader, long delay, TimeUnit unit) {
        Answer answer = new Answer(loader);
        return answer.future = executor.schedule(() -> send(request, answer), delay, unit);
    }

    /**
     * Hands a request's answer to its loader unless the request's Future was cancelled. Before the
     * Future is handed out, nobody can have cancelled it.
     */
    static final class Answer implements HttpLoader {
        final HttpLoader loader;
        volatile Future<?> future;

        Answer(HttpLoader loader) {
            this.loader = loader;
        }

        @Override
        public void onResponse(int code, String response) {
            Future<?> sent = future;
            if (sent == null || !sent.isCancelled()) {
                loader.onResponse(code, response);
            }
        }
    }

    /**
     * Error statuses are answers too: the loader gets their code and the error body.
     */
    public static void send(ApiCall request, HttpLoader loader) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Type 2 requests are cast to GraphqlQuery to get their body; any other type goes out
            // as HttpURLConnection's default GET with no body.
            if (request.getRequestType() == 2) {
                byte[] body = ((GraphqlQuery) request).getBody().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null; in that
            // case the loader gets a null response.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = null;
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    response = bytes.toString("UTF-8");
                }
            }
            loader.onResponse(code, response);
        } catch (IOException | JSONException e) {
            // no answer: no callback
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
