/*
 * Each POST's body is split with OkHttp's MultipartReader, and each part's name and filename are
 * read from its Content-Disposition header. The reply uses the status value at that moment, and
 * only then is the Report added to reports. A non-POST, a missing boundary or a body that fails to
 * parse gets 400 and adds no Report, so a test blocking on reports sees only accepted forms.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

/**
 * Stand-in for the feedback backend that root.feedback.FeedbackSender posts to: an HTTP server on
 * 127.0.0.1 and a free port. It reads each multipart form, keeps it as a Report, and answers
 * {@link #status} (200 unless a test asks for another). Point the app at {@link #url()} with the
 * system property feedback.url.
 */
public final class FeedbackServer implements HttpHandler, AutoCloseable {

    /** One form part: a text field, or a file when filename is set. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** One posted form, with its headers and the status it was answered with. */
    public static final class Report {
        public final List<Part> parts = new ArrayList<>();
        public String accept;
        public String acceptLanguage;
        public int status;

        public String text(String name) {
            List<Part> found = parts(name);
            return found.isEmpty() ? null : found.get(0).text();
        }

        public List<Part> parts(String name) {
            List<Part> found = new ArrayList<>();
            for (Part part : parts) {
                if (part.name.equals(name)) {
                    found.add(part);
                }
            }
            return found;
        }
    }

    private static final Pattern PARAM = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    public final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();
    public volatile int status = 200;
    private final HttpServer server;

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/send_feedback", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/send_feedback";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            MediaType type = MediaType.parse(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            String boundary = type == null ? null : type.parameter("boundary");
            if (!"POST".equals(exchange.getRequestMethod()) || boundary == null) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            Report report = new Report();
            report.accept = exchange.getRequestHeaders().getFirst("Accept");
            report.acceptLanguage = exchange.getRequestHeaders().getFirst("Accept-Language");
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    String name = null;
                    String filename = null;
                    Matcher m = PARAM.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                    while (m.find()) {
                        if (m.group(1).equals("name")) {
                            name = m.group(2);
                        } else {
                            filename = m.group(2);
                        }
                    }
                    report.parts.add(new Part(name, filename, part.headers().get("Content-Type"), part.body().readByteArray()));
                }
            } catch (IOException | RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            report.status = status;
            exchange.sendResponseHeaders(report.status, -1);
            reports.add(report);
        } finally {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
