/*
 * Plays a live HLS audio stream through ServiceExo2 under Robolectric. setUp registers a
 * pass-through AAC decoder in the shadow codec list and serves eight seconds of generated tone
 * over HTTP on a free local port. The test creates the service, wires bindService to the binder
 * from onBind, then sets and plays a live MediaModel. It checks the state sequence, an advancing
 * position, the foreground notification and the media session metadata, then stops and destroys
 * the service. runUntil drives the main looper so that posted callbacks run while player threads
 * work.
 */
package cz.obrirel.exo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import root.media.MediaModel;
import root.media.MediaTag;
import root.media.Payload;
import root.media.PlayerController;
import root.media.StateListener;
import root.player.PlayerBinder;
import stubs.HlsHandler;

@RunWith(RobolectricTestRunner.class)
public class ServiceExo2Test {
    /**
     * Samples per second; setUp builds 8 × 8000 = 64000 samples of tone.
     */
    private static final int SAMPLE_RATE = 8000;
    private HttpServer server;

    /**
     * The device's AAC decoder is the host's part: a pass-through codec for audio/mp4a-latm.
     */
    public static void addHostDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AACObjectLC;
        // The format's MIME type and AAC LC profile let codec selection match this decoder to the
        // stream.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setProfileLevels(new CodecProfileLevel[]{level}).build()).build());
        // 8192-byte input and output buffers; the lambda copies each input buffer to the output
        // unchanged.
        ShadowMediaCodec.addDecoder("host.aac.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** A 440 Hz tone, the audio that the HLS stand-in cuts its segments from. */
    public static short[] tone(int rate, int seconds) {
        short[] pcm = new short[rate * seconds];
        for (int i = 0; i < pcm.length; i++) {
            // Amplitude 8000 stays inside the short range, and at 8000 samples per second one 440
            // Hz period spans about 18.2 samples. The product is computed in double, so a large i
            // cannot overflow an int.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return pcm;
    }

    @Before
    public void setUp() throws Exception {
        addHostDecoder();
        short[] pcm = tone(SAMPLE_RATE, 8);
        // Port 0 asks the system for a free port, which is read back later from getAddress;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hls/", new HlsHandler(pcm, SAMPLE_RATE));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds. Each round advances the looper's clock by 50 ms, for 30 s of looper
        // time in all, and sleeps 5 ms of real time so background threads can progress.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a condition that is never met
        // fails here instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * What the session publishes. Robolectric's host passes nothing from a session to its
     * controllers, so this reads it where MediaSessionCompat keeps it.
     */
    private static MediaMetadataCompat sessionMetadata(MediaSessionCompat session) throws Exception {
        Field implField = MediaSessionCompat.class.getDeclaredField("mImpl");
        implField.setAccessible(true);
        Object impl = implField.get(session);
        Class<?> type = impl.getClass();
        // The implementation object may be a subclass, so the loop climbs the hierarchy until it
        // reaches the class that declares mMetadata.
        while (!type.getSimpleName().equals("MediaSessionImplApi21")) {
            type = type.getSuperclass();
        }
        Field metadata = type.getDeclaredField("mMetadata");
        metadata.setAccessible(true);
        return (MediaMetadataCompat) metadata.get(impl);
    }

    @Test
    public void boundServicePlaysLiveStreamWithNotificationAndSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ServiceExo2.class).putExtra("MEDIA_SESSION_TAG", "radio-session");
        ServiceController<ServiceExo2> controller = Robolectric.buildService(ServiceExo2.class, intent).create();
        ServiceExo2 service = controller.get();
        // Robolectric answers bindService only for intents registered here, so the binder from
        // onBind is registered first.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ServiceExo2.class), service.onBind(intent));
        List<IBinder> binders = new ArrayList<>();
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                binders.add(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper and runs only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerBinder binder = (PlayerBinder) binders.get(0);

        List<Integer> states = new ArrayList<>();
        StateListener recorder = states::add;
        binder.player.addListener(recorder);
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/live.m3u8";
        binder.player.setMedia(new MediaModel(2, link, "radio",
                new Payload.ShowSeriesEpisode("Morning show", "Radio One", null), MediaTag.LIVE, MediaTag.AUDIO,
                new Payload.NotificationConfig(true, false, false, false, false, 0, false)));
        binder.player.play();
        // Waits for state 2, then samples the position so that the next wait proves it keeps
        // growing by more than 1000.
        runUntil(() -> states.contains(2));
        long position = binder.player.getPosition();
        runUntil(() -> binder.player.getPosition() > position + 1000);
        assertTrue(binder.player.isLive());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Morning show", notification.extras.getString(Notification.EXTRA_TITLE));
        MediaMetadataCompat metadata = sessionMetadata(((PlayerController) service.player).sessionConnector.mediaSession);
        assertEquals("Morning show", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Radio One", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // The live item publishes a duration of -1.
        assertEquals(-1L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));

        binder.player.stop();
        runUntil(() -> states.contains(1));
        // Exactly two state changes, 2 then 1, with no repeats in between.
        assertEquals(List.of(2, 1), states);
        assertTrue(shadowOf(service).isForegroundStopped());
        controller.destroy();
        // Destroying the service clears its player field.
        assertNull(service.player);
    }
}
