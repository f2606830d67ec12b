/*
 * Exercises MngService's loaders directly, without an activity, against a local RadioApiServer
 * that holds 23 podcasts and 23 episodes, all of them tagged p0. Each test calls load or accept on
 * a loader, then uses await to poll the observable value while idling the main looper. Two tests
 * make requests fail by pointing the system properties radio.onair.url and radio.graphql.url at
 * unknown server paths.
 */
package cz.obrirel.radio.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import root.parse.ContentItem;
import stubs.RadioApiServer;

/**
 * The loaders' rules in the real MngService, against the radio API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MngServiceLoadersTest {

    static final long NOW = System.currentTimeMillis() / 1000;

    RadioApiServer server;
    MngService service;

    @Before
    public void start() throws Exception {
        JSONArray tags = new JSONArray("[{id: 'radio', name: 'Radio'}]");
        JSONArray episodes = new JSONArray();
        // Twenty-three items give a full first page of 20 and a last page of 3. The publish times
        // fall one second apart, so e0 is the newest and e22 the oldest.
        for (int i = 0; i < 23; i++) {
            tags.put(new JSONObject().put("id", "p" + i).put("name", "Podcast " + i).put("parent", "radio"));
            episodes.put(new JSONObject().put("id", "e" + i).put("name", "Episode " + i).put("spl", "s")
                    .put("dotId", i).put("duration", 60).put("tag", "p0").put("publishTime", NOW - i));
        }
        // refresh_time 30 sets the poll delay that the on-air test measures.
        server = new RadioApiServer(new JSONObject().put("refresh_time", 30)
                .put("songs", new JSONArray().put(new JSONObject("{artist: 'A', title: 'Song'}")
                        .put("played_on", new JSONObject().put("timestamp", NOW))))
                .put("configuration", new JSONArray("[{key: 'tag.radioClassicPraha.id', value: 'radio'}]"))
                .put("tags", tags).put("episodes", episodes), null);
        server.applySettings();
        service = Robolectric.setupService(MngService.class);
    }

    @After
    public void stop() {
        service.onDestroy();
        server.close();
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s; returns null if the value never appears.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    @Test
    public void onAirPollsAfterTheServersRefreshTimeAndStopsOnAnError() throws Exception {
        MngService.RadioInfoLoader loader = service.radioInfoLoader;
        loader.load();
        Future<?> first = loader.pending;
        assertEquals("Song", await(() -> loader.getValue().get()).song.title);
        // Waits until pending has been replaced by the next scheduled poll.
        ScheduledFuture<?> next = (ScheduledFuture<?>) await(() -> loader.pending != first ? loader.pending : null);
        long delay = next.getDelay(TimeUnit.SECONDS);
        // Scheduled for 30 s; getDelay truncates to whole seconds and some time has already
        // passed, so it lies in (25, 30].
        assertTrue(delay > 25 && delay <= 30);

        System.setProperty("radio.onair.url", server.url("gone"));
        // Cleared so that the failing load can be seen to publish nothing.
        loader.getValue().set(null);
        loader.load();
        Future<?> failing = loader.pending;
        Thread.sleep(500);
        // A new load cancels the poll that was already scheduled, and after the error no further
        // poll replaces pending.
        assertTrue(next.isCancelled());
        assertSame(failing, loader.pending);
        assertNull(loader.getValue().get());
    }

    @Test
    public void podcastsArePublishedOnceTheLastPageArrives() throws Exception {
        List<List<ContentItem.Podcast>> published = new ArrayList<>();
        Function1<List<ContentItem.Podcast>, Unit> observer = list -> {
            published.add(list);
            return Unit.INSTANCE;
        };
        // Added before load, so the observer hears both the initial empty value and the final
        // list.
        service.getPodcasts().addObserver(observer);
        service.getRadioTagId().load();
        List<ContentItem.Podcast> podcasts = await(() -> service.getPodcasts().getValue().get());
        assertEquals(23, podcasts.size());
        // The server's order is kept, so p22 comes last.
        assertEquals("p22", podcasts.get(22).id);
        // the observer heard the empty start and the whole list, no partial page
        await(() -> published.size() >= 2 ? published : null);
        assertEquals(2, published.size());
        assertEquals(podcasts, published.get(1));
    }

    @Test
    public void episodesComeOnePageAtATimeUntilTheLast() throws Exception {
        MngService.EpisodeLoader loader = service.episodeLoader;
        Pair<String, String> strip = new Pair<>("p0", "Podcast 0");
        // Selecting a podcast triggers the first page, which holds 20 episodes.
        service.getSelectedPodcast().setValue(strip);
        assertEquals(20, await(() -> loader.getValue().get()).size());
        loader.getValue().set(null);
        // Each accept asks for the next page; the value holds only that page, while episodesMap
        // collects all 23.
        loader.accept(strip);
        List<ContentItem.Episode> last = await(() -> loader.getValue().get());
        assertEquals(3, last.size());
        assertEquals("e22", last.get(2).id);
        assertEquals(23, loader.episodesMap.get(strip).size());
        // past the last page nothing more is asked
        loader.getValue().set(null);
        loader.accept(strip);
        Thread.sleep(300);
        // After the last page, a further accept makes no request, so the value stays null.
        assertNull(loader.getValue().get());
    }

    @Test
    public void errorAnswersPublishNothing() throws Exception {
        // Points GraphQL requests at a path the server does not serve, so every answer is an
        // error.
        System.setProperty("radio.graphql.url", server.url("nothing"));
        service.getRadioTagId().load();
        service.episodeLoader.accept(new Pair<>("p0", "Podcast 0"));
        Thread.sleep(500);
        assertNull(service.getRadioTagId().getValue().get());
        assertNull(service.episodeLoader.getValue().get());
        assertTrue(service.episodeLoader.episodesMap.isEmpty());
    }

    @Test
    public void networkLossAndReturnSwitchTheAvailability() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        Network wifi = ShadowNetwork.newInstance(7);
        shadow.clearAllNetworks();
        // onLost is called directly because clearing the shadow's networks sends no callback.
        service.networkObserver.onLost(wifi);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertFalse(service.getAvailability().getValue().get().isOnline());

        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The network is added back with internet capability before onAvailable, so the
        // availability check finds it online.
        shadow.addNetwork(wifi, null);
        shadow.setNetworkCapabilities(wifi, capabilities);
        service.networkObserver.onAvailable(wifi);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(service.getAvailability().getValue().get().isOnline());
    }
}
