package root.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.radio.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import root.parse.ContentItem;
import root.fb.PlayerManagement;

/**
 * Playlist screen. It shows the song list while the service reports availability, and a
 * no-internet view otherwise.
 */
public final class PlaylistFragment extends Fragment implements ServiceConnection, Refreshable{

    /**
     * <p>Adapter of song objects (playlist) for displaying as a list.</p>
     */
    public static final class SongAdapter extends RecyclerView.Adapter {
        /**
         * <p>The list of song objects.</p>
         */
        public List<ContentItem.Song> songs;

        /**
         * <p>Get the size of the element set.</p>
         * @return The size of the element set (zero if the list is null).
         */
        public int getItemCount() {
            // A null list means no data has arrived yet and shows zero rows.
            List<ContentItem.Song> songList = this.songs;
            return songList != null ? songList.size() : 0;
        }

        /**
         * <p>Display a binded song as specified by the view holder.</p>
         * @param holder The view holder defining how to found the song object and update its views.
         * @param position The position of the song element in the set.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            SongViewHolder songHolder = (SongViewHolder) holder;
            List<ContentItem.Song> songList = this.songs;
            if (songList != null) {
                // The holder's adapter position is used rather than the position argument. If no
                // song is found, the views keep their previous text.
                ContentItem.Song song = CollectionsKt.getOrNull(songList, songHolder.getAdapterPosition());
                if (song != null) {
                    TextView artistView = songHolder.artistView;
                    if (artistView != null) {
                        artistView.setText(song.artist);
                    }
                    TextView titleView = songHolder.titleView;
                    if (titleView != null) {
                        titleView.setText(song.title);
                    }
                    TextView timestampView = songHolder.timestampView;
                    if (timestampView != null) {
                        String time = null;
                        // timestamp is in seconds and is converted before formatting, e.g. 90
                        // becomes 90000 ms. A null timestamp leaves time null, which clears the
                        // view.
                        if (song.timestamp != null) {
                            time = PlaybackModels.timeFormat.format(Long.valueOf(TimeUnit.SECONDS.toMillis((long) song.timestamp)));
                            Intrinsics.checkNotNullExpressionValue(time, "Util.TIME.format(this.secToMillis)");
                        }
                        timestampView.setText(time);
                    }
                }
            }
        }

        /**
         * <p>Create a view holder for the song element.</p>
         * @param parent The parent view group.
         * @param viewType The type of the view for the song element.
         * @return A view holder for the song element.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView attaches item views itself.
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_song, parent, false);
            Intrinsics.checkNotNullExpressionValue(item, "inflater.inflate(R.layou\u2026lder_song, parent, false)");
            return new SongViewHolder(item);
        }
    }

    /**
     * <p>View holder with song views.</p>
     */
    public static final class SongViewHolder extends RecyclerView.ViewHolder {
        /**
         * <p>The view with the artist of the song.</p>
         */
        public final TextView artistView;

        /**
         * <p>The view with the title of the song.</p>
         */
        public final TextView titleView;

        /**
         * <p>The view with the timestamp of the song.</p>
         */
        public final TextView timestampView;

        /**
         * <p>Create the view holder from a view.</p>
         * @param itemView The view which contains the holder views.
         */
        public SongViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // Any of these may be null if the layout lacks the id; onBindViewHolder checks each
            // one.
            this.artistView = itemView.findViewById(R.id.song_artist);
            this.titleView = itemView.findViewById(R.id.song_title);
            this.timestampView = itemView.findViewById(R.id.song_timestamp);
        }
    }

    /**
     * <p>The playback management service Binder.</p>
     */
    public PlayerManagement playerManagement;

    /**
     * <p>The recycler view object with the song list.</p>
     */
    public RecyclerView playlistView;

    /**
     * <p>The view displayed when the internet connection is not available.</p>
     */
    public View noInternetView;

    /**
     * <p>The recycler view adapter of the song list.</p>
     */
    public final SongAdapter adapter = new SongAdapter();

    /**
     * <p>The playlist observer for updating the songs on a new data.</p>
     */
    public final Function1<List<ContentItem.Song>, Unit> songsListener;

    /**
     * <p>The availability observer for updating the views on a new data.</p>
     */
    public final Function1<PlayerManagement.Availability, Unit> availabilityListener;

    /**
     * <p>Called when the service is disconnected.</p>
     * @param name The class name of the disconnected service.
     */
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * <p>Called when the service is connected.</p>
     * @param name The class name of the connected service.
     * @param binder The Binder of the connected service.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Both observers are registered on every connection of a PlayerManagement binder; other
        // binders are ignored.
        if (binder instanceof PlayerManagement) {
            PlayerManagement.Observable availability;
            PlayerManagement.Observable songs;
            this.playerManagement = (PlayerManagement) binder;
            PlayerManagement playerManagement = this.playerManagement;
            if (playerManagement != null && (availability = playerManagement.getAvailability()) != null) {
                availability.addObserver(this.availabilityListener);
            }
            if (!(playerManagement == null || (songs = playerManagement.getSongs()) == null)) {
                songs.addObserver(this.songsListener);
            }
        }
    }

    /**
     * <p>Force refresh of the songs to update the view.</p>
     */
    public void refresh() {
        // Sets the flags as InfoFragment does, then calls load on the songs object. Each step
        // is skipped when the service or that object is null.
        PlayerManagement.Observable<Boolean> loading;

        PlayerManagement.Observable<Boolean> stripVisible;
        PlayerManagement playerManagement = this.playerManagement;
        if (playerManagement != null && (loading = playerManagement.isLoading()) != null) {
            loading.setValue(Boolean.TRUE);
        }
        if (playerManagement != null && (stripVisible = playerManagement.isPodcastStripVisible()) != null) {
            stripVisible.setValue(Boolean.FALSE);
        }
        if (playerManagement != null) {
            PlayerManagement.Trigger songsTrigger = playerManagement.getSongs();
            if (songsTrigger != null) {
                songsTrigger.load();
            }
        }
    }

    /**
     * <p>Bind to the playback management service.</p>
     * @param context The context to bind the service.
     */
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        PlaybackModels.bindManagementService(context, this);
    }

    /**
     * <p>Remove the observers and unbind from the playback management service.</p>
     */
    public void onDetach() {
        PlayerManagement playerManagement = this.playerManagement;
        if (playerManagement != null && playerManagement.getAvailability() != null) {
            playerManagement.getAvailability().removeObserver(this.availabilityListener);
        }
        if (playerManagement != null && playerManagement.getSongs() != null) {
            playerManagement.getSongs().removeObserver(this.songsListener);
        }
        // Pairs with the bindManagementService call in onAttach.
        requireContext().unbindService(this);
        super.onDetach();
    }

    /**
     * <p>Create the song list layout.</p>
     * @param inflater The layout inflater to create the layout.
     * @param container The parent view for the layout.
     * @param savedInstanceState The current fragment state.
     * @return The created layout view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.screen_playlist, container, false);
    }

    /**
     * <p>Initialize a newly created view after the layout has been inflated.</p>
     * @param view The fragment root view.
     * @param savedInstanceState The current fragment state.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The decoration is always created but is added only if the recycler view exists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        this.noInternetView = view.findViewById(R.id.screen_no_internet);
        // Both views may be null if the layout lacks them, and every later use checks for that.
        this.playlistView = view.findViewById(R.id.screen_playlist_recycler);
        RecyclerView recyclerView = this.playlistView;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(this.adapter);
        }
        if (recyclerView != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    public PlaylistFragment() {
        // The listeners are built here because their fields are final. They read adapter and the
        // view fields only when invoked, so views assigned later in onViewCreated are seen.
        final class SongsObserver extends Lambda<Unit> implements Function1<List<ContentItem.Song>, Unit> {
            public Unit invoke(List<ContentItem.Song> songs) {
                // The list is replaced wholesale and every row is rebound; a null list shows zero
                // rows.
                adapter.songs = songs;
                adapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            }

            SongsObserver() {
                super(1);
            }
        }

        this.songsListener = new SongsObserver();

        final class AvailabilityObserver extends Lambda<Unit> implements Function1<PlayerManagement.Availability, Unit> {
            public Unit invoke(PlayerManagement.Availability availability) {
                // A null availability is treated as unavailable.
                boolean enabled = availability != null ? availability.isOnline() : false;
                if (enabled) {
                    PlayerManagement playerManagement;
                    PlayerManagement.Trigger songTrigger;
                    RecyclerView recyclerView = playlistView;
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    View noInternet = noInternetView;
                    if (noInternet != null) {
                        noInternet.setVisibility(View.GONE);
                    }
                    playerManagement = PlaylistFragment.this.playerManagement;
                    // Without a bound service the visibility switch has already happened; only the
                    // load call is skipped.
                    if (playerManagement == null) {
                        return Unit.INSTANCE;
                    }
                    songTrigger = playerManagement.getSongs();
                    if (songTrigger != null) {
                        songTrigger.load();
                    }
                } else {
                    // Unavailable: the list is hidden and the no-internet view is shown.
                    RecyclerView recyclerView = playlistView;
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    View noInternet = noInternetView;
                    if (noInternet != null) {
                        noInternet.setVisibility(View.VISIBLE);
                    }
                }
                return Unit.INSTANCE;
            }

            AvailabilityObserver() {
                super(1);
            }
        }
        this.availabilityListener = new AvailabilityObserver();
    }
}
