/*
 * Radio screen that shows the on-air song, speaker and programme, the speaker's photo, play and
 * stop buttons, and a no-internet panel. onAttach binds the PlayerManagement service.
 * onServiceConnected keeps the binder and adds listener objects to its on-air, availability,
 * player state and current-track observables. Each listener passes the new value to a static
 * update method, which writes to the view fields. Views are looked up in onViewCreated and are
 * null before that, so every update checks them. Play waits for a radio link and then sets a radio
 * track as the player's current track. onDestroy unbinds the service and removes the listeners.
 */
package root.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.obrirel.radio.R;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import root.media.ArtworkCache;
import root.media.Artwork;
import root.media.ArtworkLoader;
import root.parse.ContentItem;
import root.fb.PlayerManagement;

public final class RadioFragment extends Fragment implements ServiceConnection, View.OnClickListener, Refreshable {
    /**
     * Color int read in onAttach; it is passed into the metadata and the playback track built for
     * the on-air item.
     */
    public int accentColor;
    /**
     * Last track from the player's current-track observable; together with playbackState it
     * decides which button is shown.
     */
    public PlayerManagement.TrackItem currentTrack;
    /**
     * Set only in onServiceConnected, when the binder is a PlayerManagement. While it is null,
     * refresh, clicks and updates do nothing with the service.
     */
    public PlayerManagement playerService = null;
    public TextView titleView = null;
    public TextView subtitleView = null;
    public ImageView speakerPhoto = null;
    /**
     * Last player state. It is null until the first state arrives, and the buttons keep their
     * layout visibility until then.
     */
    public Integer playbackState = null;
    /**
     * Last item passed to updateItem. StreamListener uses it to build the radio track, so it is
     * null if play is pressed before any item arrives.
     */
    public ContentItem.OnAir currentItem = null;
    public View playButton = null;
    public View stopButton = null;
    public LinearLayout container = null;
    public View noInternetView = null;
    /**
     * The listener objects are kept in fields so that onDestroy can remove the same instances.
     */
    public final Function1<ContentItem.OnAir, Unit> itemListener = new ItemListener();
    public final Function1<PlayerManagement.Availability, Unit> connectionListener = new ConnectionListener();
    public final Function1<PlayerManagement.TrackItem, Unit> trackListener = new TrackListener();
    public final Function1<Integer, Unit> playbackStateListener = new PlaybackStateListener();
    public final Function1<ContentItem.RadioLink, Unit> streamListener = new StreamListener();

    /**
     * Called through ArtworkBitmapCallback when the loader finishes. The bitmap goes to
     * ArtworkCache before the null check and is shown only when it is not null, so a null result
     * leaves the current image in place.
     */
    public static final void artworkBitmapCallback(RadioFragment fragment, Artwork artwork, Bitmap bitmap) {
        ArtworkCache.store(artwork, bitmap);
        if (bitmap != null) {
            fragment.showArtwork(bitmap);
        }
    }

    public static final void updateConnection(RadioFragment fragment, PlayerManagement.Availability availability) {
        boolean available;
        // A null availability counts as offline, which hides the content and shows the no-internet
        // panel.
        if (availability != null) {
            available = availability.isOnline();
        } else {
            available = false;
        }
        LinearLayout container = fragment.container;
        if (container != null) {
            container.setVisibility(available ? View.VISIBLE : View.GONE);
        }
        View noInternetView = fragment.noInternetView;
        if (noInternetView != null) {
            noInternetView.setVisibility(available ? View.GONE : View.VISIBLE);
        }
        // When online, the on-air query is loaded again; itemListener observes that same query.
        if (available) {
            PlayerManagement service = fragment.playerService;
            if (service != null) {
                PlayerManagement.Query<ContentItem.OnAir> itemObservable = service.getOnAir();
                if (itemObservable != null) {
                    itemObservable.load();
                }
            }
        }
    }

    public static final void updateItem(RadioFragment fragment, ContentItem.OnAir item) {
        ContentItem.Song song;
        CharSequence title;
        // With no item or no song the title is null, which empties the title view.
        if (item != null && (song = item.song) != null) {
            title = PlaybackModels.songFormat(song);
        } else {
            title = null;
        }
        // The subtitle is always rebuilt, with null passed in for any missing speaker or
        // programme.
        CharSequence subtitle = PlaybackModels.buildSubtitle(item != null ? item.speaker : null, item != null ? item.programme : null);
        TextView titleView = fragment.titleView;
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView subtitleView = fragment.subtitleView;
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
        ContentItem.Speaker speaker;
        Artwork artwork;
        if (item != null && (speaker = item.speaker) != null) {
            artwork = PlaybackModels.artwork(speaker);
        } else {
            artwork = null;
        }
        // A cached bitmap is shown at once. Otherwise the loader fetches it, and
        // ArtworkBitmapCallback caches and shows it later. An item with no speaker, or no artwork,
        // gets the placeholder drawable.
        if (artwork != null) {
            Bitmap bitmap = ArtworkCache.get(artwork);
            if (bitmap != null) {
                fragment.showArtwork(bitmap);
            } else {
                ArtworkLoader.load(artwork, new ArtworkBitmapCallback(fragment), null, 4);
            }
        } else {
            ImageView speakerPhoto = fragment.speakerPhoto;
            if (speakerPhoto != null) {
                speakerPhoto.setImageResource(R.drawable.no_atrwork_drawable);
            }
        }
        // Stored after the views are updated; StreamListener reads it on the next play.
        fragment.currentItem = item;
        PlayerManagement service = fragment.playerService;
        if (service != null) {
            PlayerManagement.Player player = service.getPlayer();
            // Metadata is pushed only while the player plays radio, so other playback keeps its
            // own info; a null item sets it to null.
            if (player != null && player.isPlayingRadio()) {
                player.getCurrentInfo().setValue(item != null ? PlaybackModels.onAirMetadata(item, fragment.accentColor) : null);
            }
        }
    }

    public static final void updatePlaybackButtons(RadioFragment fragment) {
        // Nothing changes until both a state and a track have arrived.
        if (fragment.playbackState != null) {
            PlayerManagement.TrackItem track = fragment.currentTrack;
            if (track != null) {
                if (track.isRadio()) {
                    Integer state = fragment.playbackState;
                    // the stop button replaces the play button only in playback state 2
                    if (state != null && state.intValue() == 2) {
                        View playButton = fragment.playButton;
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                        View stopButton = fragment.stopButton;
                        if (stopButton != null) {
                            stopButton.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                // Every other case, a non-radio track or any other state, shows play and hides
                // stop. Example: state 2 with a non-radio track still shows play.
                View playButton = fragment.playButton;
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                View stopButton = fragment.stopButton;
                if (stopButton != null) {
                    stopButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void showArtwork(Bitmap bitmap) {
        // The loader can call back after the fragment is detached, and getResources would then
        // throw; such bitmaps are only cached.
        if (isAdded()) {
            ImageView imageView = this.speakerPhoto;
            if (imageView != null) {
                imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The fragment itself is passed to the binding, and onDestroy unbinds this same object as
        // the ServiceConnection.
        PlaybackModels.bindManagementService(context, this);
        this.accentColor = ContextCompat.getColor(context, R.color.radioColorPrimary);
    }

    /**
     * Sets loading to true and stripVisible to false, then fires the item trigger so the on-air item is
     * requested again.
     */
    @Override
    public void refresh() {
        PlayerManagement.Observable<Boolean> loadingObservable;
        PlayerManagement.Observable<Boolean> stripVisibleObservable;
        PlayerManagement.Query<ContentItem.OnAir> itemObservable;
        // Each step is skipped while the service is not connected, so a refresh before then does
        // nothing.
        if (!(this.playerService == null || (loadingObservable = this.playerService.isLoading()) == null)) {
            loadingObservable.setValue(Boolean.TRUE);
        }
        if (!(this.playerService == null || (stripVisibleObservable = this.playerService.isPodcastStripVisible()) == null)) {
            stripVisibleObservable.setValue(Boolean.FALSE);
        }
        if (this.playerService != null && (itemObservable = this.playerService.getOnAir()) != null) {
            itemObservable.load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.screen_radio, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The ids come from R.layout.screen_radio; an id that is not found leaves its field null,
        // and updates to that view are skipped.
        this.container = view.findViewById(R.id.screen_radio);
        this.titleView = view.findViewById(R.id.screen_radio_title);
        this.subtitleView = view.findViewById(R.id.screen_radio_subtitle);
        this.speakerPhoto = view.findViewById(R.id.screen_radio_speaker_photo);
        this.playButton = view.findViewById(R.id.screen_radio_play);
        this.stopButton = view.findViewById(R.id.screen_radio_stop);
        this.noInternetView = view.findViewById(R.id.screen_no_internet);
        TextView title = this.titleView;
        if (title != null) {
            // A TextView only runs a marquee while selected, if the layout sets marquee
            // ellipsizing.
            title.setSelected(true);
        }
        TextView subtitle = this.subtitleView;
        if (subtitle != null) {
            subtitle.setSelected(true);
        }
        View play = this.playButton;
        if (play != null) {
            // Both buttons share onClick, which tells them apart by id.
            play.setOnClickListener(this);
        }
        View stop = this.stopButton;
        if (stop != null) {
            stop.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        PlayerManagement.Query<ContentItem.RadioLink> streamObservable;
        PlayerManagement.Query<ContentItem.RadioLink> streamRequest;
        // A null view gives a null id, and the click is ignored.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        if (viewId == null || viewId.intValue() != R.id.screen_radio_play) {
            if (viewId != null && viewId.intValue() == R.id.screen_radio_stop) {
                PlayerManagement service = this.playerService;
                if (service != null) {
                    PlayerManagement.Player player = service.getPlayer();
                    if (player != null) {
                        // Stop goes straight to the player, with no link request.
                        player.stop();
                    }
                }
            }
        } else {
            // The listener is added before load so it is in place when the stream trigger
            // fires. StreamListener removes itself once it gets a non-null link.
            if (!(this.playerService == null || (streamObservable = this.playerService.getRadioLink()) == null)) {
                streamObservable.addObserver(this.streamListener);
            }
            if (this.playerService != null && (streamRequest = this.playerService.getRadioLink()) != null) {
                streamRequest.load();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlayerManagement.Query<ContentItem.OnAir> itemObservable;
        PlayerManagement.Observable<PlayerManagement.Availability> connectionObservable;
        PlayerManagement.Player player;
        PlayerManagement.Observable<Integer> stateObservable;
        PlayerManagement.Observable<PlayerManagement.TrackItem> trackObservable;
        // A binder of any other type is ignored, and playerService stays null.
        if (service instanceof PlayerManagement) {
            this.playerService = (PlayerManagement) service;
            if (!(this.playerService == null || (itemObservable = this.playerService.getOnAir()) == null)) {
                // These listeners are not removed on disconnect; they stay registered until
                // onDestroy.
                itemObservable.addObserver(this.itemListener);
            }
            if (!(this.playerService == null || (connectionObservable = this.playerService.getAvailability()) == null)) {
                connectionObservable.addObserver(this.connectionListener);
            }
            if (this.playerService != null && (player = this.playerService.getPlayer()) != null
                    && (stateObservable = player.getState()) != null) {
                stateObservable.addObserver(this.playbackStateListener);
            }
            if (this.playerService != null && (player = this.playerService.getPlayer()) != null
                    && (trackObservable = player.getCurrentTrack()) != null) {
                trackObservable.addObserver(this.trackListener);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onDestroy() {
        PlayerManagement.Query<ContentItem.OnAir> itemObservable;
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            // Pairs with the PlaybackModels.bindManagementService call in onAttach. It is skipped when
            // the fragment no longer has a context.
            context.unbindService(this);
        }
        // Removal uses the playerService reference kept from onServiceConnected, which is still
        // set after unbinding.
        if (!(this.playerService == null || (itemObservable = this.playerService.getOnAir()) == null)) {
            itemObservable.removeObserver(this.itemListener);
        }
        // The other listeners of onServiceConnected, and a stream listener whose link has not
        // come yet, are released too.
        PlayerManagement service = this.playerService;
        if (service != null && service.getAvailability() != null) {
            service.getAvailability().removeObserver(this.connectionListener);
        }
        if (service != null && service.getPlayer() != null && service.getPlayer().getState() != null) {
            service.getPlayer().getState().removeObserver(this.playbackStateListener);
        }
        if (service != null && service.getPlayer() != null && service.getPlayer().getCurrentTrack() != null) {
            service.getPlayer().getCurrentTrack().removeObserver(this.trackListener);
        }
        if (service != null && service.getRadioLink() != null) {
            service.getRadioLink().removeObserver(this.streamListener);
        }
    }

    private final class ItemListener extends Lambda<Unit> implements Function1<ContentItem.OnAir, Unit> {
        ItemListener() {
            super(1);
        }

        @Override
        public Unit invoke(ContentItem.OnAir item) {
            // Runs for every on-air value, null included, and redraws the title, subtitle and
            // photo.
            RadioFragment.updateItem(RadioFragment.this, item);
            return Unit.INSTANCE;
        }
    }

    private final class StreamListener extends Lambda<Unit> implements Function1<ContentItem.RadioLink, Unit> {
        StreamListener() {
            super(1);
        }

        @Override
        public Unit invoke(ContentItem.RadioLink link) {
            PlayerManagement.Player player;
            PlayerManagement.Observable<PlayerManagement.TrackItem> trackObservable;
            PlayerManagement.Query<ContentItem.RadioLink> streamObservable;
            // A null link is ignored, and the listener stays registered for a later value.
            if (link != null) {
                RadioFragment fragment = RadioFragment.this;
                // currentItem is null if no on-air item has arrived yet, and getActivity is null
                // once the fragment is detached.
                PlayerManagement.TrackItem track = PlaybackModels.buildRadioPlayback(link, fragment.currentItem, fragment.accentColor, fragment.getActivity());
                if (fragment.playerService != null && (player = fragment.playerService.getPlayer()) != null
                        && (trackObservable = player.getCurrentTrack()) != null) {
                    // trackListener observes this same value.
                    trackObservable.setValue(track);
                }
                // the link is needed only once per play request
                if (fragment.playerService != null && (streamObservable = fragment.playerService.getRadioLink()) != null) {
                    streamObservable.removeObserver(fragment.streamListener);
                }
            }
            return Unit.INSTANCE;
        }
    }

    private final class ConnectionListener extends Lambda<Unit> implements Function1<PlayerManagement.Availability, Unit> {
        ConnectionListener() {
            super(1);
        }

        @Override
        public Unit invoke(PlayerManagement.Availability availability) {
            // Each availability change toggles the content and the no-internet panel, and reloads
            // the item when online.
            RadioFragment.updateConnection(RadioFragment.this, availability);
            return Unit.INSTANCE;
        }
    }

    private final class PlaybackStateListener extends Lambda<Unit> implements Function1<Integer, Unit> {
        PlaybackStateListener() {
            super(1);
        }

        @Override
        public Unit invoke(Integer state) {
            RadioFragment fragment = RadioFragment.this;
            // The state is stored first, because updatePlaybackButtons reads it from the field.
            fragment.playbackState = state;
            RadioFragment.updatePlaybackButtons(fragment);
            return Unit.INSTANCE;
        }
    }

    private final class TrackListener extends Lambda<Unit> implements Function1<PlayerManagement.TrackItem, Unit> {
        TrackListener() {
            super(1);
        }

        @Override
        public Unit invoke(PlayerManagement.TrackItem track) {
            RadioFragment fragment = RadioFragment.this;
            // The track is stored first for the same reason: updatePlaybackButtons reads the
            // field.
            fragment.currentTrack = track;
            RadioFragment.updatePlaybackButtons(fragment);
            return Unit.INSTANCE;
        }
    }
}
