/*
 * Runs MainActivity bound to a real MngService that reads a RadioApiServer built from JSON in
 * start. The data is two songs, one programme, a configuration entry naming the radio tag, 23 tags
 * under that tag and 22 episodes under p1. start also sets a Wi-Fi network with internet
 * capability, sets up the service and registers its binder so the activity's bind reaches this
 * same instance, and then builds the activity. Tests wait with idleUntil, then read views or the
 * service's observables and poke its observers directly. stop destroys the service and closes the
 * server after each test.
 */
package cz.obrirel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import cz.obrirel.radio.service2.MngService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import kotlin.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import root.fb.PlayerManagement;
import stubs.RadioApiServer;

/**
 * The tabs, the podcast strip, the volume slider and the sleep timer through MainActivity, bound
 * to the real MngService that reads the radio API stand-in, on a Wi-Fi host network.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenServiceTest {

    /**
     * Current time in epoch seconds. Song timestamps and episode publish times are offsets back
     * from it, so Vltava at NOW - 60 is newer than Humoresque at NOW - 300, and Episode 0 at NOW
     * is the newest episode.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    RadioApiServer server;
    MngService service;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ConnectivityManager connectivity;

    @Before
    public void start() throws Exception {
        // 23 podcasts under the radio's tag, two pages of 20
        JSONArray tags = new JSONArray("[{id: 'radio', name: 'Radio'}, {id: 'p1', name: 'Concerts', parent: 'radio'},"
                + " {id: 'p2', name: 'Operas', parent: 'radio'}]");
        // Tags p3 to p23 add 21 podcasts to p1 and p2, for 23 under the radio tag. That is more
        // than one page of 20, so the strip has to load a second page.
        for (int i = 3; i <= 23; i++) {
            tags.put(new JSONObject().put("id", "p" + i).put("name", "Podcast " + i).put("parent", "radio"));
        }
        JSONArray episodes = new JSONArray();
        // All 22 episodes belong to p1. That is a full page of 20 plus 2, so the podcast test can
        // tell when the second page has arrived, with the count going from 20 to 22.
        for (int i = 0; i < 22; i++) {
            episodes.put(new JSONObject().put("id", "e" + i).put("name", "Episode " + i).put("spl", "spl/e" + i)
                    .put("dotId", i).put("duration", 60).put("tag", "p1").put("publishTime", NOW - i));
        }
        server = new RadioApiServer(new JSONObject()
                .put("songs", new JSONArray()
                        .put(new JSONObject("{artist: 'Dvorak', title: 'Humoresque'}")
                                .put("played_on", new JSONObject().put("timestamp", NOW - 300)))
                        .put(new JSONObject("{artist: 'Smetana', title: 'Vltava'}")
                                .put("played_on", new JSONObject().put("timestamp", NOW - 60))))
                .put("programmes", new JSONArray().put(new JSONObject("{title: 'Morning', start: 0, end: 4102444800, "
                        + "speaker: {title: 'Jana', image: {url: 'img/speaker.png'}}}")))
                .put("configuration", new JSONArray("[{key: 'tag.radioClassicPraha.id', value: 'radio'}]"))
                .put("tags", tags)
                .put("episodes", episodes), new java.io.File("stubs/server/data"));
        server.applySettings();
        Application app = RuntimeEnvironment.getApplication();
        connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // setupService runs onCreate. The binder from onBind is then registered for MngService's
        // component, so the activity's bindService connects to the same instance the tests reach
        // through service.
        service = Robolectric.setupService(MngService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MngService.class), service.onBind(null));
        // setup() runs create through resume, so the activity is already started and binding when
        // each test begins.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Ends the service and the server after every test so that each test gets fresh instances.
        service.onDestroy();
        server.close();
    }

    /**
     * Runs up to 300 rounds of 20 ms real sleep plus 100 ms of looper time, which is about 6 s
     * real and 30 s looper time in all. The sleep gives server responses time to arrive on other
     * threads, and the looper advance delivers what they posted. The final assert fails the test
     * if the condition never became true.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    void tab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_bottom_navigation)).setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * String.valueOf turns a null text into "null" rather than throwing.
     */
    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /**
     * Measures and lays out the list at a fixed 720x1280 pixels on every call, so it binds child
     * views for its current adapter contents. The getChildAt and scroll calls below depend on
     * those children.
     */
    RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void radioTabShowsTheOnAirSongSpeakerProgrammeAndPhoto() throws Exception {
        // Waits for the newer of the two songs to reach the radio title before reading the
        // subtitle.
        idleUntil(() -> text(activity.getWindow().getDecorView(), R.id.screen_radio_title).contains("Vltava"));
        assertEquals("Jana - Morning", text(activity.getWindow().getDecorView(), R.id.screen_radio_subtitle));
        ImageView photo = activity.findViewById(R.id.screen_radio_speaker_photo);
        // The speaker photo is set only after its image URL has loaded, so the test waits for a
        // drawable.
        idleUntil(() -> photo.getDrawable() != null);
    }

    @Test
    public void playlistTabListsTheRecentSongsNewestFirst() throws Exception {
        tab(R.id.mobile_navigation_playlist);
        idleUntil(() -> list(R.id.screen_playlist_recycler).getAdapter().getItemCount() == 2);
        // Child 0 is the newest song, Smetana's Vltava at NOW - 60, ahead of Humoresque at NOW -
        // 300.
        View first = list(R.id.screen_playlist_recycler).getChildAt(0);
        assertEquals("Vltava", text(first, R.id.song_title));
        assertEquals("Smetana", text(first, R.id.song_artist));
        // pulled down past its top, the list stays at its top
        RecyclerView playlist = list(R.id.screen_playlist_recycler);
        long time = SystemClock.uptimeMillis();
        // All events share one downTime. The moves step y from 150 to 600 in steps of 50, which
        // drags downward from a list that is already at its top.
        playlist.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            playlist.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        playlist.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals(0, ((LinearLayoutManager) playlist.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void podcastStripLeadsWithTheAppTabListsEveryPageAndAClickSelectsAPodcastWhoseEpisodesPage() throws Exception {
        // The start asks for the tag id twice (the session's and the connection's request); the
        // answers come before the main thread runs their listeners.
        Thread.sleep(500);
        tab(R.id.mobile_navigation_podcast);
        ViewGroup strip = activity.findViewById(R.id.activity_main_podcast_strip);
        // The strip has 24 children: the app's own entry first, then the 23 podcast tags. Reaching
        // 24 needs both pages of tags.
        idleUntil(() -> strip.getChildCount() == 24);
        assertEquals(activity.getString(R.string.app_name), text(strip.getChildAt(0), R.id.view_holder_podcast));
        assertEquals("Concerts", text(strip.getChildAt(1), R.id.view_holder_podcast));
        assertEquals("Operas", text(strip.getChildAt(2), R.id.view_holder_podcast));
        for (int i = 3; i <= 23; i++) {
            assertEquals("Podcast " + i, text(strip.getChildAt(i), R.id.view_holder_podcast));
        }

        // Child 1 is Concerts. After the click, the service's selected podcast becomes the pair of
        // id p1 and name Concerts.
        strip.getChildAt(1).performClick();
        idleUntil(() -> new Pair<>("p1", "Concerts").equals(service.getSelectedPodcast().getValue().get()));
        // The first page holds 20 of p1's 22 episodes.
        idleUntil(() -> list(R.id.screen_podcast_recycler).getAdapter().getItemCount() == 20);
        assertTrue(activity.findViewById(R.id.screen_podcast_recycler).isShown());
        assertEquals("Episode 0", text(list(R.id.screen_podcast_recycler).getChildAt(0), R.id.view_holder_podcast_episode_title));
        // scrolling to the end asks for the next page
        idleUntil(() -> {
            RecyclerView episodes = list(R.id.screen_podcast_recycler);
            // A new smooth scroll starts only when the list is idle, so a scroll in flight is not
            // restarted. The loop keeps scrolling until the next page raises the count to 22.
            if (episodes.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                episodes.smoothScrollBy(0, 400);
            }
            return episodes.getAdapter().getItemCount() == 22;
        });
    }

    @Test
    public void volumeSliderFollowsTheSystemAndSetsIt() throws Exception {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        SeekBar volume = activity.findViewById(R.id.playback_sheet_volume);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // Setting the stream volume does not notify the service by itself, so its volume observer
        // is triggered by hand.
        service.volumeObserver.dispatchChange(false, null);
        idleUntil(() -> volume.getProgress() == 4);
        // The listener is called with fromUser set to true, which is the path taken when a user
        // drags the slider.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 9, true);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.playback_sheet_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void networkLossSwitchesTheRadioTabToNoInternet() throws Exception {
        View radio = activity.findViewById(R.id.screen_radio);
        // The no-internet view is looked up in the radio screen's parent, since it is a sibling of
        // that screen.
        View noInternet = ((View) radio.getParent()).findViewById(R.id.screen_no_internet);
        idleUntil(radio::isShown);
        // The networks are cleared before onLost fires, so the state that follows the callback
        // reflects having no network.
        shadowOf(connectivity).clearAllNetworks();
        service.networkObserver.onLost(null);
        idleUntil(noInternet::isShown);
        assertFalse(radio.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
    public void sleepTimerCountsDownWhilePlayingCancelsAndStopsThePlayerAtZero() throws Exception {
        // Reports state 2 to the playback controller before the timer is set.
        service.playbackController.onStateChanged(2);
        TextView sleep = activity.findViewById(R.id.playback_sheet_sleep);
        sleep.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // on its first opening the picker scrolls to the fourth value, 30 minutes
        RecyclerView values = picker.findViewById(R.id.dialog_sleep_timer_recycler);
        // Scrolls by the fourth child's top before confirming, so the value picked is the 30
        // minutes the later assertions expect.
        values.scrollBy(0, values.getChildAt(3).getTop());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2.5 s of looper time takes two seconds off 30 minutes: 1,800,000 - 2000 = 1,798,000 ms,
        // which shows as 29:58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(TimeUnit.MINUTES.toMillis(30) - 2000, (long) service.getSleepTimer().getValue().get());
        assertEquals("29:58", String.valueOf(sleep.getText()));

        // Opening the picker on a running timer and confirming cancels it. The value becomes -1
        // and the label goes empty.
        sleep.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1L, (long) service.getSleepTimer().getValue().get());
        assertEquals("", String.valueOf(sleep.getText()));

        // A 2000 ms timer runs out within 3 s. The value then resets to -1 and the service leaves
        // the foreground.
        service.getSleepTimer().start(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1L, (long) service.getSleepTimer().getValue().get());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void sleepTimerSetAgainOrPlayingReportedAgainKeepsOneCountdown() throws Exception {
        service.playbackController.onStateChanged(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Two starts and a second state report within the same window must leave one countdown.
        // After 2.5 s the value is 60000 - 2000 = 58000, whereas a doubled countdown would have
        // taken off more.
        service.getSleepTimer().start(60000);
        service.getSleepTimer().start(60000);
        service.playbackController.onStateChanged(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(58000L, (long) service.getSleepTimer().getValue().get());
    }

    @Test
    public void sleepTimerPickerOpenedAgainKeepsItsFourDecorations() {
        // Opens and cancels the picker twice. The second opening must not add decorations on top
        // of the first, so the count stays at 4.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.playback_sheet_sleep).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        RecyclerView values = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sleep_timer_recycler);
        assertEquals(4, values.getItemDecorationCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sleepTimerPickerSizesItsCenterLabelInPixelsOfItsDimension() {
        activity.findViewById(R.id.playback_sheet_sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView values = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sleep_timer_recycler);
        // A draw pass into a 1x1 bitmap runs before the label's size is read.
        values.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        LinearLayoutManager manager = (LinearLayoutManager) values.getLayoutManager();
        // The first visible item is the one read as the center label.
        TextView center = manager.findViewByPosition(manager.findFirstVisibleItemPosition()).findViewById(R.id.view_holder_sleep_timer_label);
        // 20sp at density 2, times 1.7
        assertEquals(68f, center.getTextSize(), 0.01f);
    }

    /**
     * The names of the screens' listeners that the service's observables still hold; the sleep
     * timer's queue is left out, as its listener stops the player also after the screen is gone.
     */
    List<String> listenersOf(List<Object> screens) {
        PlayerManagement.Player player = service.getPlayer();
        PlayerManagement.DatabaseHost database = service.getDatabaseHandler();
        PlayerManagement.Observable<?>[] observables = {service.isPodcastStripVisible(), service.isLoading(), service.getRadioTagId(),
            service.getVolume(), service.getAvailability(), service.getPodcasts(),
            service.getEpisodes(), service.getSelectedPodcast(), service.getSongs(), service.getOnAir(),
            service.getRadioLink(), player.getState(), player.getCurrentTrack(), player.getCurrentInfo(),
            database.getSavedPodcasts(), database.getSavedEpisodes()};
        List<String> left = new ArrayList<>();
        for (PlayerManagement.Observable<?> observable : observables) {
            // Observers are the map's keys. Matching by class-name prefix also catches a screen's
            // inner and anonymous classes, whose names start with the screen's own class name.
            for (Object listener : observable.getObservers().keySet()) {
                for (Object screen : screens) {
                    if (listener.getClass().getName().startsWith(screen.getClass().getName())) {
                        left.add(listener.getClass().getName());
                    }
                }
            }
        }
        return left;
    }

    @Test
    public void destroyedScreenUnbindsAndLeavesNoListenerOnTheService() throws Exception {
        tab(R.id.mobile_navigation_podcast);
        // The four tab fragments plus the activity make five screens.
        List<Object> screens = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        screens.add(activity);
        assertEquals(5, screens.size());
        assertFalse(listenersOf(screens).isEmpty());
        // Takes the activity through pause, stop and destroy in lifecycle order. After that, no
        // screen listener may remain on the service's observables and no screen may still be a
        // bound connection.
        controller.pause().stop().destroy();
        assertEquals(new ArrayList<String>(), listenersOf(screens));
        List<ServiceConnection> bound = shadowOf((Application) RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        for (Object screen : screens) {
            // The screen's class name is the failure message, so a failing assert names the screen
            // that is still bound.
            assertFalse(screen.getClass().getName(), bound.contains(screen));
        }
    }
}
