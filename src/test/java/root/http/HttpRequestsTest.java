/*
 * Sends each radio API request through HttpClientImpl to a local RadioApiServer seeded in start(),
 * then reads the JSON answers with ContentParser. call() runs one request, blocks up to ten
 * seconds on its Future and keeps the status and body in fields, so error tests can inspect them
 * after a null result. Delayed, cancelled and unreachable cases use schedule, Future.cancel and a
 * closed port. Some tests send the on-air request elsewhere through the radio.onair.url system
 * property.
 */
package root.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import root.model.ContentParser;
import root.network.ApiCall;
import root.parse.ContentItem;
import stubs.RadioApiServer;

/**
 * The requests against the radio API stand-in, read by ContentParser into the content models.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    /**
     * Seconds since the epoch, taken once, so every seeded timestamp is an offset from it.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    RadioApiServer server;
    final HttpClientImpl http = new HttpClientImpl();
    /**
     * Written by the callback in call(); code stays 0 when no answer arrives.
     */
    int code;
    String body;

    @Before
    public void start() throws Exception {
        // Two root tags plus 23 podcasts p0 to p22 under 'radio', so paging gives 20 and then 3;
        // tag 'x' hangs under 'other' and is left out of the 'radio' count of 23.
        JSONArray tags = new JSONArray("[{id: 'radio', name: 'Radio'}, {id: 'other', name: 'Other'}]");
        for (int i = 0; i < 23; i++) {
            tags.put(new JSONObject().put("id", "p" + i).put("name", "Podcast " + i).put("parent", "radio"));
        }
        tags.put(new JSONObject("{id: 'x', name: 'Elsewhere', parent: 'other'}"));
        // Songs lie at NOW-600, NOW-60 and NOW+600, so 'Now' is the latest one already played.
        // Programme 'Morning' ran at epoch seconds 0 to 1 and 'Noon' spans NOW±3600, so only
        // 'Noon' is on air. Episodes e1 and e2 belong to p1, and e3 belongs to p2.
        server = new RadioApiServer(new JSONObject()
                .put("refresh_time", 7)
                .put("songs", new JSONArray()
                        .put(song("Old", NOW - 600)).put(song("Now", NOW - 60)).put(song("Next", NOW + 600)))
                .put("programmes", new JSONArray()
                        .put(new JSONObject("{title: 'Morning', start: 0, end: 1}"))
                        .put(new JSONObject("{title: 'Noon', is_prerecorded: true, speaker: {title: 'Anna', "
                                + "email: 'anna@radio', image: {url: 'img/anna.png'}}}")
                                .put("start", NOW - 3600).put("end", NOW + 3600)))
                .put("configuration", new JSONArray("[{key: 'other', value: 'no'}, "
                        + "{key: 'tag.radioClassicPraha.id', value: 'radio'}]"))
                .put("radioLinks", new JSONArray("[{name: 'hd', link: 'h'}, {name: 'classic', link: 'c'}]"))
                .put("tags", tags)
                .put("episodes", new JSONArray()
                        .put(episode("e1", "p1", NOW - 100)).put(episode("e2", "p1", NOW - 50))
                        .put(episode("e3", "p2", NOW))), null);
        server.applySettings();
    }

    @After
    public void stop() {
        server.close();
    }

    static JSONObject song(String title, long timestamp) throws Exception {
        return new JSONObject().put("artist", "A").put("title", title)
                .put("played_on", new JSONObject().put("timestamp", timestamp));
    }

    static JSONObject episode(String id, String tag, long time) throws Exception {
        return new JSONObject().put("id", id).put("name", "Episode " + id).put("spl", "spl/" + id)
                .put("downloadable", true).put("dotId", 42).put("duration", 1800).put("tag", tag)
                .put("publishTime", time);
    }

    /**
     * Clears the fields first so a failed call cannot show the previous call's answer.
     */
    JSONObject call(ApiCall request) throws Exception {
        code = 0;
        body = null;
        http.execute(request, (c, b) -> {
            code = c;
            body = b;
        }).get(10, TimeUnit.SECONDS);
        // Only a 200 is parsed. Any other status, or none, gives null and leaves code and body for
        // the caller, e.g. 404 for a path that is not served.
        return code == 200 ? new JSONObject(body) : null;
    }

    @Test
    public void onAirHoldsTheLastSongAndTheProgrammeRunningNow() throws Exception {
        // refresh_time 7 comes through as refreshTime, and the speaker and the image come from the
        // programme that spans NOW.
        ContentItem.OnAir onAir = ContentParser.parseOnAir(call(new RadioInfoRequest()));
        assertEquals(7, onAir.refreshTime);
        assertEquals("Now", onAir.song.title);
        assertEquals(NOW - 60, (long) onAir.song.timestamp);
        assertEquals("Noon", onAir.programme.title);
        assertTrue(onAir.programme.isPrerecorded);
        assertEquals("Anna", onAir.speaker.title);
        assertEquals("img/anna.png", onAir.speaker.imageUrl);
    }

    @Test
    public void scheduledRequestIsSentAfterItsDelay() throws Exception {
        long start = System.nanoTime();
        // The callback stores the status and get() waits for the scheduled send; nanoTime measures
        // the delay without wall-clock jumps.
        http.schedule(new RadioInfoRequest(), (c, b) -> code = c, 300, TimeUnit.MILLISECONDS).get(10, TimeUnit.SECONDS);
        assertEquals(200, code);
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));
    }

    @Test
    public void aCancelledRequestDeliversNothing() throws Exception {
        // asked opens once the server holds the request and answer releases the server, so the
        // cancel lands while the request is in flight.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        server.register("/slow", exchange -> {
            asked.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        System.setProperty("radio.onair.url", server.url("slow"));
        Future<?> sent = http.execute(new RadioInfoRequest(), (c, b) -> code = c);
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        // cancel(true) returns true because the Future is still running. The server is then let go
        // and the executor drained, so any late callback would have run before code is checked.
        assertTrue(sent.cancel(true));
        answer.countDown();
        http.executor.shutdown();
        assertTrue(http.executor.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(0, code);
    }

    @Test
    public void songListHoldsThePlayedSongsNewestFirst() throws Exception {
        // 'Next' at NOW+600 is not yet played, so two songs remain, 'Now' before 'Old'.
        JSONArray songs = call(new SongListRequest()).getJSONArray("songs");
        assertEquals(2, songs.length());
        assertEquals("Now", ContentParser.parseSong(songs.getJSONObject(0)).title);
        assertEquals("Old", ContentParser.parseSong(songs.getJSONObject(1)).title);
    }

    @Test
    public void configurationGivesTheRadioTagIdAndLinksTheClassicStream() throws Exception {
        assertEquals("radio", ContentParser.parseRadioTagId(call(new TagIdRequest())).radioTagId);
        // The classic link 'c' comes back resolved against the server's URL.
        assertEquals(server.url("c"), ContentParser.parseRadioLink(call(new ProgramRequest())).link);
    }

    @Test
    public void podcastsOfTheTagArePagedByCursor() throws Exception {
        // With no cursor the first page holds 20 of the 23; passing its endCursor back yields the
        // last 3, ending with p22.
        ContentItem.Podcasts first = ContentParser.parsePodcasts(call(new MetaListRequest("radio", null)));
        assertEquals(23, first.totalCount);
        assertTrue(first.hasNextPage);
        assertEquals(20, first.podcasts.size());
        assertEquals("Podcast 0", first.podcasts.get(0).name);
        ContentItem.Podcasts last = ContentParser.parsePodcasts(call(new MetaListRequest("radio", first.endCursor)));
        assertFalse(last.hasNextPage);
        assertEquals(3, last.podcasts.size());
        assertEquals("p22", last.podcasts.get(2).id);
    }

    @Test
    public void episodesOfThePodcastComeNewestFirst() throws Exception {
        // e2 (NOW-50) comes before e1 (NOW-100), and e3 belongs to p2 and is left out. The
        // relative spl 'spl/e2' comes back as a full server URL.
        ContentItem.Episodes episodes = ContentParser.parseEpisodes(call(new EpisodeRequest("p1", null)));
        assertEquals("p1", episodes.id);
        assertEquals(2, episodes.totalCount);
        assertFalse(episodes.hasNextPage);
        List<ContentItem.Episode> list = episodes.episodes;
        assertEquals("e2", list.get(0).id);
        assertEquals("e1", list.get(1).id);
        ContentItem.Episode episode = list.get(0);
        assertEquals(server.url("spl/e2"), episode.spl);
        assertEquals(42, episode.dotId);
        assertEquals(1800, episode.duration);
        assertEquals(NOW - 50, episode.epoch);
        assertEquals("Podcast 1", episode.originTag.name);
        assertTrue(episode.isOnline);
    }

    @Test
    public void anEpisodeWithoutDotIdIsOnlyANullEntry() throws Exception {
        // A hand-built GraphQL answer: the first node has no dotId, and the second is a copy of it
        // with dotId as the string '7'. The first becomes a null entry rather than being dropped,
        // so list positions match the edges, and the string is read as the int 7.
        JSONObject node = new JSONObject("{id: 'e1', originTag: {id: 'p1'}, publishTime: {timestamp: 5}}");
        JSONArray edges = new JSONArray().put(new JSONObject().put("node", node))
                .put(new JSONObject().put("node", new JSONObject(node.toString()).put("dotId", "7")));
        JSONObject tag = new JSONObject().put("id", "p1").put("allEpisodesConnection",
                new JSONObject().put("pageInfo", new JSONObject()).put("edges", edges));
        List<ContentItem.Episode> list = ContentParser.parseEpisodes(
                new JSONObject().put("data", new JSONObject().put("tag", tag))).episodes;
        assertNull(list.get(0));
        assertEquals(7, list.get(1).dotId);
    }

    @Test
    public void errorAnswers() throws Exception {
        // an unknown tag: no tag, so no episodes
        assertNull(ContentParser.parseEpisodes(call(new EpisodeRequest("nothing", null))));
        // no tag id, or a cursor that the server never gave: a 400 with the errors
        assertNull(call(new MetaListRequest(null, null)));
        assertEquals(400, code);
        assertTrue(new JSONObject(body).has("errors"));
        call(new EpisodeRequest("p1", "x"));
        assertEquals(400, code);
        // a path that is not served
        System.setProperty("radio.onair.url", server.url("none"));
        assertNull(call(new RadioInfoRequest()));
        assertEquals(404, code);
        // no server: no answer
        int port;
        // Port 0 binds any free port, and closing it at once leaves nothing listening, so the
        // connection fails and code keeps the 0 that call() set.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        System.setProperty("radio.onair.url", "http://127.0.0.1:" + port + "/api/onair");
        assertNull(call(new RadioInfoRequest()));
        assertEquals(0, code);
    }
}
