package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the radio's API servers (the REST on-air and song list, the GraphQL API and the
 * speaker images), on 127.0.0.1 and a free port. It answers from the data that the run or the
 * test gives it, read at each request:
 * <pre>
 * { "refresh_time": s, "songs": [{artist, title, played_on: {timestamp}}],
 *   "programmes": [{title, is_prerecorded, start, end, speaker: {title, email, image: {url}}}],
 *   "configuration": [{key, value}], "radioLinks": [{name, link}],
 *   "tags": [{id, name, parent}], "episodes": [{id, name, spl, downloadable, dotId, duration, tag, publishTime}] }
 * </pre>
 * Times are in seconds. The on-air answer holds the last song played by now and the programme
 * running now; the song list holds the songs played by now, newest first. GraphQL answers are
 * told apart by the fields that the query names; a tag's podcasts are the tags whose parent it
 * is, its episodes those that name it or one of its podcasts, newest first, each paged by "first"
 * and "after". Other
 * paths are files under the files folder (the speaker images), the SPL documents under /spl/, or
 * handlers given to register (the run or test that gives the audio registers stubs.HlsHandler:
 * register("/hls/", new HlsHandler(pcm, rate))). Stream links and spl links without a scheme are
 * paths on this server.
 */
public final class RadioApiServer implements Closeable {

    public final JSONObject data;
    public final File files;
    public final HttpServer server;
    /** The episodes' SPL documents, under /spl/. */
    public final SplHandler spl = new SplHandler();
    public final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "radio-api");
        thread.setDaemon(true);
        return thread;
    });

    public RadioApiServer(JSONObject data, File files) throws IOException {
        this.data = data;
        this.files = files;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        context("/api/onair", exchange -> send(exchange, 200, onAir()));
        context("/api/songs", exchange -> send(exchange, 200, new JSONObject().put("songs", new JSONArray(songs()))));
        context("/graphql", this::graphql);
        context("/", this::file);
        register("/spl/", spl);
        server.start();
    }

    /**
     * Serves more paths (media, documents) from this server.
     */
    public void register(String path, HttpHandler handler) {
        context(path, handler::handle);
    }

    interface Handler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    /**
     * Bad requests (a missing variable, a wrong cursor, an unknown query) get a 400 with the
     * GraphQL errors list.
     */
    void context(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (JSONException | RuntimeException e) {
                try {
                    send(exchange, 400, new JSONObject().put("errors", new JSONArray().put(
                            new JSONObject().put("message", String.valueOf(e.getMessage())))));
                } catch (JSONException ignored) {
                }
            } finally {
                exchange.close();
            }
        });
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * Points the app's URL settings at this server.
     */
    public void applySettings() {
        System.setProperty("radio.onair.url", url("api/onair"));
        System.setProperty("radio.songs.url", url("api/songs"));
        System.setProperty("radio.graphql.url", url("graphql"));
        System.setProperty("radio.url", url(""));
    }

    /**
     * Stops, and takes the URL settings back to their defaults.
     */
    @Override
    public void close() {
        for (String setting : new String[] {"radio.onair.url", "radio.songs.url", "radio.graphql.url", "radio.url"}) {
            System.clearProperty(setting);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    JSONObject onAir() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject onAir = new JSONObject();
        if (data.has("refresh_time")) {
            onAir.put("refresh_time", data.getLong("refresh_time"));
        }
        List<JSONObject> songs = songs();
        if (!songs.isEmpty()) {
            onAir.put("song", songs.get(0));
        }
        for (JSONObject programme : list("programmes")) {
            if (programme.getLong("start") <= now && now < programme.getLong("end")) {
                onAir.put("programme", new JSONObject().put("title", programme.getString("title"))
                        .put("is_prerecorded", programme.optBoolean("is_prerecorded")));
                onAir.putOpt("speaker", programme.optJSONObject("speaker"));
            }
        }
        return onAir;
    }

    List<JSONObject> songs() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> songs = new ArrayList<>();
        for (JSONObject song : list("songs")) {
            if (song.getJSONObject("played_on").getLong("timestamp") <= now) {
                songs.add(song);
            }
        }
        songs.sort((a, b) -> Long.compare(b.optJSONObject("played_on").optLong("timestamp"),
                a.optJSONObject("played_on").optLong("timestamp")));
        return songs;
    }

    void graphql(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String query = request.getString("query");
        JSONObject variables = request.optJSONObject("variables");
        if (variables == null) {
            variables = new JSONObject();
        }
        JSONObject answer = new JSONObject();
        if (query.contains("directTagsConnection") || query.contains("allEpisodesConnection")) {
            String id = variables.getString("id");
            JSONObject tag = find("tags", "id", id);
            if (tag != null) {
                boolean podcasts = query.contains("directTagsConnection");
                List<JSONObject> nodes = new ArrayList<>();
                for (JSONObject item : list(podcasts ? "tags" : "episodes")) {
                    // a tag's episodes are its own and its podcasts'
                    JSONObject origin = podcasts ? null : find("tags", "id", item.getString("tag"));
                    if (id.equals(item.optString(podcasts ? "parent" : "tag", null))
                            || origin != null && id.equals(origin.optString("parent", null))) {
                        nodes.add(podcasts ? new JSONObject().put("id", item.get("id")).put("name", item.get("name"))
                                : episode(item));
                    }
                }
                if (!podcasts) {
                    nodes.sort((a, b) -> Long.compare(b.optJSONObject("publishTime").optLong("timestamp"),
                            a.optJSONObject("publishTime").optLong("timestamp")));
                }
                tag = new JSONObject().put("id", id).put(podcasts ? "directTagsConnection" : "allEpisodesConnection",
                        page(nodes, variables.optInt("first", 20), variables.optString("after", null)));
            }
            answer.put("tag", tag == null ? JSONObject.NULL : tag);
        } else if (query.contains("configuration")) {
            answer.put("configuration", data.optJSONArray("configuration"));
        } else if (query.contains("radioLinks")) {
            JSONArray links = new JSONArray();
            for (JSONObject link : list("radioLinks")) {
                links.put(new JSONObject().put("name", link.get("name")).put("link", resolve(link.getString("link"))));
            }
            answer.put("radioLinks", links);
        } else if (query.contains("episode(")) {
            JSONObject episode = find("episodes", "id", variables.getString("id"));
            answer.put("episode", episode == null ? JSONObject.NULL : episode(episode));
        } else {
            throw new IllegalArgumentException("unknown query: " + query);
        }
        send(exchange, 200, new JSONObject().put("data", answer));
    }

    JSONObject episode(JSONObject item) throws JSONException {
        JSONObject tag = find("tags", "id", item.getString("tag"));
        return new JSONObject().put("id", item.get("id")).put("name", item.get("name"))
                .put("spl", resolve(item.getString("spl"))).put("downloadable", item.optBoolean("downloadable"))
                .put("dotId", String.valueOf(item.get("dotId"))).put("duration", item.optLong("duration"))
                .put("originTag", new JSONObject().put("id", tag.get("id")).put("name", tag.get("name")))
                .put("publishTime", new JSONObject().put("timestamp", item.getLong("publishTime")));
    }

    /**
     * Links without a scheme are paths on this server.
     */
    String resolve(String link) {
        return link.contains("://") ? link : url(link);
    }

    /**
     * A cursor is the index of its edge; "after" starts the page behind it.
     */
    static JSONObject page(List<JSONObject> nodes, int first, String after) throws JSONException {
        int start = after == null ? 0 : Integer.parseInt(after) + 1;
        int end = Math.min(nodes.size(), start + first);
        JSONArray edges = new JSONArray();
        for (int i = start; i < end; i++) {
            edges.put(new JSONObject().put("cursor", String.valueOf(i)).put("node", nodes.get(i)));
        }
        JSONObject pageInfo = new JSONObject().put("hasNextPage", end < nodes.size())
                .put("endCursor", end > start ? String.valueOf(end - 1) : JSONObject.NULL);
        return new JSONObject().put("totalCount", nodes.size()).put("pageInfo", pageInfo).put("edges", edges);
    }

    void file(HttpExchange exchange) throws IOException {
        File file = files == null ? null : new File(files, exchange.getRequestURI().getPath());
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    JSONObject find(String key, String field, String value) throws JSONException {
        for (JSONObject item : list(key)) {
            if (value.equals(item.optString(field, null))) {
                return item;
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
