/*
 * Defines the contract between a playback host and its clients: getters that each return a small
 * observable channel, plus the channel interfaces themselves. Observable keeps its current value
 * in an AtomicReference and its observers as weak keys in a WeakHashMap, and its default methods
 * delegate to DefaultMethods. The composite channels pair Observable with an input. Sink takes a
 * creation object such as a database or Context, Receiver takes an argument such as a podcast key
 * pair, and Trigger reloads with no input.
 */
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

public interface PlayerManagement {
    Source<List<ContentItem.Podcast>, Pair<String, String>> getPodcasts();

    Factory<Context, Availability> getAvailability();

    Source<List<ContentItem.Episode>, Pair<String, String>> getEpisodes();

    DatabaseHost getDatabaseHandler();

    Player getPlayer();

    SleepTimer getSleepTimer();

    Query<ContentItem.RadioTagId> getRadioTagId();

    Query<ContentItem.RadioLink> getRadioLink();

    Query<ContentItem.OnAir> getOnAir();

    Query<List<ContentItem.Song>> getSongs();

    Factory<Context, VolumeRange> getVolume();

    Observable<Boolean> isPodcastStripVisible();

    Observable<Boolean> isLoading();

    Observable<Pair<String, String>> getSelectedPodcast();

    public static interface Sink<T> {
        void apply(T value);
    }

    public static interface Receiver<ARG> {
        void accept(ARG arg);
    }

    public static interface Availability {
        boolean isOnline();
    }

    /**
     * Receives its database through Sink.apply, and exposes the saved-data channels and download
     * tracking built on that database.
     */
    public static interface DatabaseHost extends Sink<RadioDatabase> {
        DownloadTracker getDownloadTracker();

        Transform<RadioDatabase, List<ContentItem.Podcast>> getSavedPodcasts();

        Pipeline<RadioDatabase, List<ContentItem.Episode>, Pair<String, String>> getSavedEpisodes();

        void deleteItem(Context ctx, ContentItem item);

        void downloadItem(Context ctx, ContentItem item);
    }

    public static interface DownloadTracker {
        void addStateView(ContentItem item, DownloadStateView button);

        void addProgressView(ContentItem item, DownloadProgressView button);
    }

    public static interface Player {
        void play();

        void pause();

        boolean isPlayingRadio();

        void stop();

        Observable<Integer> getState();

        void attachView(PlaybackView view);

        Observable<TrackItem> getCurrentTrack();

        Observable<TrackInfo> getCurrentInfo();
    }

    public static interface PlaybackView {
        ProgressBar getProgressBar();

        TextView getPositionView();

        TextView getDurationView();
    }

    /**
     * Observers see a Long value, and start takes its duration in milliseconds.
     */
    public static interface SleepTimer extends Observable<Long> {
        void cancel();

        void start(long millis);
    }

    public static interface Trigger {
        void load();
    }

    /**
     * Needs two inputs: a creation object through apply and a selection argument through accept.
     * getSavedEpisodes uses this shape with the database and the podcast key pair.
     */
    public static interface Pipeline<CREATE, DATA, ARG> extends Observable<DATA>, Receiver<ARG>, Sink<CREATE> {
    }

    /**
     * Transform is rerun through Trigger.load instead of by an argument; DeletePodcastTask calls
     * load after deleting a row.
     */
    public static interface Transform<CREATE, DATA> extends Trigger, Observable<DATA>, Sink<CREATE> {
    }

    /**
     * Has no input of its own; it produces data only when load is called.
     */
    public static interface Query<DATA> extends Trigger, Observable<DATA> {
    }

    public static interface Source<DATA, ARG> extends Observable<DATA>, Receiver<ARG> {
    }

    /**
     * Gets its context through apply and then publishes data derived from it, such as availability
     * or a volume range.
     */
    public static interface Factory<ON_CREATE, DATA> extends Sink<ON_CREATE>, Observable<DATA> {
    }

    /**
     * Adds identity and playability to the display fields of TrackInfo; FetchTrackTask looks up
     * stored episodes by getId.
     */
    public static interface TrackItem extends TrackInfo {
        String getId();

        String getLink();

        boolean isRadio();

        boolean isAvailable();
    }

    public static interface TrackInfo {
        Artwork getArtwork();

        CharSequence getTitle();

        CharSequence getSubtitle();

        Collection<Meta> getMetas();
    }

    public static interface VolumeRange {
        int getMinVolume();

        int getMaxVolume();

        int getCurrentVolume();
    }

    public static interface Observable<DATA> {
        /**
         * Calling set on this AtomicReference directly updates the value without notifying
         * observers, which only setValue does.
         */
        AtomicReference<DATA> getValue();

        /**
         * Observers are weak keys, so a callback that nothing else references can drop out of the
         * map and stop hearing values. Callers must keep their own reference to it.
         */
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

        /**
         * Removing an observer that was never added leaves the map unchanged.
         */
        default void removeObserver(Function1<? super DATA, Unit> observer) {
            DefaultMethods.removeObserver(this, observer);
        }
    }
}
