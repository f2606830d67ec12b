/*
 * Plays audio through MainActivity bound to a real MngService. A local RadioApiServer supplies an
 * on-air song, a programme, a live radio link and one episode, all served as HLS from the same
 * tone. start subscribes stateRecorder to the playback controller's state after the activity is
 * built, so states holds each distinct state change in order. idleUntil advances the main looper
 * by the real time that has passed, keeping the app's timers in step with the server's wall-clock
 * timestamps. The tests press buttons and the seek bar, then check the player, the foreground
 * notification and the media session metadata, which is read by reflection.
 */
package cz.obrirel.radio;

import cz.obrirel.exo2.ServiceExo2Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import cz.obrirel.radio.service2.MngService;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;
import root.media.PlayerController;
import stubs.HlsHandler;
import stubs.RadioApiServer;

/**
 * Playback through MainActivity, bound to the real MngService, playing the stand-in's HLS audio
 * through a pass-through AAC decoder that stands in for the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Sample rate shared by the generated tone and the HLS handler.
     */
    static final int RATE = 8000;

    RadioApiServer server;
    MngService service;
    MainActivity activity;
    final List<Integer> states = new ArrayList<>();
    /** Observers are held weakly: this field keeps the recorder. */
    final Function1<Integer, Unit> stateRecorder = state -> {
        // Skips nulls and consecutive repeats, so 2, 2, 3 is recorded as 2, 3; this lets the tests
        // compare exact sequences.
        if (state != null && (states.isEmpty() || !states.get(states.size() - 1).equals(state))) {
            states.add(state);
        }
        return Unit.INSTANCE;
    };

    @Before
    public void start() throws Exception {
        ServiceExo2Test.addHostDecoder();
        // A length of 20 matches the episode's duration of 20 and the "00:20" shown on the sheet.
        short[] pcm = ServiceExo2Test.tone(RATE, 20);
        long now = System.currentTimeMillis() / 1000;
        // refresh_time 1 makes the on-air loader poll about once a second, so a song added during
        // a test shows up quickly.
        server = new RadioApiServer(new JSONObject().put("refresh_time", 1)
                .put("songs", new JSONArray().put(new JSONObject("{artist: 'Smetana', title: 'Vltava'}")
                        .put("played_on", new JSONObject().put("timestamp", now - 60))))
                .put("programmes", new JSONArray().put(new JSONObject("{title: 'Morning', start: 0, end: 4102444800, "
                        + "speaker: {title: 'Jana'}}")))
                .put("configuration", new JSONArray("[{key: 'tag.radioClassicPraha.id', value: 'radio'}]"))
                .put("radioLinks", new JSONArray("[{name: 'classic', link: 'spl/radio'}]"))
                .put("tags", new JSONArray("[{id: 'radio', name: 'Radio'}, {id: 'p1', name: 'Concerts', parent: 'radio'}]"))
                .put("episodes", new JSONArray().put(new JSONObject("{id: 'e0', name: 'Episode 0', spl: 'spl/e0', "
                        + "dotId: 0, duration: 20, tag: 'p1'}").put("publishTime", now))), new java.io.File("stubs/server/data"));
        server.register("/hls/", new HlsHandler(pcm, RATE));
        // The radio link resolves to an absolute URL of the live playlist, while the episode's spl
        // answer gives a path on the same server.
        server.spl.put("/spl/radio", Map.of("link", server.url("hls/live.m3u8")));
        server.spl.put("/spl/e0", Map.of("splHlsLink", "/hls/episode.m3u8"));
        server.applySettings();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        service = Robolectric.setupService(MngService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MngService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Subscribed last, so states starts from the controller state once the activity is up.
        service.playbackController.getState().addObserver(stateRecorder);
    }

    @After
    public void stop() {
        service.onDestroy();
        server.close();
    }

    /** Runs the main looper with the clock at the pace of the stand-in's, which is the host's. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long last = System.currentTimeMillis();
        // The limit is 30 s of real time. Each round idles the looper by exactly the elapsed real
        // time, so a 20 ms sleep plus 5 ms of work advances it 25 ms.
        for (long end = last + 30000; last < end && !done.getAsBoolean(); ) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        assertTrue(done.getAsBoolean());
    }

    void click(int id) throws InterruptedException {
        View button = activity.findViewById(id);
        // Waits until the button is shown, because the app reveals some buttons only after state
        // changes.
        idleUntil(button::isShown);
        button.performClick();
    }

    String text(int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    PlayerController player() {
        return (PlayerController) service.playbackController.player;
    }

    void playRadio() throws InterruptedException {
        // The radio screen title must show the loaded song before play is pressed.
        idleUntil(() -> text(R.id.screen_radio_title).contains("Vltava"));
        click(R.id.screen_radio_play);
        idleUntil(() -> states.contains(2));
    }

    /** What the session publishes, read where MediaSessionCompat keeps it. */
    MediaMetadataCompat sessionMetadata() throws Exception {
        // mImpl holds the session implementation; the loop walks up from its runtime class to
        // MediaSessionImplApi21, the class that declares mMetadata.
        Object impl = field(MediaSessionCompat.class, "mImpl").get(player().sessionConnector.mediaSession);
        Class<?> type = impl.getClass();
        while (!type.getSimpleName().equals("MediaSessionImplApi21")) {
            type = type.getSuperclass();
        }
        return (MediaMetadataCompat) field(type, "mMetadata").get(impl);
    }

    /**
     * Wraps checked exceptions in an AssertionError so it can be called inside a BooleanSupplier.
     */
    String artist() {
        try {
            return sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void radioPlayStreamsTheLiveLinkAndStopEndsIt() throws Exception {
        playRadio();
        assertTrue(player().isLive());
        long position = player().getPosition();
        // The position must advance by more than 1000 ms, proving the live stream is actually
        // being decoded.
        idleUntil(() -> player().getPosition() > position + 1000);
        idleUntil(() -> activity.findViewById(R.id.screen_radio_stop).isShown());
        assertTrue(activity.findViewById(R.id.playback_sheet_stop).isShown());
        click(R.id.screen_radio_stop);
        idleUntil(() -> states.contains(1));
        // From the first 2 onward, the sequence is exactly 2 then 1.
        assertEquals(List.of(2, 1), states.subList(states.indexOf(2), states.size()));
        idleUntil(() -> activity.findViewById(R.id.screen_radio_play).isShown());
    }

    void playEpisode() throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_bottom_navigation))
                .setSelectedItemId(R.id.mobile_navigation_podcast);
        ViewGroup strip = activity.findViewById(R.id.activity_main_podcast_strip);
        // Two children: the app's tab plus Concerts, which is at index 1.
        idleUntil(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        RecyclerView list = activity.findViewById(R.id.screen_podcast_recycler);
        // Laid out again on each round, because the row appears only after the episode data
        // arrives.
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            return list.getChildCount() == 1;
        });
        list.getChildAt(0).performClick();
        idleUntil(() -> states.contains(2));
    }

    @Test
    public void episodeRowPlaysWithMovingProgressAndDragSeeks() throws Exception {
        playEpisode();
        assertEquals("Episode 0", text(R.id.playback_sheet_title));
        idleUntil(() -> text(R.id.playback_sheet_duration).equals("00:20"));
        SeekBar bar = activity.findViewById(R.id.playback_sheet_progress);
        idleUntil(() -> bar.getProgress() >= 5);
        // Imitates a user drag to 75. The following check expects 75 to land at 15000 ms of the
        // 20000 ms episode, so the bar counts hundredths of the duration.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 75, true);
        idleUntil(() -> player().getPosition() >= 15000 && bar.getProgress() >= 75);
    }

    @Test
    public void sheetButtonsPauseResumeAndStop() throws Exception {
        playEpisode();
        // an online episode shows stop while it plays, a downloaded one pause
        activity.findViewById(R.id.playback_sheet_pause).performClick();
        // Pausing records 3; play brings back 2, and the position must move past where it paused.
        idleUntil(() -> states.get(states.size() - 1) == 3);
        long paused = player().getPosition();
        click(R.id.playback_sheet_play);
        idleUntil(() -> states.get(states.size() - 1) == 2 && player().getPosition() > paused);
        click(R.id.playback_sheet_stop);
        idleUntil(() -> states.get(states.size() - 1) == 1);
        // The whole sequence from the first 2: playing, paused, playing, stopped.
        assertEquals(List.of(2, 3, 2, 1), states.subList(states.indexOf(2), states.size()));
        // Stopping must also take the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void nowPlayingFillsSheetNotificationAndSessionAndFollowsTheOnAirInfo() throws Exception {
        playRadio();
        assertEquals("Vltava", text(R.id.playback_sheet_title));
        assertEquals("Smetana", text(R.id.playback_sheet_subtitle));
        // The notification is posted asynchronously, so the test waits for it before reading its
        // extras.
        idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Vltava", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vltava", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Smetana", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // Appends a newer song with the current timestamp to the server's data; the next poll
        // should move the sheet, notification and session to it.
        server.data.getJSONArray("songs").put(new JSONObject("{artist: 'Dvorak', title: 'Humoresque'}")
                .put("played_on", new JSONObject().put("timestamp", System.currentTimeMillis() / 1000)));
        idleUntil(() -> "Humoresque".equals(shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE)));
        idleUntil(() -> "Dvorak".equals(artist()));
        assertEquals("Humoresque", text(R.id.playback_sheet_title));
    }
}
