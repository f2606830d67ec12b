package root.fb;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.obrirel.radio.db.RadioDatabase;

import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import root.media.Artwork;
import root.media.Meta;
import root.parse.ContentItem;
import root.gb.DownloadStateView;
import root.gb.DownloadProgressView;
import root.playback.PlaybackModels;
import root.util.DefaultMethods;

/**
 * Each getter returns a long-lived observable or query object that callers subscribe to, not a
 * snapshot of the data.
 */
public interface PlayerManagement {
    Source<List<ContentItem.Podcast>, Pair<String, String>> getHistory();

    Factory<Context, Availability> getContextFactory();

    Source<List<ContentItem.Episode>, Pair<String, String>> getFavorites();

    DatabaseHost getDatabaseHandler();

    Player getPlayer();

    Scheduler getQueue();

    Query<ContentItem.RadioTagId> getAlbums();

    Query<ContentItem.RadioLink> getTracks();

    Query<ContentItem.OnAir> getArtists();

    Query<List<ContentItem.Song>> getPlaylists();

    Factory<Context, Sizes> getLayoutFactory();

    Observable<Boolean> isConnected();

    Observable<Boolean> isLoading();

    Observable<Pair<String, String>> getCurrentMedia();

    /**
     * Sink takes the input an object is built from, such as a RadioDatabase or a Context.
     */
    public static interface Sink<T> {
        void apply(T value);
    }

    /**
     * Receiver takes a request argument, such as a key pair, that selects which data is published.
     */
    public static interface Receiver<ARG> {
        void accept(ARG arg);
    }

    public static interface Availability {
        boolean isEnabled();
    }

    /**
     * The host is given the RadioDatabase through apply, and its queries read from that database.
     */
    public static interface DatabaseHost extends Sink<RadioDatabase> {
        ItemCallback getListener();

        Transform<RadioDatabase, List<ContentItem.Podcast>> getItemsQuery();

        Pipeline<RadioDatabase, List<ContentItem.Episode>, Pair<String, String>> getLookupQuery();

        void insertItem(Context ctx, ContentItem item);

        void removeItem(Context ctx, ContentItem item);
    }

    public static interface ItemCallback {
        void onItemAdded(ContentItem item, DownloadStateView button);

        void onItemRemoved(ContentItem item, DownloadProgressView button);
    }

    public static interface Player {
        void play();

        void pause();

        boolean isPlaying();

        void stop();

        Observable<Integer> getProgress();

        void attachView(PlaybackView view);

        Observable<TrackItem> getCurrentTrack();

        Observable<TrackInfo> getCurrentItems();
    }

    public static interface PlaybackView {
        ProgressBar getProgressBar();

        TextView getPosition();

        TextView getDurationView();
    }

    public static interface Scheduler extends Observable<Long> {
        void cancel();

        void seekTo(long position);
    }

    public static interface Trigger {
        void onFinish();
    }

    /**
     * Pipeline combines all three roles: built from CREATE, asked with ARG, and publishing DATA to
     * observers.
     */
    public static interface Pipeline<CREATE, DATA, ARG> extends Observable<DATA>, Receiver<ARG>, Sink<CREATE> {
    }

    /**
     * Transform is rerun through Trigger.onFinish instead of by an argument; DeletePodcastTask calls
     * onFinish after deleting a row.
     */
    public static interface Transform<CREATE, DATA> extends Trigger, Observable<DATA>, Sink<CREATE> {
    }

    public static interface Query<DATA> extends Trigger, Observable<DATA> {
    }

    public static interface Source<DATA, ARG> extends Observable<DATA>, Receiver<ARG> {
    }

    public static interface Factory<ON_CREATE, DATA> extends Sink<ON_CREATE>, Observable<DATA> {
    }

    /**
     * FetchTrackTask uses getId to find the stored episode for this track.
     */
    public static interface TrackItem extends TrackInfo {
        String getId();

        String getLink();

        boolean isFavorite();

        boolean isAvailable();
    }

    public static interface TrackInfo {
        Artwork getSource();

        CharSequence getTitle();

        CharSequence getSubtitle();

        Collection<Meta> getMetas();
    }

    public static interface Sizes {
        int getMinSize();

        int getMaxSize();

        int getDefaultSize();
    }

    /**
     * The current value sits in an AtomicReference so it can be read and swapped from any thread.
     * Observers are the weak keys of a WeakHashMap, so a callback held nowhere else can be
     * collected and stop getting updates.
     */
    public static interface Observable<DATA> {
        AtomicReference<DATA> getValue();

        WeakHashMap<Function1<DATA, Unit>, Object> getObservers();

        /**
         * Stores the value and posts it to every observer on the main thread (DefaultMethods).
         */
        default void setValue(DATA data) {
            DefaultMethods.setValue(this, data);
        }

        /**
         * A new observer hears the current value at once.
         */
        default void addObserver(Function1<? super DATA, Unit> observer) {
            DefaultMethods.addObserver(this, observer);
        }

        default void removeObserver(Function1<? super DATA, Unit> observer) {
            DefaultMethods.removeObserver(this, observer);
        }
    }
}
