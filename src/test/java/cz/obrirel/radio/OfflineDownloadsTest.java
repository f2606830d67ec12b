/*
 * Drives MainActivity against a local RadioApiServer that offers one downloadable episode, with
 * the activity bound to a real MngService. Inside until, the test starts DownloadServiceExo2
 * itself for each intent the app sends it. The order in start matters: the host decoder and the
 * server come first, then a validated Wi‑Fi network, then the service is bound before the activity
 * is built so that the activity connects to that instance. Every download state sent through
 * ObserverRegistry is appended to states, and the tests read that list for ordering. Database
 * reads go through DatabaseUtil's executor via onDb, and stop clears DownloadService's static
 * manager map so the next test builds a new manager.
 */
package cz.obrirel.radio;

import cz.obrirel.exo2.ServiceExo2Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import cz.obrirel.exo2.DownloadServiceExo2;
import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;
import cz.obrirel.radio.widget.DownloadButton;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import root.media.PlaybackHelper;
import root.parse.ContentItem;
import root.player.DownloadObserver;
import root.player.ObserverRegistry;
import root.storage.DatabaseUtil;
import stubs.HlsHandler;
import stubs.RadioApiServer;

/**
 * Downloads and offline listening through the Podcast tab of MainActivity, bound to the real
 * MngService, with DownloadServiceExo2 run as the host runs it, against the radio API stand-in.
 * The host's AAC decoder is a pass-through codec.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadsTest {
    Application app = RuntimeEnvironment.getApplication();
    RadioApiServer server;
    MngService service;
    MainActivity activity;
    ConnectivityManager connectivity;
    ServiceController<DownloadServiceExo2> downloads;
    int startId;
    /**
     * Download states in arrival order; synchronized because the recorder may append from another
     * thread while until reads the list on the test thread.
     */
    final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    /**
     * Ignores the id and progress and keeps only the state; it is registered below as a key of
     * ObserverRegistry.observers with a null value.
     */
    final DownloadObserver recorder = (id, state, progress) -> states.add(state);

    @Before
    public void start() throws Exception {
        // Must come before anything plays, so that the player finds the pass-through AAC decoder.
        ServiceExo2Test.addHostDecoder();
        // The configuration key points the app at tag 'radio'; the podcast p1 'Concerts' hangs
        // under it, and the single episode e0 belongs to p1, is downloadable and lasts 8.
        server = new RadioApiServer(new JSONObject()
                .put("configuration", new JSONArray("[{key: 'tag.radioClassicPraha.id', value: 'radio'}]"))
                .put("tags", new JSONArray("[{id: 'radio', name: 'Radio'}, {id: 'p1', name: 'Concerts', parent: 'radio'}]"))
                .put("episodes", new JSONArray("[{id: 'e0', name: 'Episode 0', spl: 'spl/e0', downloadable: true,"
                        + " dotId: 1, duration: 8, tag: 'p1', publishTime: 1000}]")), new java.io.File("stubs/server/data"));
        // The second argument of tone matches the episode's duration of 8, so the served media and
        // the listed duration agree.
        server.register("/hls/", new HlsHandler(ServiceExo2Test.tone(8000, 8), 8000));
        // Resolving spl/e0 answers with a playlist path under the /hls/ handler registered just
        // above.
        server.spl.put("/spl/e0", Map.of("splHlsLink", "/hls/episode.m3u8", "duration", 8));
        // Called after all data, handlers and spl answers are in place, so the app sees the full
        // setup.
        server.applySettings();
        ObserverRegistry.observers.put(recorder, null);
        connectivity = app.getSystemService(ConnectivityManager.class);
        // INTERNET plus VALIDATED on a Wi‑Fi transport make the active network count as online
        // when the app starts.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        service = Robolectric.setupService(MngService.class);
        // Makes the activity's bindService receive this service's binder, so the test and the UI
        // share one MngService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MngService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * The download service keeps its manager for the process; each test starts with a new one.
     */
    @After
    public void stop() throws Exception {
        // Null when no test step sent an intent to the download service.
        if (downloads != null) {
            downloads.destroy();
        }
        // This static map keeps the download manager for the whole process; clearing it makes the
        // next test's service create a new one.
        Field helpers = DownloadService.class.getDeclaredField("downloadManagerHelpers");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
        service.onDestroy();
        // The test that plays from the cache has already closed the server, so a second close may
        // throw here.
        try {
            server.close();
        } catch (RuntimeException stoppedByTheTest) {
        }
    }

    /** Runs the main looper, and DownloadServiceExo2 for each intent sent to it, until done. */
    void until(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each a 20 ms real sleep plus 100 ms of looper time, which is about 30
        // s of looper time before the final assertion.
        for (int i = 0; i < 300 && !holds(done); i++) {
            Intent intent;
            // Started services are not run automatically, so each queued intent is taken here and
            // handed to DownloadServiceExo2.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (DownloadServiceExo2.class.getName().equals(intent.getComponent().getClassName())) {
                    if (downloads == null) {
                        // Created once and then reused, so later commands reach the same service
                        // and its download manager; startId rises with each command.
                        downloads = Robolectric.buildService(DownloadServiceExo2.class, intent).create();
                    }
                    downloads.withIntent(intent).startCommand(0, ++startId);
                }
            }
            // A real sleep gives background threads (HTTP and downloads) time to move before the
            // looper advances.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("download states " + states, done.getAsBoolean());
    }

    /** The condition, false while the list has no row yet: the list is laid out anew as its data changes. */
    static boolean holds(BooleanSupplier done) {
        try {
            // Lambdas such as button() call getChildAt(0), which is null before the first row
            // exists; the NPE is treated as "not yet".
            return done.getAsBoolean();
        } catch (NullPointerException noRowYet) {
            return false;
        }
    }

    RecyclerView episodes() {
        RecyclerView list = activity.findViewById(R.id.screen_podcast_recycler);
        // Measured and laid out by hand at a fixed 720x1280 so that the adapter's rows exist as
        // child views before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Opens the Podcast tab and selects the strip's one podcast, after the app's tab when online.
     */
    void openPodcast(String name, int tabs) throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_bottom_navigation))
                .setSelectedItemId(R.id.mobile_navigation_podcast);
        ViewGroup strip = activity.findViewById(R.id.activity_main_podcast_strip);
        // Online the strip holds the app's tab plus the podcast (2); offline it holds only the
        // saved podcast (1). The podcast is the last child either way.
        until(() -> strip.getChildCount() == tabs);
        View podcast = strip.getChildAt(tabs - 1);
        assertEquals(name, String.valueOf(((TextView) podcast.findViewById(R.id.view_holder_podcast)).getText()));
        podcast.performClick();
        until(() -> episodes().getAdapter().getItemCount() == 1);
    }

    DownloadButton button() {
        // The download button of the single episode row.
        return episodes().getChildAt(0).findViewById(R.id.view_holder_podcast_episode_download);
    }

    RadioDatabase.RadioDao dao() {
        // Goes through the service's own offline repository, so the test reads and writes the same
        // database the app uses.
        return service.offlineRepository.database.getDao();
    }

    <T> T onDb(java.util.concurrent.Callable<T> task) throws Exception {
        // Blocks until the task has run on DatabaseUtil's executor; a failure surfaces as an
        // ExecutionException from get.
        return (T) DatabaseUtil.submit(task).get();
    }

    /** A downloaded episode of a saved podcast, as the database keeps it. */
    void saveEpisode() throws Exception {
        onDb(() -> {
            // Written straight into the database without going through a download, so the offline
            // listing and state updates can be tested on their own.
            dao().insertEpisodeForDownload(new ContentItem.Episode("e9", "Saved episode", server.url("spl/e9"), true,
                    new ContentItem.Podcast("p9", "Saved podcast"), false, 1, 8, 1000));
            return null;
        });
    }

    /** A download as the user starts it, online. */
    void download() throws Exception {
        // Two strip children because the app is online at this point.
        openPodcast("Concerts", 2);
        // The button must first reach state 1 before the click; the download counts as finished
        // when the button shows state 4.
        until(() -> button().getState() == 1);
        button().performClick();
        until(() -> button().getState() == 4);
    }

    void goOffline() throws InterruptedException {
        // Clearing the networks alone sends no callback, so onLost is called directly; one second
        // of looper time lets the app react.
        shadowOf(connectivity).clearAllNetworks();
        service.networkObserver.onLost(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void downloadButtonResolvesTheSplDownloadsWithProgressAndStoresTheRows() throws Exception {
        download();
        // State 3 must appear at least once before the last 4, so progress was reported before
        // completion.
        assertTrue(states.indexOf(3) >= 0 && states.indexOf(3) < states.lastIndexOf(4));
        assertEquals(4, onDb(() -> dao().getEpisode("e0").state).intValue());
        assertEquals("Concerts", onDb(() -> dao().getPodcasts().get(0).name));
    }

    @Test
    public void downloadedButtonRemovesTheDownloadTheRowAndTheEmptiedPodcast() throws Exception {
        download();
        button().performClick();
        // Removal counts as done when the last recorded state returns to 1.
        until(() -> states.get(states.size() - 1) == 1);
        assertNull(onDb(() -> dao().getEpisode("e0")));
        assertTrue(onDb(() -> dao().getPodcasts()).isEmpty());
        // ExoPlayer's own download index must also have dropped e0, not only the app's database.
        assertNull(new DefaultDownloadIndex(PlaybackHelper.getDatabaseProvider(app)).getDownload("e0"));
    }

    @Test
    public void theStoredStateFollowsTheReportedDownloadState() throws Exception {
        saveEpisode();
        // Each reported state, with progress 50, must be the stored state when the row is read
        // back afterwards through the executor.
        for (int state : new int[] {2, 3, 4}) {
            service.offlineRepository.downloadTracker.updateDownloadState("e9", state, 50);
            assertEquals(state, onDb(() -> dao().getEpisode("e9").state).intValue());
        }
    }

    @Test
    public void offlineTheStripListsSavedPodcastsAndThePodcastTabTheirEpisodes() throws Exception {
        saveEpisode();
        goOffline();
        // One strip child: offline, only the saved podcast p9 is listed.
        openPodcast("Saved podcast", 1);
        assertEquals("Saved episode", String.valueOf(((TextView) episodes().getChildAt(0)
                .findViewById(R.id.view_holder_podcast_episode_title)).getText()));
    }

    @Test
    public void openedWithNoNetworkTheStripListsSavedPodcastsAndThePodcastTabTheirEpisodes() throws Exception {
        saveEpisode();
        // the app opened anew, on a host with no network
        shadowOf(connectivity).clearAllNetworks();
        // A new service and activity are built after the networks are cleared, so start-up itself
        // sees no network.
        service = Robolectric.setupService(MngService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MngService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        openPodcast("Saved podcast", 1);
        assertEquals("Saved episode", String.valueOf(((TextView) episodes().getChildAt(0)
                .findViewById(R.id.view_holder_podcast_episode_title)).getText()));
    }

    @Test
    public void aDownloadedEpisodePlaysFromTheCacheWithNoNetwork() throws Exception {
        download();
        // With the server closed, playback can only come from the downloaded data.
        server.close();
        goOffline();
        // Offline, the strip holds only Concerts, saved by the download.
        openPodcast("Concerts", 1);
        episodes().getChildAt(0).performClick();
        // State 2 is the value the player reaches once playing, so reaching it proves offline
        // playback started.
        until(() -> Integer.valueOf(2).equals(service.playbackController.stateObservable.getValue().get()));
    }
}
