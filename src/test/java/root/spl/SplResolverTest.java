/*
 * Resolves SPL documents served by an in-process HttpServer on a free loopback port, where
 * SplHandler answers each path with the document a test put for it. resolve hands
 * SplResolver.resolve a callback that stores its result, then reads it straight away, so it relies
 * on the callback having run before resolve returns. The tests cover a recorded document with an
 * HLS link, a live location document, an error document and a path with no document.
 */
package root.spl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import root.video.model.PlaybackSource;
import root.video.model.SplErrorModel;
import root.video.model.SplModel;
import stubs.SplHandler;

@RunWith(RobolectricTestRunner.class)
public class SplResolverTest {
    private HttpServer server;
    private final SplHandler spl = new SplHandler();
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", spl);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private PlaybackSource resolve(String path) {
        AtomicReference<PlaybackSource> result = new AtomicReference<>();
        SplResolver.resolve(base + path, result::set);
        return result.get();
    }

    @Test
    public void recordedDocumentResolvesItsHlsLinkAgainstTheSplUrl() {
        Map<String, Object> quality = new HashMap<>();
        quality.put("label", "720p");
        quality.put("bandwidth", 2000);
        Map<String, Object> doc = new HashMap<>();
        doc.put("splHlsLink", "hls/master.m3u8");
        doc.put("duration", 1800);
        doc.put("hlsQualities", Arrays.asList(quality));
        spl.put("/v/ep1/a.spl", doc);

        SplModel model = (SplModel) resolve("/v/ep1/a.spl");
        // The relative 'hls/master.m3u8' replaces the last segment of /v/ep1/a.spl, giving
        // /v/ep1/hls/master.m3u8.
        assertEquals(base + "/v/ep1/hls/master.m3u8", model.getUrl());
        assertFalse(model.isLive());
        assertEquals(1800, model.duration);
        assertEquals(2000, model.hlsQualities.iterator().next().getBandwidth());
    }

    @Test
    public void locationDocumentGivesItsLinkAsIs() {
        spl.put("/live.spl", new HashMap<>(Map.of("link", "http://127.0.0.1:1/live.m3u8")));
        PlaybackSource source = resolve("/live.spl");
        assertTrue(source.isLive());
        assertEquals("http://127.0.0.1:1/live.m3u8", source.getUrl());
    }

    @Test
    public void errorDocumentsAndFailedFetchesGiveAnErrorWithNoUrl() {
        spl.put("/gone.spl", new HashMap<>(Map.of("message", "geo blocked")));
        assertEquals(new SplErrorModel("geo blocked"), resolve("/gone.spl"));

        PlaybackSource missing = resolve("/unknown.spl");
        // No document is put for this path, so the server answers 404 and the error message is
        // 'HTTP 404'.
        assertEquals(new SplErrorModel("HTTP 404"), missing);
        assertNull(missing.getUrl());
    }
}
