package root.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Surface;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import root.f4.g1;
import root.f4.j1;
import root.f4.s1;
import root.f4.u1;
import root.f4.x0;
import root.g4.b1;
import root.g4.c1;
import root.g4.d1;
import root.j5.v0;

/**
 * Wraps one player. It mirrors the player's state into a media session and a notification, turns
 * player events into start, progress and finish reports, and fans them out to the registered
 * UpdateListeners. Values that other threads read are held in atomics.
 */
public final class PlayerController implements d1, Playback, PositionListener, root.m4.a.f, root.j5.h0, root.a6.f.d, root.a6.f.f_2 {
    public final b1 eventBus;
    public final root.f4.e0 player;
    public final root.f4.j0 speedControl;
    public final AtomicBoolean started;
    public final root.m4.a sessionConnector;
    public final root.a6.f notificationManager;
    public final AtomicReference<Format> audioFormat;
    public final AtomicReference<VideoFormat> videoFormat;
    public final root.h5.n downloadIndex;
    public final AtomicInteger playbackState;
    /**
     * Used as a weak set. The value is always null, and a listener held nowhere else can drop out
     * without being removed.
     */
    public final WeakHashMap<UpdateListener, Object> updateListeners;
    public final AtomicInteger playerState;
    public final AtomicBoolean playWhenReady;
    public final AtomicLong startPosition;
    public final AtomicLong lastUpdateTime;
    public final AtomicReference<Notification> notification;
    public final root.j5.h0 hlsMediaSourceFactory;
    public final root.j5.h0 progressiveMediaSourceFactory;
    public final root.z5.f playbackContext;
    public final Runnable stateRunnable;
    public final Runnable positionRunnable;

    /**
     * Order matters here. playbackContext, eventBus and speedControl must exist before the builder
     * reads them. This object is handed to the builder and the notification manager while later
     * fields such as the formats, tick runnables and factories are still null.
     */
    public PlayerController(Initializer initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        playbackContext = new root.z5.f(initializer.getContext());
        eventBus = new b1(root.d6.g.a);
        long minBufferUs = root.f4.g0.c(20L);
        root.f4.g0.c(500L);
        // Two seconds gives 2000 ms, and the value is checked to be non-negative before
        // conversion.
        long toMillis = TimeUnit.SECONDS.toMillis(2L);
        root.v1.t.k(toMillis >= 0L);
        long maxUseDelayUs = root.f4.g0.c(toMillis);
        // BigInteger.ZERO.floatValue() is 0.0F, which passes the [0, 1) check below.
        float minUpdateInterval = BigInteger.ZERO.floatValue();
        root.v1.t.k(minUpdateInterval >= 0.0F && minUpdateInterval < 1.0F);

        root.f4.j0 speedControlValue = new root.f4.j0(0.97F, 1.03F, 1000L, 1e-07F, minBufferUs, maxUseDelayUs, minUpdateInterval, null);
        Intrinsics.checkNotNullExpressionValue(speedControlValue, "DefaultLivePlaybackSpeed\u2026O.toFloat())\n    .build()");
        speedControl = speedControlValue;
        s1.b builder = new s1.b(initializer.getContext());
        root.h4.n audioAttributes = root.h4.n.f;
        root.v1.t.z(!builder.s);
        builder.j = audioAttributes;
        builder.k = true;
        root.v1.t.z(!builder.s);
        builder.d = playbackContext;
        root.v1.t.z(!builder.s);
        builder.h = eventBus;
        root.v1.t.z(!builder.s);
        builder.e = this;
        root.v1.t.z(!builder.s);
        builder.p = speedControl;
        root.v1.t.z(!builder.s);
        builder.s = true;
        s1 exoplayer = new s1(builder);
        Intrinsics.checkNotNullExpressionValue(exoplayer, "SimpleExoPlayer.Builder(\u2026peedControl)\n    .build()");
        player = exoplayer;
        started = new AtomicBoolean();

        sessionConnector = new root.m4.a(new MediaSessionCompat(initializer.getContext(), initializer.getSessionTag()));
        Context context = initializer.getContext();
        String channelId = initializer.getContext().getResources().getString(R.string.exo2_playback_notification_channel);
        int id = R.string.exo2_playback_notification_channel;
        root.d6.v.a(context, channelId, id, id, 2);
        root.a6.f value = new root.a6.f(context, channelId, id, this, this);
        Intrinsics.checkNotNullExpressionValue(value, "PlayerNotificationManage\u2026channel, this, this\n    )");
        notificationManager = value;
        audioFormat = new AtomicReference<>();
        videoFormat = new AtomicReference<>();
        // -1 means no settled state has been evaluated yet. TickRunnable only ever stores 1 to 4.
        playbackState = new AtomicInteger(-1);
        updateListeners = new WeakHashMap<>();
        playerState = new AtomicInteger();
        playWhenReady = new AtomicBoolean();
        // The minusOne marker means no start has been reported since the last reset. k() reports a
        // start only while the marker is held.
        startPosition = new AtomicLong(PlaybackHelper.minusOneValue);
        lastUpdateTime = new AtomicLong(PlaybackHelper.zeroMillis);
        notification = new AtomicReference<>();
        hlsMediaSourceFactory = new HlsMediaSource.Factory(PlaybackHelper.getCacheDataSourceFactory(initializer.getContext()));
        progressiveMediaSourceFactory = new root.j5.l0.b(PlaybackHelper.getCacheDataSourceFactory(initializer.getContext()), new root.n4.g());
        downloadIndex = new root.h5.n(new root.i4.c(initializer.getContext()));
        // Type 1 evaluates the debounced state and type 0 sends position ticks, matching the types
        // in TickRunnable.
        stateRunnable = new TickRunnable(1, this);
        positionRunnable = new TickRunnable(0, this);
    }

    /**
     * A null controller throws NullPointerException. postAtFrontOfQueue puts the item ahead of
     * everything already queued on the main handler.
     */
    public static final void postMediaItem(PlayerController controller, x0 mediaItem) {
        if (controller == null) {
            throw null;
        }
        PlaybackHelper.mainHandler.postAtFrontOfQueue(new MediaItemTask(controller, mediaItem));
    }

    /**
     * Static route used by the resolved-media callback in load().
     */
    public static final Collection listenersOf(PlayerController controller, Class listenerClass) {
        return controller.getListeners(listenerClass);
    }

    public final <T extends UpdateListener> Collection<T> getListeners(Class<T> listenerClass) {
        Set<UpdateListener> keys = this.updateListeners.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "this.updates.keys");
        return root.x7.h.S(keys, listenerClass);
    }

    public final Metadata currentMetadata() {
        Media currentMedia = currentMedia();
        return currentMedia != null ? currentMedia.getMetadata() : null;
    }

    public final MediaInfo currentDescription() {
        Media currentMedia = currentMedia();
        return currentMedia != null ? currentMedia.getInfo() : null;
    }

    /**
     * Returns null when the timeline is empty, the item has no local configuration, or its tag is
     * not a Media.
     */
    public final Media currentMedia() {
        root.f4.e0 exoPlayer = player;
        u1 timeline = exoPlayer.G();
        boolean empty = timeline.q();
        x0 mediaItem;

        if (empty) {
            mediaItem = null;
        } else {
            mediaItem = timeline.n(exoPlayer.K(), exoPlayer.a).c;
        }
        x0.g localConfiguration;
        Object object;

        if (mediaItem != null && (localConfiguration = mediaItem.b) != null) {
            object = localConfiguration.h;
        } else {
            object = null;
        }

        return (Media) (object instanceof Media ? object : null);
    }

    /**
     * An empty timeline counts as not live.
     */
    @Override
    public boolean isLive() {
        root.f4.e0 exoPlayer = player;
        u1 timeline = exoPlayer.G();
        return !timeline.q() && timeline.n(exoPlayer.K(), exoPlayer.a).b();
    }

    @Override
    public void addListener(final UpdateListener updateListener) {
        this.updateListeners.put(updateListener, null);
    }

    /**
     * started is cleared so the next play() calls player.i() again. The formats are reset, so
     * getVideoFormat() returns null until a new format event arrives.
     */
    @Override
    public void stop() {
        started.set(false);
        player.v(false);
        MediaSessionCompat mediaSessionCompat = this.sessionConnector.a_5;
        Intrinsics.checkNotNullExpressionValue(mediaSessionCompat, "this.mediaSessionConnector.mediaSession");
        mediaSessionCompat.c(false);
        root.m4.a connector = this.sessionConnector;
        if (connector.i != null) {
            connector.i = null;
            connector.c();
        }
        this.sessionConnector.e(null);
        this.notificationManager.e(null);
        this.eventBus.k.f(this);
        this.audioFormat.set(null);
        this.videoFormat.set(null);
    }

    @Override
    public void pause() {
        player.l(false);
        MediaSessionCompat mediaSessionCompat = this.sessionConnector.a_5;
        Intrinsics.checkNotNullExpressionValue(mediaSessionCompat, "this.mediaSessionConnector.mediaSession");
        mediaSessionCompat.c(false);
    }

    /**
     * getAndSet makes player.i() run once per start, however often play() is called in between.
     */
    @Override
    public void play() {
        if (!started.getAndSet(true)) {
            player.i();
        }
        player.l(true);
        MediaSessionCompat mediaSessionCompat = this.sessionConnector.a_5;
        Intrinsics.checkNotNullExpressionValue(mediaSessionCompat, "this.mediaSessionConnector.mediaSession");
        mediaSessionCompat.c(true);
        // connector.c() runs only when the stored value actually changes.
        root.m4.a connector = this.sessionConnector;
        if (connector.i != this) {
            connector.i = this;
            connector.c();
        }
        this.sessionConnector.e(player);
        this.notificationManager.e(player);
        root.a6.f manager = this.notificationManager;
        MediaSessionCompat mediaSessionCompat2 = this.sessionConnector.a_5;
        Intrinsics.checkNotNullExpressionValue(mediaSessionCompat2, "this.mediaSessionConnector.mediaSession");
        MediaSessionCompat.Token sessionToken = mediaSessionCompat2.a_5.b();
        // The notification is refreshed only when the session token check fails for the stored
        // token.
        if (!root.d6.i0.b(manager.x, sessionToken)) {
            manager.x = sessionToken;
            manager.c();
        }
        this.eventBus.k.a(this);
    }

    /**
     * Returns null when there is no current media or it has no content intent provider.
     */
    @Override
    public PendingIntent H(j1 player) {
        Intrinsics.checkNotNullParameter(player, "player");
        Media media = currentMedia();
        PendingIntent pendingIntent = null;
        if (media != null) {
            ContentIntentProvider contentIntentProvider = media.getContentIntentProvider();
            if (contentIntentProvider != null) {
                pendingIntent = contentIntentProvider.getPendingIntent();
            }
        }
        return pendingIntent;
    }

    /**
     * Falls back to an empty string, never null, when no title is known. The author and subtext
     * below may return null.
     */
    @Override
    public CharSequence A0(j1 player) {
        Intrinsics.checkNotNullParameter(player, "player");
        CharSequence localCharSequence;
        MediaInfo localMediaInfo = currentDescription();
        if (localMediaInfo != null) {
            localCharSequence = localMediaInfo.getTitle();
        } else {
            localCharSequence = null;
        }

        return localCharSequence != null ? localCharSequence : "";
    }

    @Override
    public CharSequence X(j1 player) {
        Intrinsics.checkNotNullParameter(player, "player");
        CharSequence localCharSequence = null;
        MediaInfo localMediaInfo = currentDescription();
        if (localMediaInfo != null) {
            localCharSequence = localMediaInfo.getAuthor();
        }

        return localCharSequence;
    }

    @Override
    public CharSequence Y(j1 player) {
        Intrinsics.checkNotNullParameter(player, "player");
        CharSequence localCharSequence = null;
        MediaInfo localMediaInfo = currentDescription();
        if (localMediaInfo != null) {
            localCharSequence = localMediaInfo.getSubText();
        }

        return localCharSequence;
    }

    /**
     * Returns the cached bitmap, or null on a miss. A miss starts a load whose callback caches the
     * bitmap and refreshes the session and the notification, so the next call finds it in the
     * cache.
     */
    @Override
    public Bitmap g(j1 player, final root.a6.f.b callback) {
        Intrinsics.checkNotNullParameter(player, "player");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Media currentMedia = currentMedia();
        Artwork artwork;
        if (currentMedia != null) {
            artwork = currentMedia.getArtwork();
        } else {
            artwork = null;
        }

        Bitmap bitmap = ArtworkCache.get(artwork);
        if (bitmap == null) {
            // caches the loaded artwork and refreshes the session and the notification
            final class NotificationArtworkCallback extends root.cc.i implements root.bc.p<Artwork, Bitmap, root.tb.l> {
                @Override
                public Object e(Object o1, Object o2) {
                    Artwork loadedArtwork = (Artwork) o1;
                    Bitmap loadedBitmap = (Bitmap) o2;
                    PlayerController controller = (PlayerController) g;
                    if (controller == null) {
                        throw null;
                    }
                    ArtworkCache.put(loadedArtwork, loadedBitmap);
                    controller.sessionConnector.c();
                    controller.notificationManager.c();
                    return root.tb.l.a;
                }

                public NotificationArtworkCallback(PlayerController receiver) {
                    super(2, receiver, PlayerController.class, "artworkCallback",
                            "artworkCallback(Lcz/obrirel/exo2/Exo2$Artwork;Landroid/graphics/Bitmap;)V", 0);
                }
            }
            ArtworkLoader.load(artwork, new NotificationArtworkCallback(this), null, 4);
        }

        return bitmap;
    }

    /**
     * Without a current media or its info, an empty metadata object is returned. On a cache miss
     * the art here is null; the load callback later refreshes the session.
     */
    @Override
    public MediaMetadataCompat y0(j1 player) {
        Intrinsics.checkNotNullParameter(player, "player");
        MediaMetadataCompat.b builder = new MediaMetadataCompat.b();
        Media media = currentMedia();

        if (media != null) {
            MediaInfo desc = media.getInfo();
            if (desc != null) {
                Bitmap art = ArtworkCache.get(media.getArtwork());

                if (art == null) {
                    // caches the loaded artwork and refreshes the session and the notification
                    final class MetadataArtworkCallback extends root.cc.i implements root.bc.p<Artwork, Bitmap, root.tb.l> {
                        @Override
                        public Object e(Object o1, Object o2) {
                            Artwork loadedArtwork = (Artwork) o1;
                            Bitmap loadedBitmap = (Bitmap) o2;
                            PlayerController controller = (PlayerController) g;
                            if (controller == null) {
                                throw null;
                            }
                            ArtworkCache.put(loadedArtwork, loadedBitmap);
                            controller.sessionConnector.c();
                            controller.notificationManager.c();
                            return root.tb.l.a;
                        }

                        public MetadataArtworkCallback(PlayerController receiver) {
                            super(2, receiver, PlayerController.class, "artworkCallback",
                                    "artworkCallback(Lcz/obrirel/exo2/Exo2$Artwork;Landroid/graphics/Bitmap;)V", 0);
                        }
                    }

                    ArtworkLoader.load(media.getArtwork(), new MetadataArtworkCallback(this), null, 4);
                }

                // Stored as 1 while player.m() holds, otherwise 0.
                long adTime = player.m() ? PlaybackHelper.oneValue : PlaybackHelper.zeroMillis;
                Media media1 = currentMedia();
                PlaybackControls controls;
                // Live here means the media's controls are not seekable, not the timeline check in
                // isLive(). Null media or null controls count as not live.
                boolean isLive = media1 != null && (controls = media1.getControls()) != null && !controls.isSeekable();
                // Long.MIN_VALUE + 1 from h() is treated as no duration. Both that case and live
                // media report the minusOne marker.
                boolean isTimeWindowDefined = player.h() != -9223372036854775807L;
                long duration = (!isTimeWindowDefined || isLive) ? PlaybackHelper.minusOneValue : player.h();
                String author = desc.getAuthor();
                String title = desc.getTitle();
                builder.b("android.media.metadata.ALBUM_ART", art);
                builder.b("android.media.metadata.ART", art);
                builder.b("android.media.metadata.DISPLAY_ICON", art);
                builder.c("android.media.metadata.ADVERTISEMENT", adTime);
                builder.c("android.media.metadata.DURATION", duration);
                builder.e("android.media.metadata.ARTIST", author);
                builder.e("android.media.metadata.AUTHOR", author);
                builder.e("android.media.metadata.DISPLAY_SUBTITLE", author);
                builder.e("android.media.metadata.DISPLAY_TITLE", title);
                builder.e("android.media.metadata.TITLE", title);
                MediaMetadataCompat object4 = builder.a();
                Intrinsics.checkNotNullExpressionValue(object4, "builder.putBitmap(MediaM\u2026LE, title)\n      .build()");

                return object4;
            } else {
                MediaMetadataCompat mediaMetadataCompat = builder.a();
                Intrinsics.checkNotNullExpressionValue(mediaMetadataCompat, "builder.build()");

                return mediaMetadataCompat;
            }
        } else {
            MediaMetadataCompat metadataCompat = builder.a();
            Intrinsics.checkNotNullExpressionValue(metadataCompat, "builder.build()");
            return metadataCompat;
        }
    }

    @Override
    @Deprecated
    public void A(d1.a eventTime) {
        c1.J(this, eventTime);
    }

    @Override
    @Deprecated
    public void S(d1.a eventTime, boolean value) {
        c1.A(this, eventTime, value);
    }

    @Override
    public void z(d1.a eventTime, String name) {
        c1.b(this, eventTime, name);
    }

    @Override
    public void f0(d1.a eventTime, String name, long durationMs) {
        c1.a(this, eventTime, name, durationMs);
    }

    @Override
    public void v(d1.a eventTime, String name) {
        c1.T(this, eventTime, name);
    }

    @Override
    public void O(d1.a eventTime, String name, long durationMs) {
        c1.S(this, eventTime, name, durationMs);
    }

    /**
     * Removing and then reposting the state runnable debounces it, so only the last change within
     * sixthSecondMillis is evaluated.
     */
    @Override
    public void v0(d1.a eventTime, int state) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        playerState.set(state);
        PlaybackHelper.mainHandler.removeCallbacks(stateRunnable);
        PlaybackHelper.mainHandler.postDelayed(stateRunnable, PlaybackHelper.sixthSecondMillis);
        // State 4 resets the progress counters and reports the current item finished.
        if (state == 4) {
            startPosition.set(PlaybackHelper.minusOneValue);
            lastUpdateTime.set(PlaybackHelper.zeroMillis);
            PlayerEvents.reportFinished(this, currentMetadata());
        }
    }

    @Override
    public void k(d1.a eventTime, boolean playing) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        playWhenReady.set(playing);
        PlaybackHelper.mainHandler.removeCallbacks(stateRunnable);
        PlaybackHelper.mainHandler.postDelayed(stateRunnable, PlaybackHelper.sixthSecondMillis);
        // getAndSet puts the marker back in every case. A start is reported only when the marker
        // was already there; a position stored by G() is consumed without a report.
        if (playing && startPosition.getAndSet(PlaybackHelper.minusOneValue) == PlaybackHelper.minusOneValue) {
            lastUpdateTime.set(eventTime.i);
            PlayerEvents.reportStarted(this, currentMetadata());
        }
    }

    @Override
    public void J0(d1.a eventTime, root.f4.n0 error) {
        c1.F(this, eventTime, error);
    }

    /**
     * Reason 0 reports the item at index r() finished and the current item started. Reason 1
     * restarts both counters at the event time. Any other reason changes nothing.
     */
    @Override
    public void G(d1.a eventTime, int reason) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        if (reason != 0) {
            if (reason == 1) {
                startPosition.set(eventTime.i);
                lastUpdateTime.set(eventTime.i);
            }
        } else {
            startPosition.set(PlaybackHelper.minusOneValue);
            lastUpdateTime.set(PlaybackHelper.zeroMillis);
            root.f4.e0 exoPlayer = player;
            int previousIndex = exoPlayer.r();
            // currentMedia() would give the item now playing, so the finished report looks up the
            // item at index r() instead.
            x0 previousItem = exoPlayer.G().o(previousIndex, exoPlayer.a, 0L).c;
            Intrinsics.checkNotNullExpressionValue(previousItem, "this.player.getMediaItem\u2026ayer.previousWindowIndex)");
            x0.g localConfiguration = previousItem.b;
            Object object;
            if (localConfiguration != null) {
                object = localConfiguration.h;
            } else {
                object = null;
            }
            Media previousMedia = (Media) (!(object instanceof Media) ? null : object);
            PlayerEvents.reportFinished(this, previousMedia != null ? previousMedia.getMetadata() : null);
            PlayerEvents.reportStarted(this, currentMetadata());
        }
    }

    /**
     * Copies the media's playback controls onto the notification manager. Each setter refreshes
     * only on a change, and a final refresh always runs.
     */
    @Override
    public void R(d1.a eventTime, x0 mediaItem, int reason) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Media media = currentMedia();
        if (media != null) {
            PlaybackControls controls = media.getControls();
            if (controls != null) {
                root.a6.f manager = this.notificationManager;
                boolean useStopAction = controls.useStopAction();
                if (manager.D != useStopAction) {
                    manager.D = useStopAction;
                    manager.c();
                }
                boolean usePlayPauseActions = controls.usePlayPauseActions();
                if (manager.C != usePlayPauseActions) {
                    manager.C = usePlayPauseActions;
                    manager.c();
                }
                // Next and previous share one flag, in both the full and the compact view.
                boolean useNext = controls.useNavigationActions();
                if (manager.y != useNext) {
                    manager.y = useNext;
                    manager.c();
                }
                boolean usePrevious = controls.useNavigationActions();
                if (manager.z != usePrevious) {
                    manager.z = usePrevious;
                    manager.c();
                }
                boolean useNextInCompactView = controls.useNavigationActionsInCompactView();
                if (manager.A != useNextInCompactView) {
                    manager.A = useNextInCompactView;
                    manager.c();
                }
                boolean usePreviousInCompactView = controls.useNavigationActionsInCompactView();
                if (manager.B != usePreviousInCompactView) {
                    manager.B = usePreviousInCompactView;
                    manager.c();
                }
                long increment;
                // Media that is not seekable gets a 0 ms increment in both directions.
                if (controls.isSeekable()) {
                    increment = PlaybackHelper.seekIncrementMs;
                } else {
                    increment = 0L;
                }
                root.f4.i0 controlDispatcher = new root.f4.i0(increment, increment);
                // A fresh instance never equals the stored reference, so this assignment and
                // refresh happen on every item change.
                if (manager.t_2 != controlDispatcher) {
                    manager.t_2 = controlDispatcher;
                    manager.c();
                }
                if (manager.L) {
                    manager.L = false;
                    manager.c();
                }
                boolean colorized = controls.isColorized();
                if (manager.F != colorized) {
                    manager.F = colorized;
                    manager.c();
                }
                // Without colorization, the previously stored color stays in place.
                if (controls.isColorized()) {
                    int color = controls.getColor();
                    if (manager.H != color) {
                        manager.H = color;
                        manager.c();
                    }
                }
                this.notificationManager.c();
            }
        }
    }

    @Override
    public void I0(d1.a eventTime) {
        c1.p(this, eventTime);
    }

    @Override
    public void M(d1.a eventTime) {
        c1.q(this, eventTime);
    }

    @Override
    public void Q(d1.a eventTime) {
        c1.K(this, eventTime);
    }

    @Override
    public void p0(d1.a eventTime) {
        c1.r(this, eventTime);
    }

    @Override
    public void J(d1.a eventTime) {
        c1.t(this, eventTime);
    }

    @Override
    public void z0(d1.a eventTime) {
        c1.o(this, eventTime);
    }

    @Override
    public void x(d1.a eventTime, long offsetUs, int count) {
        c1.W(this, eventTime, offsetUs, count);
    }

    @Override
    public void T(d1.a eventTime, int count, long first, long second) {
        c1.h(this, eventTime, count, first, second);
    }

    @Override
    public void c(d1.a eventTime, int width, int height) {
        c1.O(this, eventTime, width, height);
    }

    @Override
    public void i0(d1.a eventTime, int value) {
        c1.I(this, eventTime, value);
    }

    @Override
    public void C0(d1.a eventTime, root.j4.d counters) {
        c1.U(this, eventTime, counters);
    }

    @Override
    public void W(d1.a eventTime, root.j4.d counters) {
        c1.d(this, eventTime, counters);
    }

    @Override
    public void V(d1.a eventTime, root.j4.d counters) {
        c1.c(this, eventTime, counters);
    }

    @Override
    public void e0(d1.a eventTime, root.j4.d counters) {
        c1.V(this, eventTime, counters);
    }

    @Override
    public void s(d1.a eventTime, int count, long elapsedMs) {
        c1.u(this, eventTime, count, elapsedMs);
    }

    @Override
    public void H0(d1.a eventTime, long positionMs) {
        c1.f(this, eventTime, positionMs);
    }

    @Override
    public void t(d1.a eventTime, Exception error) {
        c1.g(this, eventTime, error);
    }

    @Override
    public void U(final d1.a eventTime, Surface surface) {
        c1.H(this, eventTime, surface);
    }

    @Override
    public void p(final d1.a eventTime, root.j5.x loadInfo, root.j5.a0 loadData) {
        c1.x(this, eventTime, loadInfo, loadData);
    }

    @Override
    public void Z(final d1.a eventTime, root.j5.x loadInfo, root.j5.a0 loadData, IOException iOException, boolean canceled) {
        c1.y(this, eventTime, loadInfo, loadData, iOException, canceled);
    }

    @Override
    public void a(d1.a eventTime, int size, long first, long second) {
        c1.i(this, eventTime, size, first, second);
    }

    @Override
    public void B(d1.a eventTime, root.j5.x loadInfo, root.j5.a0 loadData) {
        c1.z(this, eventTime, loadInfo, loadData);
    }

    @Override
    @Deprecated
    public void o0(d1.a eventTime, boolean value, int state) {
        c1.G(this, eventTime, value, state);
    }

    @Override
    public void h(d1.a eventTime, boolean value) {
        c1.L(this, eventTime, value);
    }

    @Override
    public void j(d1.a eventTime, int width, int height, int rotation, float ratio) {
        c1.Y(this, eventTime, width, height, rotation, ratio);
    }

    /**
     * Progress is reported when at least cacheTtlMillis has passed since lastUpdateTime and the
     * position lies within sixthSecondMillis after a multiple of that interval. For example, with
     * an interval of 10000 ms and a window of 200 ms, position 20150 after a last update at 10000
     * gives 10150 elapsed and a remainder of 150. That reports 10 s and stores 20150.
     */
    @Override
    public void onPositionChanged(long position, long duration) {
        long prevTime = position - this.lastUpdateTime.get();
        long value = PlaybackHelper.cacheTtlMillis;
        // reports the progress once per interval
        if (value <= prevTime && position % value <= PlaybackHelper.sixthSecondMillis) {
            PlayerEvents.reportProgress(this, currentMetadata(), TimeUnit.MILLISECONDS.toSeconds(prevTime));
            this.lastUpdateTime.set(position);
        }

        // Reposts the position tick. The tick calls back here, so this keeps the loop running
        // until TickRunnable removes positionRunnable.
        PlaybackHelper.mainHandler.postDelayed(positionRunnable, PlaybackHelper.sixthSecondMillis);
    }

    /**
     * The base handler runs first. The format is then stored with lazySet, so a reader on another
     * thread may see it later than the listeners do.
     */
    @Override
    public void D(final d1.a eventTime, root.f4.t0 format, root.j4.g evaluation) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Intrinsics.checkNotNullParameter(format, "format");
        D0(eventTime, format);
        StreamInfo.Track.Video videoFormat = new StreamInfo.Track.Video(format.h, format.v, format.w);
        this.videoFormat.lazySet(videoFormat);
        for (MetadataListener listener : getListeners(MetadataListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onVideoFormat(videoFormat);
        }

    }

    @Override
    public void N(d1.a eventTime, int value) {
        c1.E(this, eventTime, value);
    }

    @Override
    public void b0(d1.a eventTime, root.f4.t0 format, root.j4.g evaluation) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Intrinsics.checkNotNullParameter(format, "format");
        x0(eventTime, format);
        StreamInfo.Track.Audio audioFormat = new StreamInfo.Track.Audio(format.h, format.D, format.m);
        this.audioFormat.lazySet(audioFormat);
        for (MetadataListener listener : getListeners(MetadataListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onAudioFormat(audioFormat);
        }

    }

    @Override
    public void u(d1.a eventTime, boolean value) {
        c1.M(this, eventTime, value);
    }

    @Override
    @Deprecated
    public void a0(d1.a eventTime, int type, root.j4.d counters) {
        c1.k(this, eventTime, type, counters);
    }

    @Override
    public void n0(d1.a eventTime, List<root.z4.a> list) {
        c1.N(this, eventTime, list);
    }

    @Override
    @Deprecated
    public void B0(int type) {
        root.a6.g.a(this, type);
    }

    @Override
    public void q0(d1.a eventTime, boolean loading) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        S(eventTime, loading);
        for (LoadingListener listener : getListeners(LoadingListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onLoadingChanged(loading);
        }

    }

    @Override
    public void m0(j1 player, d1.b events) {
        c1.v(this, player, events);
    }

    /**
     * Clears the stored notification before listeners hear of the cancellation.
     */
    @Override
    public void l(int startId, boolean isForegroundNeeded) {
        notification.set(null);
        for (NotificationListener listener : this.getListeners(NotificationListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onNotificationCancelled(startId, isForegroundNeeded);
        }
    }

    @Override
    public void r(int startId, Notification notification, boolean isForegroundNeeded) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        this.notification.lazySet(notification);
        for (NotificationListener listener : this.getListeners(NotificationListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onNotificationPosted(startId, notification);
        }

    }

    @Override
    public long getPosition() {
        return player.L();
    }

    /**
     * Long.MIN_VALUE + 1 from h() is turned into the minusOne marker.
     */
    @Override
    public long getDuration() {
        return player.h() != -9223372036854775807L ? player.h() : PlaybackHelper.minusOneValue;
    }

    /**
     * Seeks within the current window K(). When y() is false, the request is dropped.
     */
    @Override
    public void seekTo(long positionMs) {
        if (player.y()) {
            j1 player = this.player;
            player.q(player.K(), positionMs);
        }

    }

    /**
     * Requires a Media tag, otherwise throws IllegalArgumentException. A download stored under the
     * media id, or under the url when the id is null, replaces the item with one rebuilt from its
     * request.
     */
    @Override
    public root.j5.f0 u0(x0 mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");
        x0.g localConfiguration = mediaItem.b;
        Object object;
        if (localConfiguration != null) {
            object = localConfiguration.h;
        } else {
            object = null;
        }
        Media media = (Media) (object instanceof Media ? object : null);
        if (media == null) {
            throw new IllegalArgumentException("MediaItem as no Exo2.Media");
        }

        root.h5.n index = this.downloadIndex;
        String id = media.getId();
        root.h5.p download = index.d(id == null ? media.getUrl() : id);
        if (download != null) {
            root.h5.x request = download.a;
            if (request != null) {
                x0.c itemBuilder = new x0.c();
                itemBuilder.a = request.f;
                itemBuilder.b = request.g;
                itemBuilder.r = request.k;
                itemBuilder.c = request.h;
                itemBuilder.c(request.i);
                itemBuilder.b(request.j);
                mediaItem = itemBuilder.a();
            }
        }

        Intrinsics.checkNotNullExpressionValue(mediaItem, "this.defaultDownloadInde\u2026em()\n        ?: mediaItem");
        // The media is attached on every path, including items rebuilt from a download request.
        x0.c builder = mediaItem.a();
        builder.v = media;
        Intrinsics.checkNotNullExpressionValue(builder, "item.buildUpon().setTag(media)");
        root.j5.f0 mediaSource;
        // Types 1 and 2 use the HLS factory and type 3 the progressive one. Any other type throws.
        switch (media.getType()) {
            case 1:
            case 2:
                mediaSource = this.hlsMediaSourceFactory.u0(builder.a());
                Intrinsics.checkNotNullExpressionValue(mediaSource, "this.hlsMSF.createMediaSource(builder.build())");
                break;
            case 3:
                mediaSource = this.progressiveMediaSourceFactory.u0(builder.a());
                Intrinsics.checkNotNullExpressionValue(mediaSource, "this.mp4MSF.createMediaSource(builder.build())");
                break;
            default:
                throw new IllegalArgumentException("Unsupported media type [" + media + "]!!!");
        }

        return mediaSource;
    }

    /**
     * Forwards to both factories and returns this for chaining.
     */
    @Override
    public root.j5.h0 w0(root.l4.x provider) {
        this.hlsMediaSourceFactory.w0(provider);
        this.progressiveMediaSourceFactory.w0(provider);
        return this;
    }

    /**
     * Null clears both factories. Otherwise a single wrapper is shared by both adapters.
     */
    @Override
    public root.j5.h0 l0(root.l4.w factory) {
        if (factory == null) {
            this.hlsMediaSourceFactory.w0(null);
            this.progressiveMediaSourceFactory.w0(null);
        } else {
            FactoryWrapper wrapper = new FactoryWrapper(factory);
            this.hlsMediaSourceFactory.w0(new FactoryAdapter(wrapper));
            this.progressiveMediaSourceFactory.w0(new FactoryAdapter(wrapper));
        }

        return this;
    }

    /**
     * Nothing happens for a null source or when hb.d.a returns null. Resolution runs on the
     * executor.
     */
    @Override
    public void load(String source, MetadataEntry... metadata) {
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        root.jb.a request;
        if (source != null) {
            request = root.hb.d.a(source);
        } else {
            request = null;
        }
        if (request != null) {
            root.jb.a resolvedRequest = request;
            PlaybackHelper.executor.submit(new Runnable() {
                @Override
                public final void run() {
                    // notifies the search listeners and maps the loaded media to its media item
                    final class MediaResolvedCallback extends root.cc.k implements root.bc.l<Media, x0> {
                        @Override
                        public Object a(Object o) {
                            Media media = (Media) o;
                            Intrinsics.checkNotNullParameter(media, "media");
                            // Search listeners hear about the media before it is mapped to an
                            // item.
                            for (MediaSearchListener listener : (Collection<MediaSearchListener>) PlayerController.listenersOf(PlayerController.this, MediaSearchListener.class)) {
                                Intrinsics.checkNotNullParameter(listener, "it");
                                listener.onMediaLoaded(source, media);
                            }
                            return (x0) PlaybackHelper.mediaItemFactory.a(media);
                        }

                        public MediaResolvedCallback() {
                            super(1);
                        }
                    }
                    MediaResolvedCallback callback = new MediaResolvedCallback();
                    root.jb.a loadRequest = resolvedRequest;
                    TaskSetter taskSetter = new TaskSetter(PlayerController.this);
                    // The copy is taken when the task runs, so changes the caller makes to the
                    // array before then are still seen.
                    MetadataEntry[] entries = metadata;
                    PlaybackHelper.loadMedia(loadRequest, callback, taskSetter, null, Arrays.copyOf(entries, entries.length));
                }
            });
        }
    }

    /**
     * Null media is ignored. The executor task hands the action to the main handler through
     * CallbackPoster, and the action maps the media and posts the item at the front of the main
     * queue.
     */
    @Override
    public void setMedia(Media media) {
        if (media != null) {
            // maps the media to its media item and posts it to the player
            final class PostMediaItemAction extends root.cc.k implements root.bc.a<root.tb.l> {
                @Override
                public Object b() {
                    Object item = PlaybackHelper.mediaItemFactory.a(media);
                    PlayerController controller = PlayerController.this;
                    x0 mediaItem = (x0) item;
                    if (controller == null) {
                        throw null;
                    }
                    PlaybackHelper.mainHandler.postAtFrontOfQueue(new MediaItemTask(controller, mediaItem));
                    return root.tb.l.a;
                }

                public PostMediaItemAction() {
                    super(0);
                }
            }
            PostMediaItemAction action = new PostMediaItemAction();
            CallbackPoster poster = new CallbackPoster(action);
            PlaybackHelper.executor.submit(new CallbackRunnable(poster));
        }
    }

    @Override
    public void C(d1.a eventTime, boolean value, int reason) {
        c1.C(this, eventTime, value, reason);
    }

    @Override
    @Deprecated
    public void D0(d1.a eventTime, root.f4.t0 format) {
        c1.X(this, eventTime, format);
    }

    @Override
    @Deprecated
    public void E(d1.a eventTime, int type, String name, long durationMs) {
        c1.l(this, eventTime, type, name, durationMs);
    }

    @Override
    public void E0(d1.a eventTime, root.j5.x loadInfo, root.j5.a0 loadData) {
        c1.w(this, eventTime, loadInfo, loadData);
    }

    @Override
    public VideoFormat getVideoFormat() {
        return videoFormat.get();
    }

    @Override
    public void F0(d1.a eventTime, v0 trackGroups, root.z5.l selections) {
        c1.Q(this, eventTime, trackGroups, selections);
    }

    @Override
    public void I(d1.a eventTime, Exception error) {
        c1.s(this, eventTime, error);
    }

    @Override
    public void K(d1.a eventTime, int value) {
        c1.P(this, eventTime, value);
    }

    @Override
    @Deprecated
    public void L(int id, Notification notification) {
        root.a6.g.b(this, id, notification);
    }

    @Override
    public void P(d1.a eventTime, g1 parameters) {
        c1.D(this, eventTime, parameters);
    }

    @Override
    public void g0(d1.a eventTime, root.z4.a metadata) {
        c1.B(this, eventTime, metadata);
    }

    @Override
    @Deprecated
    public void j0(d1.a eventTime, int type, root.j4.d counters) {
        c1.j(this, eventTime, type, counters);
    }

    @Override
    public void o(d1.a eventTime, root.j5.a0 loadData) {
        c1.n(this, eventTime, loadData);
    }

    @Override
    public void q(d1.a eventTime, root.j5.a0 loadData) {
        c1.R(this, eventTime, loadData);
    }

    @Override
    @Deprecated
    public void w(d1.a eventTime, int type, root.f4.t0 format) {
        c1.m(this, eventTime, type, format);
    }

    @Override
    @Deprecated
    public void x0(d1.a eventTime, root.f4.t0 format) {
        c1.e(this, eventTime, format);
    }
}
