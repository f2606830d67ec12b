/*
 * Wraps an ExoPlayer as a playback item. It serves as the player's media source factory, the media
 * session's metadata provider, and the notification's description adapter and listener. play() and
 * stop() attach and detach the session connector, the notification manager and the analytics
 * listener, and release() also frees the player. Analytics callbacks store the state, the playing
 * flag and the formats in atomic fields and debounce a state tick, which TickRunnable evaluates to
 * report settled states and to drive the position tick feeding onPositionChanged(). Each MediaItem
 * carries its Media as the local configuration tag, and currentMedia(), createMediaSource() and
 * the event reports read it back from there.
 */
package root.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.NotificationUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import cz.obrirel.radio.R;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlayerController implements AnalyticsListener, PlaybackItem, PositionListener, MediaSessionConnector.MediaMetadataProvider, MediaSource.Factory, PlayerNotificationManager.MediaDescriptionAdapter, PlayerNotificationManager.NotificationListener {
    /**
     * Passed to the player builder; it forwards player events to this controller only between
     * play() and stop().
     */
    public final DefaultAnalyticsCollector analyticsCollector;
    /**
     * Built with this controller as its media source factory, so every item added to the player
     * goes through createMediaSource().
     */
    public final ExoPlayer player;
    public final DefaultLivePlaybackSpeedControl speedControl;
    /**
     * True once play() has prepared the player; stop() clears it.
     */
    public final AtomicBoolean started;
    public final MediaSessionConnector sessionConnector;
    public final PlayerNotificationManager notificationManager;
    /**
     * Last input formats built from decoder events; cleared by stop() and by the idle or ended
     * state tick.
     */
    public final AtomicReference<Format> audioFormat;
    public final AtomicReference<VideoFormat> videoFormat;
    public final DefaultDownloadIndex downloadIndex;
    /**
     * Last state reported to StateListeners, as TickRunnable assigns it: 2 ready and playing, 3
     * ready and not playing, 1 idle, 4 ended.
     */
    public final AtomicInteger settledState;
    /**
     * Listeners are weak keys with null values, so registering one doesn't keep it alive;
     * getListeners() filters the keys by type.
     */
    public final WeakHashMap<UpdateListener, Object> updateListeners;
    /**
     * Latest Player.STATE_* value from onPlaybackStateChanged(), read by the state tick.
     */
    public final AtomicInteger playerState;
    /**
     * Latest playing flag from onIsPlayingChanged(), read by the state tick.
     */
    public final AtomicBoolean isPlaying;
    /**
     * Position of the latest start, seek or transition in ms, or the unsetTime marker.
     */
    public final AtomicLong startPosition;
    /**
     * Position of the last progress report; onPositionChanged() measures elapsed time from it.
     */
    public final AtomicLong lastProgressPosition;
    /**
     * Latest posted notification, or null once it is cancelled.
     */
    public final AtomicReference<Notification> notification;
    /**
     * HLS sources serve media types 1 and 2; the progressive factory below serves type 3 with the
     * default extractors. Each gets a cache data source factory from PlaybackHelper.
     */
    public final MediaSource.Factory hlsMediaSourceFactory;
    public final MediaSource.Factory progressiveMediaSourceFactory;
    public final DefaultTrackSelector trackSelector;
    /**
     * Debounced state tick, TickRunnable type 1.
     */
    public final Runnable stateRunnable;
    /**
     * Position tick, TickRunnable type 0, reposted by onPositionChanged() every tickIntervalMillis
     * while the controller is one of its own position listeners.
     */
    public final Runnable positionRunnable;

    /**
     * Order matters here. trackSelector, analyticsCollector and speedControl must exist before the builder
     * reads them. This object is handed to the builder and the notification manager while later
     * fields such as the formats, tick runnables and factories are still null.
     */
    public PlayerController(Initializer initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        trackSelector = new DefaultTrackSelector(initializer.getContext());
        analyticsCollector = new DefaultAnalyticsCollector(Clock.DEFAULT);
        // 2 s in ms: the amount the target live offset grows after each rebuffer.
        long rebufferIncrementMs = TimeUnit.SECONDS.toMillis(2L);
        // BigInteger.ZERO yields a smoothing factor of 0.0f.
        float smoothingFactor = BigInteger.ZERO.floatValue();

        speedControl = new DefaultLivePlaybackSpeedControl.Builder()
                .setTargetLiveOffsetIncrementOnRebufferMs(rebufferIncrementMs).setMinPossibleLiveOffsetSmoothingFactor(smoothingFactor).build();
        // The true flag lets the player handle audio focus. The same seek increment serves both
        // directions, and passing this as media source factory routes every item through
        // createMediaSource().
        player = new ExoPlayer.Builder(initializer.getContext())
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .setTrackSelector(trackSelector)
                .setAnalyticsCollector(analyticsCollector)
                .setMediaSourceFactory(this)
                .setLivePlaybackSpeedControl(speedControl)
                .setSeekBackIncrementMs(PlaybackHelper.seekIncrementMs)
                .setSeekForwardIncrementMs(PlaybackHelper.seekIncrementMs)
                .build();
        started = new AtomicBoolean();

        // The session is created here but stays inactive until play() activates it.
        sessionConnector = new MediaSessionConnector(new MediaSessionCompat(initializer.getContext(), initializer.getSessionTag()));
        Context context = initializer.getContext();
        String channelId = initializer.getContext().getResources().getString(R.string.exo2_playback_notification_channel);
        // One string resource id serves as the channel name, the channel description and the
        // notification id, while its text is the channel id.
        int id = R.string.exo2_playback_notification_channel;
        NotificationUtil.createNotificationChannel(context, channelId, id, id, NotificationUtil.IMPORTANCE_LOW);
        // This controller supplies the title, text, icon and content intent and hears the post and
        // cancel events.
        notificationManager = new PlayerNotificationManager.Builder(context, id, channelId)
                .setMediaDescriptionAdapter(this).setNotificationListener(this).build();
        audioFormat = new AtomicReference<>();
        videoFormat = new AtomicReference<>();
        // -1 matches none of the states the tick assigns, so the first ready-and-playing tick
        // always reports 2.
        settledState = new AtomicInteger(-1);
        updateListeners = new WeakHashMap<>();
        playerState = new AtomicInteger();
        isPlaying = new AtomicBoolean();
        // The unsetTime marker means no start has been reported since the last reset. onIsPlayingChanged() reports a
        // start only while the marker is held.
        startPosition = new AtomicLong(PlaybackHelper.unsetTime);
        // Progress is measured from 0 until the first start stores a position.
        lastProgressPosition = new AtomicLong(PlaybackHelper.zeroMillis);
        notification = new AtomicReference<>();
        hlsMediaSourceFactory = new HlsMediaSource.Factory(PlaybackHelper.getCacheDataSourceFactory(initializer.getContext()));
        progressiveMediaSourceFactory = new ProgressiveMediaSource.Factory(PlaybackHelper.getCacheDataSourceFactory(initializer.getContext()), new DefaultExtractorsFactory());
        // Consulted in createMediaSource() so a downloaded copy of a media plays instead of the
        // remote item.
        downloadIndex = new DefaultDownloadIndex(PlaybackHelper.getDatabaseProvider(initializer.getContext()));
        // Both ticks hold this controller and run on the main handler.
        stateRunnable = new TickRunnable(1, this);
        positionRunnable = new TickRunnable(0, this);
    }

    /**
     * Puts the task at the front of the main handler's queue so it runs before work posted
     * earlier. A null controller throws a NullPointerException.
     */
    public static final void postMediaItem(PlayerController controller, MediaItem mediaItem) {
        if (controller == null) {
            throw null;
        }
        PlaybackHelper.mainHandler.postAtFrontOfQueue(new MediaItemTask(controller, mediaItem));
    }

    /**
     * Returns a new list holding the current weak keys that are instances of the given type;
     * listeners already collected no longer appear.
     */
    public final <T extends UpdateListener> Collection<T> getListeners(Class<T> listenerClass) {
        Set<UpdateListener> keys = this.updateListeners.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "this.updates.keys");
        return CollectionsKt.filterIsInstance(keys, listenerClass);
    }

    /**
     * Null when no item is current or the current item carries no Media tag.
     */
    public final Metadata currentMetadata() {
        Media currentMedia = currentMedia();
        return currentMedia != null ? currentMedia.getMetadata() : null;
    }

    /**
     * Null in the same cases as currentMetadata().
     */
    public final MediaInfo currentDescription() {
        Media currentMedia = currentMedia();
        return currentMedia != null ? currentMedia.getInfo() : null;
    }

    /**
     * Looks up the current window's MediaItem and returns its tag if that is a Media. Returns null
     * for an empty timeline, an item without local configuration or a tag of another type.
     */
    public final Media currentMedia() {
        ExoPlayer exoPlayer = player;
        Timeline timeline = exoPlayer.getCurrentTimeline();
        boolean empty = timeline.isEmpty();
        MediaItem mediaItem;

        if (empty) {
            mediaItem = null;
        } else {
            // A fresh Window is filled on each lookup, so nothing is shared between calls.
            mediaItem = timeline.getWindow(exoPlayer.getCurrentMediaItemIndex(), new Timeline.Window()).mediaItem;
        }
        MediaItem.LocalConfiguration localConfiguration;
        Object object;

        if (mediaItem != null && (localConfiguration = mediaItem.localConfiguration) != null) {
            object = localConfiguration.tag;
        } else {
            object = null;
        }

        return (Media) (object instanceof Media ? object : null);
    }

    @Override
    public boolean isLive() {
        ExoPlayer exoPlayer = player;
        Timeline timeline = exoPlayer.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(exoPlayer.getCurrentMediaItemIndex(), new Timeline.Window()).isLive();
    }

    @Override
    public void addListener(final UpdateListener updateListener) {
        this.updateListeners.put(updateListener, null);
    }

    /**
     * started is cleared so the next play() calls player.prepare() again. The formats are reset, so
     * getVideoFormat() returns null until a new format event arrives.
     */
    @Override
    public void stop() {
        started.set(false);
        // Restoring the marker lets the next onIsPlayingChanged(true) report a new start.
        startPosition.set(PlaybackHelper.unsetTime);
        player.stop();
        MediaSessionCompat mediaSessionCompat = this.sessionConnector.mediaSession;
        mediaSessionCompat.setActive(false);
        // Detaching the provider, the player and the analytics listener stops metadata,
        // notification and event updates until the next play().
        this.sessionConnector.setMediaMetadataProvider(null);
        this.sessionConnector.setPlayer(null);
        this.notificationManager.setPlayer(null);
        this.analyticsCollector.removeListener(this);
        this.audioFormat.set(null);
        this.videoFormat.set(null);
    }

    /**
     * Stops, then frees the player with its analytics, the media session and the notification.
     * The controller can't play again afterwards.
     */
    @Override
    public void release() {
        stop();
        // Removing both ticks keeps a pending one from reading the released player.
        PlaybackHelper.mainHandler.removeCallbacks(stateRunnable);
        PlaybackHelper.mainHandler.removeCallbacks(positionRunnable);
        player.release();
        sessionConnector.mediaSession.release();
    }

    @Override
    public void pause() {
        // The player stays prepared and attached; only playback and the session's active flag
        // change, so play() resumes without preparing again.
        player.setPlayWhenReady(false);
        MediaSessionCompat mediaSessionCompat = this.sessionConnector.mediaSession;
        mediaSessionCompat.setActive(false);
    }

    /**
     * getAndSet makes player.prepare() run once per start, however often play() is called in between.
     */
    @Override
    public void play() {
        if (!started.getAndSet(true)) {
            player.prepare();
        }
        // Runs on every play(), unlike prepare(), so it also resumes after pause().
        player.setPlayWhenReady(true);
        MediaSessionCompat mediaSessionCompat = this.sessionConnector.mediaSession;
        mediaSessionCompat.setActive(true);
        // connector.invalidateMediaSessionMetadata() runs only when the stored value actually changes.
        this.sessionConnector.setMediaMetadataProvider(this);
        this.sessionConnector.setPlayer(player);
        this.notificationManager.setPlayer(player);
        PlayerNotificationManager manager = this.notificationManager;
        // Handing the session token to the notification ties its controls to this media session.
        MediaSessionCompat.Token sessionToken = this.sessionConnector.mediaSession.getSessionToken();
        manager.setMediaSessionToken(sessionToken);
        // Analytics events reach this controller only from here on; stop() removes the listener.
        this.analyticsCollector.addListener(this);
    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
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

    @Override
    public CharSequence getCurrentContentTitle(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");
        CharSequence title;
        MediaInfo info = currentDescription();
        if (info != null) {
            title = info.getTitle();
        } else {
            title = null;
        }

        return title != null ? title : "";
    }

    @Override
    public CharSequence getCurrentContentText(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");
        CharSequence author = null;
        MediaInfo info = currentDescription();
        if (info != null) {
            author = info.getAuthor();
        }

        return author;
    }

    @Override
    public CharSequence getCurrentSubText(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");
        CharSequence subText = null;
        MediaInfo info = currentDescription();
        if (info != null) {
            subText = info.getSubText();
        }

        return subText;
    }

    @Override
    public Bitmap getCurrentLargeIcon(Player player, final PlayerNotificationManager.BitmapCallback callback) {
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
            final class NotificationArtworkCallback extends FunctionReferenceImpl implements Function2 {
                @Override
                public Object invoke(Object artworkObject, Object bitmapObject) {
                    Artwork loadedArtwork = (Artwork) artworkObject;
                    Bitmap loadedBitmap = (Bitmap) bitmapObject;
                    PlayerController controller = (PlayerController) receiver;
                    if (controller == null) {
                        throw null;
                    }
                    // Storing before invalidating makes the rebuilt metadata and notification find
                    // the new bitmap in the cache.
                    ArtworkCache.put(loadedArtwork, loadedBitmap);
                    controller.sessionConnector.invalidateMediaSessionMetadata();
                    controller.notificationManager.invalidate();
                    return Unit.INSTANCE;
                }

                public NotificationArtworkCallback(PlayerController receiver) {
                    // The controller is bound as receiver, and invoke() casts it back.
                    super(2, receiver, PlayerController.class, "artworkCallback",
                            "artworkCallback(Lcz/obrirel/exo2/Exo2$Artwork;Landroid/graphics/Bitmap;)V", 0);
                }
            }
            ArtworkLoader.load(artwork, new NotificationArtworkCallback(this), null, 4);
        }

        return bitmap;
    }

    @Override
    public MediaMetadataCompat getMetadata(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        Media media = currentMedia();

        if (media != null) {
            MediaInfo info = media.getInfo();
            if (info != null) {
                Bitmap art = ArtworkCache.get(media.getArtwork());

                if (art == null) {
                    // caches the loaded artwork and refreshes the session and the notification
                    final class MetadataArtworkCallback extends FunctionReferenceImpl implements Function2 {
                        @Override
                        public Object invoke(Object artworkObject, Object bitmapObject) {
                            Artwork loadedArtwork = (Artwork) artworkObject;
                            Bitmap loadedBitmap = (Bitmap) bitmapObject;
                            PlayerController controller = (PlayerController) receiver;
                            if (controller == null) {
                                throw null;
                            }
                            // Same steps as the notification callback: cache first, then rebuild
                            // the session metadata and the notification.
                            ArtworkCache.put(loadedArtwork, loadedBitmap);
                            controller.sessionConnector.invalidateMediaSessionMetadata();
                            controller.notificationManager.invalidate();
                            return Unit.INSTANCE;
                        }

                        public MetadataArtworkCallback(PlayerController receiver) {
                            super(2, receiver, PlayerController.class, "artworkCallback",
                                    "artworkCallback(Lcz/obrirel/exo2/Exo2$Artwork;Landroid/graphics/Bitmap;)V", 0);
                        }
                    }

                    ArtworkLoader.load(media.getArtwork(), new MetadataArtworkCallback(this), null, 4);
                }

                // Stored as 1 while player.isPlayingAd() holds, otherwise 0.
                long advertisement = this.player.isPlayingAd() ? PlaybackHelper.oneValue : PlaybackHelper.zeroMillis;
                Media current = currentMedia();
                PlaybackControls controls;
                // Media whose controls report not seekable are handled as live here, which hides
                // their duration; media without controls are not.
                boolean isLive = current != null && (controls = current.getControls()) != null && !controls.isSeekable();
                // Long.MIN_VALUE + 1 from getDuration() is treated as no duration. Both that case and live
                // media report the unsetTime marker.
                boolean isTimeWindowDefined = this.player.getDuration() != C.TIME_UNSET;
                long duration = (!isTimeWindowDefined || isLive) ? PlaybackHelper.unsetTime : this.player.getDuration();
                String author = info.getAuthor();
                String title = info.getTitle();
                // The one bitmap fills all three art keys, the author fills artist, author and
                // subtitle, and the title fills display title and title.
                builder.putBitmap("android.media.metadata.ALBUM_ART", art);
                builder.putBitmap("android.media.metadata.ART", art);
                builder.putBitmap("android.media.metadata.DISPLAY_ICON", art);
                builder.putLong("android.media.metadata.ADVERTISEMENT", advertisement);
                builder.putLong("android.media.metadata.DURATION", duration);
                builder.putString("android.media.metadata.ARTIST", author);
                builder.putString("android.media.metadata.AUTHOR", author);
                builder.putString("android.media.metadata.DISPLAY_SUBTITLE", author);
                builder.putString("android.media.metadata.DISPLAY_TITLE", title);
                builder.putString("android.media.metadata.TITLE", title);
                MediaMetadataCompat metadata = builder.build();
                Intrinsics.checkNotNullExpressionValue(metadata, "builder.putBitmap(MediaM\u2026LE, title)\n      .build()");

                return metadata;
            } else {
                // Media without info still yields empty metadata rather than null.
                MediaMetadataCompat mediaMetadataCompat = builder.build();
                Intrinsics.checkNotNullExpressionValue(mediaMetadataCompat, "builder.build()");

                return mediaMetadataCompat;
            }
        } else {
            MediaMetadataCompat metadataCompat = builder.build();
            Intrinsics.checkNotNullExpressionValue(metadataCompat, "builder.build()");
            return metadataCompat;
        }
    }

    /**
     * Removing and then reposting the state runnable debounces it, so only the last change within
     * tickIntervalMillis is evaluated.
     */
    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        // Stored before the tick is scheduled, so the tick reads this state.
        playerState.set(state);
        PlaybackHelper.mainHandler.removeCallbacks(stateRunnable);
        PlaybackHelper.mainHandler.postDelayed(stateRunnable, PlaybackHelper.tickIntervalMillis);
        // At the end the marker is restored and progress reset, so the next play reports a fresh
        // start and measures progress from 0.
        if (state == Player.STATE_ENDED) {
            startPosition.set(PlaybackHelper.unsetTime);
            lastProgressPosition.set(PlaybackHelper.zeroMillis);
            PlayerEvents.reportFinished(this, currentMetadata());
        }
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean playing) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        // Every change, to true or to false, reschedules the state tick.
        isPlaying.set(playing);
        PlaybackHelper.mainHandler.removeCallbacks(stateRunnable);
        PlaybackHelper.mainHandler.postDelayed(stateRunnable, PlaybackHelper.tickIntervalMillis);
        // getAndSet stores the position over the marker. A start is reported only when the marker
        // was already there; a position stored by onPositionDiscontinuity() is consumed without a report.
        if (playing && startPosition.getAndSet(eventTime.currentPlaybackPositionMs) == PlaybackHelper.unsetTime) {
            // Progress counting restarts from the start position.
            lastProgressPosition.set(eventTime.currentPlaybackPositionMs);
            PlayerEvents.reportStarted(this, currentMetadata());
        }
    }

    /**
     * Reason 0 reports the item at index getPreviousMediaItemIndex() finished and the current item started. Reason 1
     * restarts both counters at the event time. Any other reason changes nothing.
     */
    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        // Reason 0 is Player.DISCONTINUITY_REASON_AUTO_TRANSITION and 1 is
        // Player.DISCONTINUITY_REASON_SEEK.
        if (reason != Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                // A seek stores its target, so the following play reports no new start and
                // progress is measured from the target.
                startPosition.set(eventTime.currentPlaybackPositionMs);
                lastProgressPosition.set(eventTime.currentPlaybackPositionMs);
            }
        } else {
            startPosition.set(eventTime.currentPlaybackPositionMs);
            // The new item starts at the event position, while its progress is measured from 0.
            lastProgressPosition.set(PlaybackHelper.zeroMillis);
            ExoPlayer exoPlayer = player;
            int previousIndex = exoPlayer.getPreviousMediaItemIndex();
            // currentMedia() would give the item now playing, so the finished report looks up the
            // item at index getPreviousMediaItemIndex() instead.
            MediaItem previousItem = exoPlayer.getCurrentTimeline().getWindow(previousIndex, new Timeline.Window(), 0L).mediaItem;
            Intrinsics.checkNotNullExpressionValue(previousItem, "this.player.getMediaItem\u2026ayer.previousWindowIndex)");
            MediaItem.LocalConfiguration localConfiguration = previousItem.localConfiguration;
            Object object;
            if (localConfiguration != null) {
                object = localConfiguration.tag;
            } else {
                object = null;
            }
            // A window without a Media tag is reported as finished with null metadata.
            Media previousMedia = (Media) (!(object instanceof Media) ? null : object);
            PlayerEvents.reportFinished(this, previousMedia != null ? previousMedia.getMetadata() : null);
            // currentMetadata() already gives the new item here.
            PlayerEvents.reportStarted(this, currentMetadata());
        }
    }

    @Override
    public void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Media media = currentMedia();
        if (media != null) {
            PlaybackControls controls = media.getControls();
            if (controls != null) {
                PlayerNotificationManager manager = this.notificationManager;
                boolean useStopAction = controls.useStopAction();
                manager.setUseStopAction(useStopAction);
                boolean usePlayPauseActions = controls.usePlayPauseActions();
                manager.setUsePlayPauseActions(usePlayPauseActions);
                // Next and previous both follow useNavigationActions(), and both compact-view
                // flags follow useNavigationActionsInCompactView().
                boolean useNext = controls.useNavigationActions();
                manager.setUseNextAction(useNext);
                boolean usePrevious = controls.useNavigationActions();
                manager.setUsePreviousAction(usePrevious);
                boolean useNextInCompactView = controls.useNavigationActionsInCompactView();
                manager.setUseNextActionInCompactView(useNextInCompactView);
                boolean usePreviousInCompactView = controls.useNavigationActionsInCompactView();
                manager.setUsePreviousActionInCompactView(usePreviousInCompactView);
                long increment;
                // Seekable media get the shared seek increment, others 0.
                if (controls.isSeekable()) {
                    increment = PlaybackHelper.seekIncrementMs;
                } else {
                    increment = 0L;
                }
                // A 0 ms increment shows no seek action.
                manager.setUseFastForwardAction(increment > 0L);
                manager.setUseRewindAction(increment > 0L);
                manager.setUseChronometer(false);
                boolean colorized = controls.isColorized();
                manager.setColorized(colorized);
                // A color is set only for colorized media; otherwise the last color set stays.
                if (controls.isColorized()) {
                    int color = controls.getColor();
                    manager.setColor(color);
                }
                // Rebuilds the notification with the new settings.
                this.notificationManager.invalidate();
            }
        }
    }

    /**
     * Progress is reported when at least progressIntervalMillis has passed since lastProgressPosition and the
     * position lies within tickIntervalMillis after a multiple of that interval. For example, with
     * an interval of 10000 ms and a window of 200 ms, position 20150 after a last update at 10000
     * gives 10150 elapsed and a remainder of 150. That reports 10 s and stores 20150.
     */
    @Override
    public void onPositionChanged(long position, long bufferedPosition) {
        // If the position is below lastProgressPosition, elapsed is negative and no report is
        // made.
        long elapsed = position - this.lastProgressPosition.get();
        long interval = PlaybackHelper.progressIntervalMillis;
        // reports the progress once per interval
        if (interval <= elapsed && position % interval <= PlaybackHelper.tickIntervalMillis) {
            PlayerEvents.reportProgress(this, currentMetadata(), TimeUnit.MILLISECONDS.toSeconds(elapsed));
            this.lastProgressPosition.set(position);
        }

        // Reposting on every call keeps the position tick running while the controller is its own
        // position listener; the state tick removes the callback to stop it.
        PlaybackHelper.mainHandler.postDelayed(positionRunnable, PlaybackHelper.tickIntervalMillis);
    }

    @Override
    public void onVideoInputFormatChanged(final EventTime eventTime, com.google.android.exoplayer2.Format format, DecoderReuseEvaluation evaluation) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Intrinsics.checkNotNullParameter(format, "format");
        Payload.Track.VideoTrack videoFormat = new Payload.Track.VideoTrack(format.language, format.width, format.height);
        this.videoFormat.lazySet(videoFormat);
        for (MetadataListener listener : getListeners(MetadataListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onVideoFormat(videoFormat);
        }

    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, com.google.android.exoplayer2.Format format, DecoderReuseEvaluation evaluation) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Intrinsics.checkNotNullParameter(format, "format");
        Payload.Track.AudioTrack audioFormat = new Payload.Track.AudioTrack(format.language, format.channelCount, format.bitrate);
        this.audioFormat.lazySet(audioFormat);
        for (MetadataListener listener : getListeners(MetadataListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onAudioFormat(audioFormat);
        }

    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean loading) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        for (LoadingListener listener : getListeners(LoadingListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onLoadingChanged(loading);
        }

    }

    @Override
    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        notification.set(null);
        for (NotificationListener listener : this.getListeners(NotificationListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onNotificationCancelled(notificationId, dismissedByUser);
        }
    }

    @Override
    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        this.notification.lazySet(notification);
        for (NotificationListener listener : this.getListeners(NotificationListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onNotificationPosted(notificationId, notification);
        }

    }

    @Override
    public long getPosition() {
        // Current position of the player in ms.
        return player.getCurrentPosition();
    }

    /**
     * Long.MIN_VALUE + 1 from getDuration() is turned into the unsetTime marker.
     */
    @Override
    public long getDuration() {
        return player.getDuration() != C.TIME_UNSET ? player.getDuration() : PlaybackHelper.unsetTime;
    }

    /**
     * Seeks within the current window getCurrentMediaItemIndex(). When isCurrentMediaItemSeekable() is false, the request is dropped.
     */
    @Override
    public void seekTo(long positionMs) {
        if (player.isCurrentMediaItemSeekable()) {
            Player player = this.player;
            // The current item stays; only the position within it changes.
            player.seekTo(player.getCurrentMediaItemIndex(), positionMs);
        }

    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");
        MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
        Object object;
        if (localConfiguration != null) {
            object = localConfiguration.tag;
        } else {
            object = null;
        }
        Media media = (Media) (object instanceof Media ? object : null);
        if (media == null) {
            throw new IllegalArgumentException("MediaItem as no Exo2.Media");
        }

        DefaultDownloadIndex index = this.downloadIndex;
        String id = media.getId();
        Download download;
        try {
            download = index.getDownload(id == null ? media.getMediaLink() : id);
        } catch (IOException e) {
            download = null;
        }
        if (download != null) {
            DownloadRequest request = download.request;
            if (request != null) {
                mediaItem = request.toMediaItem();
            }
        }

        Intrinsics.checkNotNullExpressionValue(mediaItem, "this.defaultDownloadInde\u2026em()\n        ?: mediaItem");
        // Setting the tag on whichever item was chosen makes sure currentMedia() finds the Media
        // on it.
        MediaItem.Builder builder = mediaItem.buildUpon().setTag(media);
        MediaSource mediaSource;
        switch (media.getType()) {
            case 1:
            case 2:
                mediaSource = this.hlsMediaSourceFactory.createMediaSource(builder.build());
                Intrinsics.checkNotNullExpressionValue(mediaSource, "this.hlsMSF.createMediaSource(builder.build())");
                break;
            case 3:
                mediaSource = this.progressiveMediaSourceFactory.createMediaSource(builder.build());
                Intrinsics.checkNotNullExpressionValue(mediaSource, "this.mp4MSF.createMediaSource(builder.build())");
                break;
            default:
                throw new IllegalArgumentException("Unsupported media type [" + media + "]!!!");
        }

        return mediaSource;
    }

    @Override
    public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
        this.hlsMediaSourceFactory.setDrmSessionManagerProvider(provider);
        this.progressiveMediaSourceFactory.setDrmSessionManagerProvider(provider);
        return this;
    }

    @Override
    public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
        this.hlsMediaSourceFactory.setLoadErrorHandlingPolicy(policy);
        this.progressiveMediaSourceFactory.setLoadErrorHandlingPolicy(policy);
        return this;
    }

    @Override
    public int[] getSupportedTypes() {
        // HLS and other content; the choice between the two inner factories happens in
        // createMediaSource() by media type.
        return new int[]{C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER};
    }

    /**
     * A null manager clears the provider on both factories; otherwise one DrmSessionManagerWrapper
     * serves both as provider.
     */
    public MediaSource.Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
        if (drmSessionManager == null) {
            this.hlsMediaSourceFactory.setDrmSessionManagerProvider(null);
            this.progressiveMediaSourceFactory.setDrmSessionManagerProvider(null);
        } else {
            DrmSessionManagerWrapper wrapper = new DrmSessionManagerWrapper(drmSessionManager);
            this.hlsMediaSourceFactory.setDrmSessionManagerProvider(wrapper::invoke);
            this.progressiveMediaSourceFactory.setDrmSessionManagerProvider(wrapper::invoke);
        }

        return this;
    }

    /**
     * Nothing happens for a null source or when hb.MediaLinkParser.parse returns null. Resolution runs on the
     * executor.
     */
    @Override
    public void load(String source, Meta... metadata) {
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        root.jb.MediaLink link;
        if (source != null) {
            link = root.hb.MediaLinkParser.parse(source);
        } else {
            link = null;
        }
        if (link != null) {
            root.jb.MediaLink resolvedLink = link;
            PlaybackHelper.executor.submit(new Runnable() {
                @Override
                public final void run() {
                    // notifies the search listeners and maps the loaded media to its media item
                    final class MediaResolvedCallback extends Lambda implements Function1 {
                        @Override
                        public Object invoke(Object o) {
                            Media media = (Media) o;
                            Intrinsics.checkNotNullParameter(media, "media");
                            // Listeners hear about each resolved media before it becomes a
                            // MediaItem.
                            for (MediaSearchListener listener : getListeners(MediaSearchListener.class)) {
                                Intrinsics.checkNotNullParameter(listener, "it");
                                listener.onMediaLoaded(source, media);
                            }
                            return PlaybackHelper.mediaItemProvider.invoke(media);
                        }

                        public MediaResolvedCallback() {
                            super(1);
                        }
                    }
                    MediaResolvedCallback callback = new MediaResolvedCallback();
                    // TaskSetter posts each resulting MediaItem through postMediaItem().
                    TaskSetter mediaItemPoster = new TaskSetter(PlayerController.this);
                    Meta[] entries = metadata;
                    // The metadata array is copied before it is passed on, so later changes to the
                    // caller's array don't reach the loader.
                    PlaybackHelper.loadMedia(resolvedLink, callback, mediaItemPoster, null, Arrays.copyOf(entries, entries.length));
                }
            });
        }
    }

    @Override
    public void setMedia(Media media) {
        if (media != null) {
            // maps the media to its media item and posts it to the player
            final class PostMediaItemAction extends Lambda<Unit> implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    MediaItem item = PlaybackHelper.mediaItemProvider.invoke(media);
                    PlaybackHelper.mainHandler.postAtFrontOfQueue(new MediaItemTask(PlayerController.this, item));
                    return Unit.INSTANCE;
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
    public VideoFormat getVideoFormat() {
        return videoFormat.get();
    }

}
