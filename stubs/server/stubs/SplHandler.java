package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the server of SPL documents (the episodes' spl links). Under each path that a run
 * or a test gives, it serves a JSON document built from the fields given with it, keyed by the
 * field names of root.video.model; other paths answer 404. stubs.RadioApiServer registers it.
 */
public final class SplHandler implements HttpHandler {
    private final Map<String, Map<String, ?>> documents = new ConcurrentHashMap<>();

    public void put(String path, Map<String, ?> fields) {
        documents.put(path, fields);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, ?> fields = documents.get(exchange.getRequestURI().getPath());
        byte[] body = fields == null ? new byte[0] : new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(fields == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
