package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the WA stats endpoint (Config.host, the setting stats.host) on 127.0.0.1. It
 * unzips and records each POSTed batch and answers with the status it is given, with a sid
 * cookie computed from the batch. A GET (the cookie URL) is not recorded; it gets a sid cookie
 * computed from the count of GETs.
 */
public final class StatsServer implements AutoCloseable {
    /** One request as it arrived: its Cookie header and its unzipped body ("" for a GET). */
    public static final class Batch {
        public final String cookie;
        public final String body;

        Batch(String cookie, String body) {
            this.cookie = cookie;
            this.body = body;
        }
    }

    public final List<Batch> batches = Collections.synchronizedList(new ArrayList<>());
    public volatile int status = 200;
    /** The sid value of the last cookie handed out on a GET. */
    public volatile String cookieSid;
    private int gets;
    private final HttpServer server;

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/hit";
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            cookieSid = Integer.toHexString(0x5000 + ++gets);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + cookieSid + "; Path=/");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        batches.add(new Batch(exchange.getRequestHeaders().getFirst("Cookie"), body.toString(StandardCharsets.UTF_8)));
        CRC32 crc = new CRC32();
        crc.update(body.toByteArray());
        crc.update(batches.size());
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + Long.toHexString(crc.getValue()) + "; Path=/");
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Waits up to 20 s for at least count requests. */
    public List<Batch> await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && batches.size() < count; i++) {
            Thread.sleep(100);
        }
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
