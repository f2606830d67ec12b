/*
 * Runs a bound Android service that owns the radio app's data sources and its player, handing each
 * out through the PlayerManagement getters and through the MngBinder returned from onBind. The
 * HTTP loaders share one client. Each parses a JSON body on status 200, stores the result in its
 * AtomicReference and notifies its weakly held observers through DefaultMethods. Several sources
 * chain through observers: a published tag id starts podcast paging, and a selected podcast strip
 * starts both the network and the database episode loads. PlaybackController wraps a lazily built
 * player and mirrors its state into an observable that SleepCountdown follows. onCreate wires up
 * the volume, network and offline parts with the database before anything needs them, and
 * onDestroy tears them down.
 */
package cz.obrirel.radio.service2;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.obrirel.radio.db.RadioDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;


import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import root.http.EpisodeRequest;
import root.http.HttpClient;
import root.http.HttpClientImpl;
import root.http.HttpLoader;
import root.http.MetaListRequest;
import root.http.ProgramRequest;
import root.http.RadioInfoRequest;
import root.http.SongListRequest;
import root.http.TagIdRequest;
import root.fb.StartDownloadTask;
import root.fb.MarkQueuedTask;
import root.fb.MarkDownloadingTask;
import root.fb.MarkDownloadedTask;
import root.fb.MarkNotDownloadedTask;
import root.fb.MngBinder;
import root.fb.PlayerManagement;
import root.gb.DownloadStateView;
import root.gb.DownloadProgressView;
import root.fb.DeletePodcastTask;
import root.fb.DeleteEpisodeTask;
import root.fb.FetchTrackTask;
import root.fb.LoadEpisodesTask;
import root.fb.StateUpdater;
import root.parse.ContentItem;
import root.model.ContentParser;
import root.playback.PlaybackModels;
import root.playback.Stats;
import root.player.DownloadObserver;
import root.media.Initializer;
import root.media.Media;
import root.media.MediaSearchListener;
import root.media.Meta;
import root.media.NotificationListener;
import root.player.ObserverRegistry;
import root.media.PlaybackItem;
import root.media.PlayerController;
import root.media.PositionListener;
import root.media.StateListener;
import root.storage.DatabaseUtil;
import root.text.StringBuilders;
import root.util.DefaultMethods;

public final class MngService extends Service implements PlayerManagement, Initializer {

    /**
     * Built in a field initializer from this instance, so it exists before onCreate runs; onBind
     * returns this same object for every intent.
     */
    public final MngBinder binder = new MngBinder(this);

    /**
     * The one HTTP client that every loader below receives; onDestroy shuts down its executor.
     */
    public final HttpClientImpl http = new HttpClientImpl();

    /**
     * Field initializers run in declaration order, so http must stay above the loaders, and all of
     * them get the same client instance.
     */
    public final RadioInfoLoader radioInfoLoader = new RadioInfoLoader(http);
    public final TagIdLoader tagIdLoader = new TagIdLoader(http);
    public final RadioLinkLoader radioLinkLoader = new RadioLinkLoader(http);
    public final SongListLoader songListLoader = new SongListLoader(http);
    /**
     * Receives tagIdLoader so its constructor can subscribe to tag id changes, which requires
     * tagIdLoader to be declared above it.
     */
    public final PodcastListLoader podcastListLoader = new PodcastListLoader(http, tagIdLoader);

    /**
     * Starts out holding null; it changes only when a caller sets it through the Observable
     * returned by isLoading.
     */
    public final BooleanObservable loadingState = new BooleanObservable();
    public final FlagObservable podcastStripVisible = new FlagObservable();
    /**
     * Holds the currently selected strip as a pair of ids. EpisodeLoader and the offline
     * SavedEpisodesSource both subscribe to it, so one setValue triggers a network and a database
     * episode load.
     */
    public final PodcastStripObservable selectedPodcast = new PodcastStripObservable();
    /**
     * Needs selectedPodcast to exist, because the constructor subscribes to it.
     */
    public final EpisodeLoader episodeLoader = new EpisodeLoader(http, selectedPodcast);

    /**
     * Gets this service but keeps only a weak reference to it; onCreate fills in its database
     * field later.
     */
    public final PlaybackController playbackController = new PlaybackController(this);
    public final VolumeObserver volumeObserver = new VolumeObserver();
    public final NetworkObserver networkObserver = new NetworkObserver();
    /**
     * Its saved-episode source subscribes to selectedPodcast in the constructor, so this field
     * also has to follow selectedPodcast.
     */
    public final OfflineRepository offlineRepository = new OfflineRepository(selectedPodcast);
    /**
     * Reads playbackController.stateObservable while being constructed, so it must stay below
     * playbackController, or the initializer would dereference a null controller.
     */
    public final SleepCountdown sleepTimer = new SleepCountdown(playbackController.stateObservable);

    @Override
    public void onCreate() {
        super.onCreate();

        // With notifyForDescendants set to true, any change under the system settings URI calls
        // volumeObserver.onChange, which re-reads the music stream volume each time.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        PlaybackModels.registerNetworkCallback(this, networkObserver);

        // The database is built once here and shared by the offline repository and the playback
        // controller.
        RadioDatabase db = DatabaseUtil.buildDatabase(this);

        // Each apply call stores the context, or the ConnectivityManager obtained from it, weakly
        // and publishes a first value. Observers therefore have a volume and a network state
        // before any change arrives.
        volumeObserver.apply(this);
        networkObserver.apply(this);

        // Hands the database to the saved podcast and saved episode sources and to the download
        // tracker; until this runs, OfflineRepository.requireDb throws.
        offlineRepository.apply(db);

        playbackController.database = db;

        // Adds the download tracker to the shared ObserverRegistry map as a key with a null value,
        // the same key-only form that the WeakHashMap observer sets in this class use.
        ObserverRegistry.observers.put(offlineRepository.downloadTracker, null);
    }

    @Override
    public String toString() {
        // A missing state counts as not running; state 2 is the running state here, as in
        // SleepCountdown.
        StringBuilder builder = StringBuilders.start("MngService(playback.isRunning=");
        // getValue() returns the AtomicReference itself, which holds null until the player first
        // reports a state, and that case prints false.
        Integer state = playbackController.stateObservable.getValue().get();
        return builder.append(state != null && state.intValue() == 2).append(") ").append(super.toString())
                .toString();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public PlayerManagement.Source<List<ContentItem.Podcast>, Pair<String, String>> getPodcasts() {
        // This getter and the ones below return the same long-lived field objects on every call
        // and never build new ones.
        return podcastListLoader;
    }

    @Override
    public PlayerManagement.Player getPlayer() {
        return playbackController;
    }

    @Override
    public PlayerManagement.SleepTimer getSleepTimer() {
        return sleepTimer;
    }

    @Override
    public PlayerManagement.Query<ContentItem.RadioLink> getRadioLink() {
        return radioLinkLoader;
    }

    @Override
    public PlayerManagement.Factory<Context, PlayerManagement.Availability> getAvailability() {
        return networkObserver;
    }

    @Override
    public PlayerManagement.Source<List<ContentItem.Episode>, Pair<String, String>> getEpisodes() {
        return episodeLoader;
    }

    /**
     * Gives the nested class name, e.g. "cz.obrirel.radio.service2.MngService$PlaybackController".
     */
    @Override
    public String getSessionTag() {
        return playbackController.getClass().getName();
    }

    @Override
    public PlayerManagement.Observable<Boolean> isPodcastStripVisible() {
        return podcastStripVisible;
    }

    @Override
    public PlayerManagement.Query<List<ContentItem.Song>> getSongs() {
        return songListLoader;
    }

    @Override
    public PlayerManagement.Query<ContentItem.OnAir> getOnAir() {
        return radioInfoLoader;
    }

    @Override
    public PlayerManagement.DatabaseHost getDatabaseHandler() {
        return offlineRepository;
    }

    @Override
    public PlayerManagement.Observable<Boolean> isLoading() {
        return loadingState;
    }

    @Override
    public PlayerManagement.Observable<Pair<String, String>> getSelectedPodcast() {
        return selectedPodcast;
    }

    @Override
    public PlayerManagement.Factory<Context, PlayerManagement.VolumeRange> getVolume() {
        return volumeObserver;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder regardless of the intent.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and released before the observers are unregistered. stop also
        // leaves the foreground and publishes state 1, which clears any sleep timer through
        // SleepCountdown's state listener.
        playbackController.stop();
        getContentResolver().unregisterContentObserver(volumeObserver);
        // Ends the loaders' requests and the scheduled on-air poll, and the network callback.
        http.executor.shutdownNow();
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkObserver);
    }

    @Override
    public PlayerManagement.Query<ContentItem.RadioTagId> getRadioTagId() {
        return tagIdLoader;
    }

    /**
     * Polls the on-air info. load starts a request, and every 200 response schedules the next
     * request after the server's refresh time, so one load keeps polling until a non-200 response
     * arrives or another load replaces the chain.
     */
    public static final class RadioInfoLoader implements PlayerManagement.Query<ContentItem.OnAir>, HttpLoader {

        /**
         * Holds either the in-flight request or the scheduled next poll; load cancels whichever it
         * is before starting over, so a fresh load replaces the poll chain instead of adding a
         * second one.
         */
        public Future<?> pending;
        public final HttpClient http;
        public final AtomicReference<ContentItem.OnAir> value;
        /**
         * Listeners are weak keys with null values, so a listener that nothing else references
         * drops out without removeObserver being called.
         */
        public final WeakHashMap<Function1<ContentItem.OnAir, Unit>, Object> listeners;
        public final RadioInfoRequest requestTask;

        @Override
        public void onResponse(int code, String response) {
            // Any other status publishes nothing and schedules no further request, which ends the
            // polling chain.
            if (code == 200) {
                ContentItem.OnAir onAir = null;
                try {
                    onAir = ContentParser.parseOnAir(new JSONObject(response));
                } catch (Exception e) {}
                // A body that fails to parse publishes null over the last on-air value, and the
                // next poll then falls back to 15 seconds. A refreshTime of 30 schedules the next
                // request 30 seconds after this response.
                DefaultMethods.setValue(this, onAir);
                // reload after the refresh time the server asked for
                pending = http.schedule(requestTask, this, onAir != null ? onAir.refreshTime : 15L, TimeUnit.SECONDS);
            }
        }

        @Override
        public void setValue(ContentItem.OnAir value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1 l) {
            DefaultMethods.removeObserver(this, l);
        }

        public RadioInfoLoader(HttpClient http) {
            this.http = http;
            this.value = new AtomicReference<>();
            this.listeners = new WeakHashMap<>();
            this.requestTask = new RadioInfoRequest();
        }

        @Override
        public AtomicReference<ContentItem.OnAir> getValue() {
            return value;
        }

        @Override
        public void load() {
            // Reading pending once into a local keeps the null check and the cancel on the same
            // Future. cancel(true) also interrupts a request that is already running, not only a
            // scheduled one.
            Future<?> current = pending;
            if (current != null) {
                current.cancel(true);
            }
            pending = http.execute(requestTask, this);
        }

        @Override
        public WeakHashMap<Function1<ContentItem.OnAir, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Fetches the radio tag id once per load call; PodcastListLoader subscribes to it and starts
     * paging whenever a non-null id is published.
     */
    public static final class TagIdLoader implements PlayerManagement.Query<ContentItem.RadioTagId>, HttpLoader {

        public Future<?> pending;
        public final HttpClient http;
        public final AtomicReference<ContentItem.RadioTagId> value;
        public final WeakHashMap<Function1<ContentItem.RadioTagId, Unit>, Object> listeners;
        public final TagIdRequest requestTask;

        @Override
        public void onResponse(int code, String response) {
            // Non-200 responses keep the previous tag id and notify no one.
            if (code == 200) {
                // If parsing throws, tagId stays null and null is published, which
                // PodcastListLoader's listener ignores.
                ContentItem.RadioTagId tagId = null;
                try {
                    tagId = ContentParser.parseRadioTagId(new JSONObject(response));
                } catch (Exception e) {}
                // Publishing a non-null tag id starts the podcast list load in PodcastListLoader.
                DefaultMethods.setValue(this, tagId);
            }
        }

        @Override
        public void setValue(ContentItem.RadioTagId value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1 l) {
            DefaultMethods.removeObserver(this, l);
        }

        public TagIdLoader(HttpClient http) {
            this.http = http;
            this.value = new AtomicReference<>();
            this.listeners = new WeakHashMap<>();
            this.requestTask = new TagIdRequest();
        }

        @Override
        public AtomicReference<ContentItem.RadioTagId> getValue() {
            return value;
        }

        @Override
        public void load() {
            Future<?> current = pending;
            if (current != null) {
                current.cancel(true);
            }
            pending = http.execute(requestTask, this);
        }

        @Override
        public WeakHashMap<Function1<ContentItem.RadioTagId, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * One-shot load of the radio link; a non-200 response leaves the last value in place.
     */
    public static final class RadioLinkLoader implements PlayerManagement.Query<ContentItem.RadioLink>, HttpLoader {

        public Future<?> pending;
        public final HttpClient http;
        public final AtomicReference<ContentItem.RadioLink> value;
        public final WeakHashMap<Function1<ContentItem.RadioLink, Unit>, Object> listeners;
        public final ProgramRequest requestTask;

        @Override
        public void onResponse(int code, String response) {
            if (code == 200) {
                ContentItem.RadioLink radioLink = null;
                try {
                    // A body that fails to parse publishes null over any earlier link, unlike a
                    // non-200 response, which keeps it.
                    radioLink = ContentParser.parseRadioLink(new JSONObject(response));
                } catch (Exception e) {}
                DefaultMethods.setValue(this, radioLink);
            }
        }

        @Override
        public void setValue(ContentItem.RadioLink value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1 l) {
            DefaultMethods.removeObserver(this, l);
        }

        public RadioLinkLoader(HttpClient http) {
            this.http = http;
            this.value = new AtomicReference<>();
            this.listeners = new WeakHashMap<>();
            this.requestTask = new ProgramRequest();
        }

        @Override
        public AtomicReference<ContentItem.RadioLink> getValue() {
            return value;
        }

        @Override
        public void load() {
            Future<?> current = pending;
            if (current != null) {
                current.cancel(true);
            }
            pending = http.execute(requestTask, this);
        }

        @Override
        public WeakHashMap<Function1<ContentItem.RadioLink, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Loads the song list once per load call. It keeps no Future, so a second load does not cancel
     * the first, and each response publishes whenever it arrives.
     */
    public static final class SongListLoader implements PlayerManagement.Query<List<ContentItem.Song>>, HttpLoader {

        public final HttpClient http;
        public final AtomicReference<List<ContentItem.Song>> value;
        public final WeakHashMap<Function1<List<ContentItem.Song>, Unit>, Object> listeners;
        public final SongListRequest requestTask;

        @Override
        public void onResponse(int code, String response) {
            if (code == 200) {
                // models stays null, and null is published, when the body has no "songs" key, when
                // "songs" is not an array, or when anything throws. An empty array publishes an
                // empty list.
                List models = null;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("songs")) {
                        ArrayList songs = new ArrayList<>();
                        JSONArray array = json.optJSONArray("songs");
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                // optJSONObject yields null for an element that is not an object,
                                // and that null is passed to parseSong. If parseSong throws for
                                // any element, the whole list becomes null rather than that
                                // element being skipped.
                                songs.add(ContentParser.parseSong(array.optJSONObject(i)));
                            }
                            // The collected songs are copied into a new list before publishing.
                            models = CollectionsKt.toList(songs);
                        }
                    }
                } catch (Exception e) {}
                DefaultMethods.setValue(this, models);
            }
        }

        @Override
        public void setValue(List<ContentItem.Song> value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1 l) {
            DefaultMethods.removeObserver(this, l);
        }

        public SongListLoader(HttpClient http) {
            this.http = http;
            this.value = new AtomicReference<>();
            this.listeners = new WeakHashMap<>();
            this.requestTask = new SongListRequest();
        }

        @Override
        public AtomicReference<List<ContentItem.Song>> getValue() {
            return value;
        }

        @Override
        public void load() {
            http.execute(requestTask, this);
        }

        @Override
        public WeakHashMap<Function1<List<ContentItem.Song>, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Pages through the podcasts for the current tag id, collecting pages in collectedPodcasts and publishing
     * only once the last page has arrived.
     */
    public static final class PodcastListLoader
            implements PlayerManagement.Source<List<ContentItem.Podcast>, Pair<String, String>>, HttpLoader {

        public Future<?> pending;
        public final HttpClient http;
        public final PlayerManagement.Query<ContentItem.RadioTagId> tagIdSource;
        public final AtomicReference<List<ContentItem.Podcast>> value;
        public final WeakHashMap<Function1<List<ContentItem.Podcast>, Unit>, Object> listeners;
        /**
         * Pages received so far for the current listing. It is emptied when a new tag id arrives
         * and again right after the final page is published.
         */
        public final ArrayList<ContentItem.Podcast> collectedPodcasts;
        public final Function1<ContentItem.RadioTagId, Unit> tagListener;

        @Override
        public void onResponse(int code, String response) {
            if (code == 200) {
                ContentItem.Podcasts podcasts;
                try {
                    podcasts = ContentParser.parsePodcasts(new JSONObject(response));
                    if (podcasts == null) {
                        throw new IllegalStateException("json = " + response);
                    }
                } catch (Exception e) {
                    podcasts = null;
                }
                // A page whose parse throws or returns null is dropped and no next page is
                // requested. That listing stops there, and its earlier pages stay in
                // collectedPodcasts.
                if (podcasts != null) {
                    // Follow-up pages are requested with the tag id currently held by tagIdSource.
                    // If that holds no id, the page is dropped.
                    ContentItem.RadioTagId radioTagId = tagIdSource.getValue().get();
                    if (radioTagId != null) {
                        String tagId = radioTagId.radioTagId;
                        if (tagId != null) {
                            List<ContentItem.Podcast> list = podcasts.podcasts;
                            if (list != null) {
                                collectedPodcasts.addAll(list);
                            }
                            // collect all pages before publishing the list
                            if (podcasts.hasNextPage) {
                                // For example, with three pages of 20 podcasts where the first two
                                // report hasNextPage, two follow-up requests carry each page's
                                // endCursor, and the third response publishes one list of 60.
                                MetaListRequest request = new MetaListRequest(tagId, podcasts.endCursor);
                                Future<?> current = pending;
                                if (current != null) {
                                    current.cancel(true);
                                }
                                pending = http.execute(request, this);
                            } else {
                                // A copy is published before collectedPodcasts is cleared, because collectedPodcasts is
                                // reused to collect the next run of pages; publishing collectedPodcasts itself
                                // would hand observers a list that clear() empties at once.
                                DefaultMethods.setValue(this, new ArrayList<>(collectedPodcasts));
                                collectedPodcasts.clear();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void setValue(List<ContentItem.Podcast> value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        /**
         * Starts a listing with ids.first as the tag id and ids.second as the starting cursor,
         * matching the argument order of the other MetaListRequest calls. Unlike tagListener, it
         * leaves collectedPodcasts as it is, so these pages are appended to any already collected.
         * A null pair is ignored.
         */
        @Override
        public void accept(Pair<String, String> ids) {
            if (ids != null) {
                MetaListRequest request = new MetaListRequest(ids.getFirst(), ids.getSecond());
                Future<?> current = pending;
                if (current != null) {
                    current.cancel(true);
                }
                pending = http.execute(request, this);
            }
        }

        @Override
        public void removeObserver(Function1 l) {
            // Removes the listener straight from the weak map instead of going through
            // DefaultMethods.removeObserver.
            getObservers().remove(l);
        }

        public PodcastListLoader(HttpClient http, PlayerManagement.Query<ContentItem.RadioTagId> tagIdSource) {
            this.http = http;
            this.tagIdSource = tagIdSource;
            this.value = new AtomicReference<>();
            this.listeners = new WeakHashMap<>();
            this.collectedPodcasts = new ArrayList<>();
            // A null RadioTagId, or one whose radioTagId is null, starts nothing and leaves the
            // last published list in place.
            this.tagListener = radioTagId -> {
                String tagId;
                if (radioTagId != null) {
                    tagId = radioTagId.radioTagId;
                } else {
                    tagId = null;
                }
                if (tagId != null) {
                    MetaListRequest request = new MetaListRequest(tagId, null);
                    Future<?> current = this.pending;
                    if (current != null) {
                        current.cancel(true);
                    }
                    // Pages collected for an earlier listing are dropped.
                    this.collectedPodcasts.clear();
                    this.pending = this.http.execute(request, this);
                }
                return Unit.INSTANCE;
            };
            // The lambda is also kept in the tagListener field. TagIdLoader holds observers as
            // weak keys, so without this strong reference the listener could be collected and stop
            // receiving tag ids.
            tagIdSource.addObserver(tagListener);
        }

        @Override
        public AtomicReference<List<ContentItem.Podcast>> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<List<ContentItem.Podcast>, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Loads episodes per strip, keyed by the Pair ids. It caches accumulated pages, the next
     * cursor and hasNextPage for each strip.
     */
    public static final class EpisodeLoader
            implements PlayerManagement.Source<List<ContentItem.Episode>, Pair<String, String>>, HttpLoader {

        public Future<?> pending;
        /**
         * The strip most recently selected through stripListener; addObserver reads it to replay
         * that strip's cached episodes.
         */
        public Pair<String, String> currentIds;
        public final HttpClient http;
        public final AtomicReference<List<ContentItem.Episode>> value;
        public final WeakHashMap<Function1<List<ContentItem.Episode>, Unit>, Object> listeners;
        /**
         * Cursor for the next page of each strip, keyed by the full id pair. A strip not in the
         * map is requested with a null cursor, which means its first page.
         */
        public final HashMap<Pair<String, String>, String> endCursors;
        public final HashMap<Pair<String, String>, Boolean> hasNextPageMap;
        /**
         * Accumulated episodes of every page fetched so far, per strip.
         */
        public final HashMap<Pair<String, String>, List<ContentItem.Episode>> episodesMap;
        /**
         * Maps the first id, the one sent in EpisodeRequest and echoed back as models.id, to the
         * full pair, so that a response can find its strip.
         */
        public final HashMap<String, Pair<String, String>> idMap;
        public final Function1<Pair<String, String>, Unit> stripListener;

        @Override
        public void onResponse(int code, String response) {
            if (code == 200) {
                ContentItem.Episodes models = null;
                try {
                    models = ContentParser.parseEpisodes(new JSONObject(response));
                } catch (Exception e) {}
                // A body that fails to parse is dropped without touching any cache or notifying
                // anyone.
                if (models != null) {
                    // Responses are matched back to their strip through models.id, which accept
                    // registered as ids.first. A response whose id was never fetched is dropped.
                    // Two strips sharing a first id map to whichever was fetched last.
                    Pair<String, String> ids = idMap.get(models.id);
                    if (ids != null) {
                        List<ContentItem.Episode> stored = episodesMap.get(ids);
                        if (stored == null) {
                            stored = new ArrayList<>();
                            episodesMap.put(ids, stored);
                        }
                        // The stored list is copied and extended, and then replaced rather than
                        // mutated, so a list already handed to observers by stripListener does not
                        // change under them. For example, 10 stored episodes plus a page of 10
                        // become a new list of 20, stored with the page's endCursor.
                        List<ContentItem.Episode> items = CollectionsKt.toMutableList(stored);
                        List<ContentItem.Episode> sources = models.episodes;
                        if (sources != null) {
                            items.addAll(sources);
                        }
                        endCursors.put(ids, models.endCursor);
                        episodesMap.put(ids, items);
                        hasNextPageMap.put(ids, models.hasNextPage);
                        // Observers receive only this page's episodes. episodesMap keeps the
                        // accumulated list, and that list is what stripListener and addObserver
                        // hand out.
                        DefaultMethods.setValue(this, models.episodes);
                    }
                }
            }
        }

        @Override
        public void setValue(List<ContentItem.Episode> value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            // A new observer is called at once with the accumulated episodes of currentIds. That
            // value is null before any strip is selected or before the selected strip's first page
            // has arrived.
            listeners.put(l, null);
            if (l != null) {
                l.invoke(episodesMap.get(currentIds));
            }
        }

        @Override
        public void accept(Pair<String, String> ids) {
            if (ids != null) {
                // hasNextPageMap holds the last response's flag per strip, so a strip whose latest
                // page reported no further pages is never requested again.
                Boolean enabled = hasNextPageMap.get(ids);
                // unknown strips may always be fetched, known ones only while more pages exist
                if (enabled == null ? true : enabled) {
                    // Registered before the request is sent so that the response can be matched
                    // back to this pair.
                    idMap.put(ids.getFirst(), ids);
                    Future<?> current = pending;
                    if (current != null) {
                        // The pending request may belong to another strip, so switching strips
                        // mid-load drops the earlier strip's page, and nothing is cached for it.
                        current.cancel(true);
                    }
                    // For example, the first call for a new pair has no map entries and sends a
                    // null cursor. After a response with hasNextPage true and endCursor "c1", the
                    // next call for that pair sends "c1".
                    EpisodeRequest request = new EpisodeRequest(ids.getFirst(), endCursors.get(ids));
                    pending = http.execute(request, this);
                }
            }
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        public EpisodeLoader(HttpClient http,
                PlayerManagement.Observable<Pair<String, String>> currentPodcastStripObservable) {
            this.http = http;
            this.value = new AtomicReference<>();
            this.listeners = new WeakHashMap<>();
            this.endCursors = new HashMap<>();
            this.hasNextPageMap = new HashMap<>();
            this.episodesMap = new HashMap<>();
            this.idMap = new HashMap<>();
            // A strip with cached episodes is republished from the cache without a request, and an
            // unseen strip goes through accept to fetch its first page. A null selection sets
            // currentIds to null, and accept ignores it.
            this.stripListener = ids -> {
                this.currentIds = ids;
                List<ContentItem.Episode> list = this.episodesMap.get(ids);
                if (list == null) {
                    accept(ids);
                } else {
                    DefaultMethods.setValue(this, list);
                }
                return Unit.INSTANCE;
            };
            // Kept in the stripListener field because the observable holds listeners as weak keys.
            currentPodcastStripObservable.addObserver(stripListener);
        }

        @Override
        public AtomicReference<List<ContentItem.Episode>> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<List<ContentItem.Episode>, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Plain value holder; setValue and addObserver go through DefaultMethods like the other holders
     * here.
     */
    public static final class BooleanObservable implements PlayerManagement.Observable<Boolean> {

        public final AtomicReference<Boolean> value = new AtomicReference<>();
        public final WeakHashMap<Function1<Boolean, Unit>, Object> listeners = new WeakHashMap<>();

        @Override
        public void setValue(Boolean value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        @Override
        public AtomicReference<Boolean> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<Boolean, Unit>, Object> getObservers() {
            return listeners;
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }
    }

    /**
     * The same holder as BooleanObservable, as a separate type; the service uses it for
     * podcastStripVisible.
     */
    public static final class FlagObservable implements PlayerManagement.Observable<Boolean> {

        public final AtomicReference<Boolean> value = new AtomicReference<>();
        public final WeakHashMap<Function1<Boolean, Unit>, Object> listeners = new WeakHashMap<>();

        @Override
        public void setValue(Boolean value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        @Override
        public AtomicReference<Boolean> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<Boolean, Unit>, Object> getObservers() {
            return listeners;
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }
    }

    /**
     * Holds the selected strip ids. EpisodeLoader and SavedEpisodesSource subscribe to it in their
     * constructors, so each set starts their loads.
     */
    public static final class PodcastStripObservable implements PlayerManagement.Observable<Pair<String, String>> {

        public final AtomicReference<Pair<String, String>> value = new AtomicReference<>();
        public final WeakHashMap<Function1<Pair<String, String>, Unit>, Object> listeners = new WeakHashMap<>();

        @Override
        public void setValue(Pair<String, String> ids) {
            // The ids are stored and published before the stats call. The selection is reported
            // only when both the pair and its second id are non-null.
            DefaultMethods.setValue(this, ids);
            if (ids != null) {
                String currentPodcastId = ids.getSecond();
                if (currentPodcastId != null) {
                    Stats.onPodcastSelected.invoke(currentPodcastId);
                }
            }
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        @Override
        public AtomicReference<Pair<String, String>> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<Pair<String, String>, Unit>, Object> getObservers() {
            return listeners;
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }
    }

    /**
     * Sits between the service and the player. It builds the PlayerController lazily and listens
     * to its state, position, media and notification callbacks. From these it drives foreground
     * mode and the self-binding, and it feeds position and seeking to attached views. Track
     * changes arrive through itemObservable, and their metadata reaches the media session only
     * after onMediaLoaded has supplied a session for the current url.
     */
    public static final class PlaybackController implements PlayerManagement.Player, PositionListener, MediaSearchListener,
            NotificationListener, ServiceConnection, PlayerManagement.Sink<RadioDatabase>, StateListener,
            SeekBar.OnSeekBarChangeListener {

        /**
         * Created on the first getPlayer call and cleared by stop. stop reads this field directly
         * to check for a player, because getPlayer would build one.
         */
        public PlaybackItem player;
        /**
         * Link of the current item when it is an available radio item, otherwise null.
         * isPlayingRadio and onMediaLoaded compare against it.
         */
        public String currentUrl;
        /**
         * Media session for currentUrl. It is cleared on every item change and set again only by a
         * matching onMediaLoaded.
         */
        public Media playbackSession;
        public RadioDatabase database;
        public final PlayerManagement.Observable<Integer> stateObservable;
        public final PlayerManagement.Observable<PlayerManagement.TrackItem> itemObservable;
        public final PlayerManagement.Observable<PlayerManagement.TrackInfo> infoObservable;
        /**
         * Set when the self-bind is requested on entering state 2 and cleared on the unbind when
         * leaving it, so bind and unbind each happen once per stretch in state 2.
         */
        public final AtomicBoolean bindingInProgress;
        /**
         * Weak, so the controller does not keep a destroyed service alive; every use checks the
         * referent for null.
         */
        public final WeakReference<MngService> serviceRef;
        public final Function1<PlayerManagement.TrackItem, Unit> itemListener;
        public final Function1<PlayerManagement.TrackInfo, Unit> infoListener;
        /**
         * Views are weak keys, so a view that goes away drops out of position updates without
         * being detached.
         */
        public final WeakHashMap<PlayerManagement.PlaybackView, Object> progressViews;
        /**
         * One flag shared by all views. While any seek bar is being dragged, no view's primary
         * progress is updated.
         */
        public final AtomicBoolean seeking;

        public PlaybackController(MngService service) {
            this.stateObservable = new PlayerStateObservable();
            this.itemObservable = new TrackItemObservable();
            this.infoObservable = new TrackInfoObservable();
            this.bindingInProgress = new AtomicBoolean();
            this.serviceRef = new WeakReference<>(service);
            this.itemListener = item -> {
                // The new item is also set as the current info before currentUrl and the session
                // are updated.
                this.infoObservable.setValue(item);
                if (item != null && item.isRadio() && item.isAvailable()) {
                    // currentUrl is set only for a radio item that is also available; any
                    // other item, or null, clears it.
                    this.currentUrl = item.getLink();
                } else {
                    this.currentUrl = null;
                }
                // The session is reset on every item change. infoListener adds items only after
                // onMediaLoaded supplies a session for the new currentUrl.
                this.playbackSession = null;
                if (item != null) {
                    Collection metas = item.getMetas();
                    if (metas != null) {
                        // The track metadata lookup is submitted through DatabaseUtil as a
                        // FetchTrackTask; an item without metas skips it.
                        DatabaseUtil.submit(new FetchTrackTask<>(this, item, metas));
                    }
                }
                return Unit.INSTANCE;
            };
            this.infoListener = info -> {
                if (info != null) {
                    // With no session yet, the metas are neither added nor kept for later.
                    Media session = this.playbackSession;
                    if (session != null) {
                        Iterable metas = info.getMetas();
                        if (metas != null) {
                            for (Meta mediaItem : (Iterable<Meta>) metas) {
                                session.addMeta(mediaItem);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            };
            this.progressViews = new WeakHashMap<>();
            this.seeking = new AtomicBoolean();
            // Both listeners are held in fields because the observables keep them only as weak
            // keys.
            itemObservable.addObserver(itemListener);
            infoObservable.addObserver(infoListener);
        }

        @Override
        public void onStateChanged(int state) {
            MngService service = serviceRef.get();
            if (state == 1 && service != null) {
                service.stopForeground(true);
            }
            if (state == 3 && service != null) {
                service.stopForeground(false);
            }
            // keep the service bound to itself while playing
            if (state == 2 && service != null && !bindingInProgress.get()) {
                bindingInProgress.set(true);
                // This controller is the ServiceConnection passed along, and its connect and
                // disconnect callbacks are empty.
                PlaybackModels.bindManagementService(service, this);
            } else if (state != 2 && service != null && bindingInProgress.getAndSet(false)) {
                // getAndSet(false) tests and clears the flag in one step, so leaving state 2
                // unbinds only once. The sequence 2, 3, 1 unbinds at 3 and does nothing at 1.
                service.unbindService(this);
            }
            // The state is published after the foreground and binding changes, so observers such
            // as SleepCountdown react to a service already in its new mode.
            stateObservable.setValue(state);
        }

        @Override
        public void apply(RadioDatabase input) {
            database = input;
        }

        /**
         * Builds the player on first use and registers this controller as its listener, so its
         * callbacks reach this object. Once the service has been collected, it throws
         * IllegalStateException instead of returning null.
         */
        public final PlaybackItem getPlayer() {
            PlaybackItem result = player;
            if (result == null) {
                MngService service = serviceRef.get();
                if (service != null) {
                    PlayerController created = new PlayerController(service);
                    player = created;
                    created.addListener(this);
                    result = created;
                } else {
                    result = null;
                }
            }
            if (result == null) {
                throw new IllegalStateException("Exo2 cannot create instance");
            }
            return result;
        }

        @Override
        public PlayerManagement.Observable<PlayerManagement.TrackInfo> getCurrentInfo() {
            return infoObservable;
        }

        @Override
        public PlayerManagement.Observable<Integer> getState() {
            return stateObservable;
        }

        @Override
        public void play() {
            // play and pause go through getPlayer, so calling either with no player creates one.
            getPlayer().play();
        }

        @Override
        public void onNotificationCancelled(int id, boolean removeNotification) {
            MngService service = serviceRef.get();
            if (service != null) {
                // Leaves the foreground and removes the notification only when the player asks for
                // it.
                service.stopForeground(removeNotification);
            }
        }

        @Override
        public void pause() {
            getPlayer().pause();
        }

        @Override
        public boolean isPlayingRadio() {
            return currentUrl != null;
        }

        @Override
        public void onNotificationPosted(int id, Notification notification) {
            MngService service = serviceRef.get();
            if (service != null) {
                // Posting the playback notification also moves the service into the foreground
                // with that notification.
                service.startForeground(id, notification);
            }
        }

        @Override
        public PlayerManagement.Observable<PlayerManagement.TrackItem> getCurrentTrack() {
            return itemObservable;
        }

        @Override
        public void onMediaLoaded(String url, Media session) {
            // A session for any other url, including one loaded for an item that has since
            // changed, is ignored, so metas never go to a stale session.
            if (url != null && url.equals(currentUrl)) {
                playbackSession = session;
            }
        }

        @Override
        public void attachView(PlayerManagement.PlaybackView view) {
            // The view is kept even when it has no bar. Only bars that are SeekBars get this
            // controller as their change listener; plain ProgressBars just display.
            progressViews.put(view, null);
            ProgressBar progressBar;
            if (view != null) {
                progressBar = view.getProgressBar();
            } else {
                progressBar = null;
            }
            SeekBar seekBar = progressBar instanceof SeekBar ? (SeekBar) progressBar : null;
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(this);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps the bar's percent progress onto the duration. With a duration of 200000 ms
                // and progress 25, the player seeks to 50000 ms. Progress set from code, with
                // fromUser false, never seeks.
                float position = (float) getPlayer().getDuration() / 100 * progress;
                getPlayer().seekTo((long) position);
            }
        }

        /**
         * Empty because the connection is used only to bind and unbind in onStateChanged.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {}

        @Override
        public void onServiceDisconnected(ComponentName name) {}

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seeking.set(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            seeking.set(false);
        }

        @Override
        public void onPositionChanged(long progress, long secondary) {
            // Positions are converted to percent of the duration. With progress 30000 and buffered
            // 90000 of a 120000 ms duration, the results are 25 and 75. The int casts truncate, so
            // 33.9 shows as 33.
            long duration = getPlayer().getDuration();
            float durationF = duration;
            float hundred = 100;
            float position = progress / durationF * hundred;
            float second = secondary / durationF * hundred;
            // Every attached view gets the same values. Views that have been collected are no
            // longer in the weak map and are skipped.
            for (Map.Entry<PlayerManagement.PlaybackView, Object> entry : progressViews.entrySet()) {
                PlayerManagement.PlaybackView view = entry.getKey();
                if (view != null) {
                    TextView positionView = view.getPositionView();
                    if (positionView != null) {
                        positionView.setText(PlaybackModels.formatDuration(progress));
                    }
                }
                if (view != null) {
                    TextView durationView = view.getDurationView();
                    if (durationView != null) {
                        durationView.setText(PlaybackModels.formatDuration(duration));
                    }
                }
                // do not move the bar under the user's finger
                if (!seeking.get() && view != null) {
                    ProgressBar bar = view.getProgressBar();
                    if (bar != null) {
                        bar.setProgress((int) position);
                    }
                }
                if (view != null) {
                    ProgressBar bar = view.getProgressBar();
                    if (bar != null) {
                        bar.setSecondaryProgress((int) second);
                    }
                }
            }
        }

        @Override
        public void stop() {
            // Without a player there is nothing to stop; getPlayer() would build one. The stopped
            // player and its session are released.
            if (player != null) {
                // getPlayer returns the existing player here, because the field was just checked
                // to be non-null.
                getPlayer().stop();
                player.release();
                // A released player reports no state, so the stop is published here.
                onStateChanged(1);
            }
            // Cleared so that the next play, pause or seek builds a fresh player.
            player = null;
            MngService service = serviceRef.get();
            if (service != null) {
                // Leaves the foreground and removes the notification even when no player existed.
                service.stopForeground(true);
            }
        }
    }

    /**
     * Last state number reported by the player, null until the first report. SleepCountdown and
     * the service's toString read it.
     */
    public static final class PlayerStateObservable implements PlayerManagement.Observable<Integer> {

        public final AtomicReference<Integer> value = new AtomicReference<>();
        public final WeakHashMap<Function1<Integer, Unit>, Object> listeners = new WeakHashMap<>();

        @Override
        public void setValue(Integer value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        @Override
        public AtomicReference<Integer> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<Integer, Unit>, Object> getObservers() {
            return listeners;
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }
    }

    /**
     * Current track item; PlaybackController's itemListener reacts to each change.
     */
    public static final class TrackItemObservable implements PlayerManagement.Observable<PlayerManagement.TrackItem> {

        public final AtomicReference<PlayerManagement.TrackItem> value = new AtomicReference<>();
        public final WeakHashMap<Function1<PlayerManagement.TrackItem, Unit>, Object> listeners = new WeakHashMap<>();

        @Override
        public void setValue(PlayerManagement.TrackItem value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        @Override
        public AtomicReference<PlayerManagement.TrackItem> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<PlayerManagement.TrackItem, Unit>, Object> getObservers() {
            return listeners;
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }
    }

    /**
     * Current track info; PlaybackController's infoListener copies its metas into the playback
     * session.
     */
    public static final class TrackInfoObservable implements PlayerManagement.Observable<PlayerManagement.TrackInfo> {

        public final AtomicReference<PlayerManagement.TrackInfo> value = new AtomicReference<>();
        public final WeakHashMap<Function1<PlayerManagement.TrackInfo, Unit>, Object> listeners = new WeakHashMap<>();

        @Override
        public void setValue(PlayerManagement.TrackInfo value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        @Override
        public AtomicReference<PlayerManagement.TrackInfo> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<PlayerManagement.TrackInfo, Unit>, Object> getObservers() {
            return listeners;
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }
    }

    /**
     * Publishes the music stream's volume range. apply stores the context and publishes once, and
     * every change reported under the system settings URI re-reads the levels.
     */
    public static final class VolumeObserver extends ContentObserver
            implements PlayerManagement.Factory<Context, PlayerManagement.VolumeRange> {

        public final AtomicReference<PlayerManagement.VolumeRange> value = new AtomicReference<>();
        public final WeakHashMap<Function1<PlayerManagement.VolumeRange, Unit>, Object> listeners = new WeakHashMap<>();
        /**
         * Weak so that the observer does not keep the service alive. It starts empty, so onChange
         * does nothing before apply.
         */
        public WeakReference<Context> contextRef = new WeakReference<>(null);

        public VolumeObserver() {
            // onChange calls are delivered through the main handler.
            super(PlaybackModels.mainHandler);
        }

        @Override
        public void setValue(PlayerManagement.VolumeRange value) {
            DefaultMethods.setValue(this, value);
        }

        public final void applyVolume(Context context) {
            AudioManager audioManager = PlaybackModels.getAudioManager(context);
            if (audioManager != null) {
                // Maximum, current and minimum are all read from STREAM_MUSIC so the published level
                // is consistent.
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Below API 28 the minimum is taken as 0, because getStreamMinVolume exists only
                // from that level. VolumeLevel takes current, max and min in that order.
                int minVolume = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC) : 0;
                DefaultMethods.setValue(this, new PlaybackModels.VolumeLevel(currentVolume, maxVolume, minVolume));
            }
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        @Override
        public void apply(Context context) {
            contextRef = new WeakReference<>(context);
            applyVolume(context);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Context context = contextRef.get();
            if (context != null) {
                applyVolume(context);
            }
            // The volume is read a second time for the stats tracker, after applyVolume has
            // already published it.
            Context current = contextRef.get();
            if (current != null) {
                AudioManager audioManager = PlaybackModels.getAudioManager(current);
                if (audioManager != null) {
                    Integer volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Stats.volumeTracker.invoke(volume);
                }
            }
        }

        @Override
        public AtomicReference<PlayerManagement.VolumeRange> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<PlayerManagement.VolumeRange, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Publishes an Availability built from which transports with internet access exist. onCreate
     * registers it as a network callback, and it rescans every network whenever one appears or is
     * lost.
     */
    public static final class NetworkObserver extends ConnectivityManager.NetworkCallback
            implements PlayerManagement.Factory<Context, PlayerManagement.Availability> {

        public final AtomicReference<PlayerManagement.Availability> value = new AtomicReference<>();
        public final WeakHashMap<Function1<PlayerManagement.Availability, Unit>, Object> listeners = new WeakHashMap<>();
        /**
         * Starts empty, so refreshNetworkState does nothing until apply supplies the manager.
         */
        public WeakReference<ConnectivityManager> connectivityRef = new WeakReference<>(null);

        @Override
        public void setValue(PlayerManagement.Availability value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1 l) {
            getObservers().remove(l);
        }

        public final void refreshNetworkState() {
            ConnectivityManager networkManager = connectivityRef.get();
            if (networkManager != null) {
                Network[] allNetworks = networkManager.getAllNetworks();
                // A cleared reference or a null network array publishes nothing and leaves the
                // last state in place.
                if (allNetworks != null) {
                    boolean hasWifi = false;
                    boolean hasEthernet = false;
                    boolean hasCell = false;
                    for (Network network : allNetworks) {
                        ConnectivityManager connectivityManager = connectivityRef.get();
                        if (connectivityManager != null) {
                            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                            // only networks with internet access count
                            if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                // The flags only turn on during the loop. A Wi-Fi network and a
                                // cellular network that both have internet give hasWifi and
                                // hasCell true and hasEthernet false.
                                hasWifi = hasWifi || caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                                hasEthernet = hasEthernet || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                hasCell = hasCell || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                            }
                        }
                    }
                    // Published even when no network qualifies, with all three flags false.
                    DefaultMethods.setValue(this, PlaybackModels.networkState(hasWifi, hasEthernet, hasCell));
                }
            }
        }

        @Override
        public AtomicReference<PlayerManagement.Availability> getValue() {
            return value;
        }

        @Override
        public void apply(Context input) {
            Object systemService = input.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A result that is not a ConnectivityManager stores a null reference, after which
            // refreshNetworkState publishes nothing.
            ConnectivityManager manager = systemService instanceof ConnectivityManager
                    ? (ConnectivityManager) systemService
                    : null;
            connectivityRef = new WeakReference<>(manager);
            refreshNetworkState();
        }

        @Override
        public WeakHashMap<Function1<PlayerManagement.Availability, Unit>, Object> getObservers() {
            return listeners;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // The rescan is posted 50 ms later on the looper of the calling thread through a new
            // Handler, and it re-reads every network rather than using the one passed in.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    refreshNetworkState();
                }
            }, 50L);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    refreshNetworkState();
                }
            }, 50L);
        }
    }

    /**
     * Groups the database-backed parts: saved podcasts, saved episodes for the selected strip and
     * the download tracker, all of which receive the database through apply. Delete and download
     * requests are submitted as tasks through DatabaseUtil.
     */
    public static final class OfflineRepository implements PlayerManagement.DatabaseHost {

        /**
         * Null until apply runs; requireDb turns that case into an IllegalStateException.
         */
        public RadioDatabase database;
        public final PlayerManagement.Transform<RadioDatabase, List<ContentItem.Podcast>> savedPodcasts;
        public final PlayerManagement.Pipeline<RadioDatabase, List<ContentItem.Episode>, Pair<String, String>> savedEpisodes;
        public final DownloadStateTracker downloadTracker;

        /**
         * Returns the repository's database, or throws when apply has not run yet.
         */
        public static final RadioDatabase requireDb(OfflineRepository repo) {
            RadioDatabase storedDb = repo.database;
            if (storedDb == null) {
                throw new IllegalStateException("Offline#db is not created");
            }
            return storedDb;
        }

        @Override
        public void apply(RadioDatabase input) {
            database = input;
            savedPodcasts.apply(input);
            // database here is the same input that was stored just above.
            savedEpisodes.apply(database);
            downloadTracker.database = database;
        }

        @Override
        public void deleteItem(Context context, ContentItem model) {
            // Models that are neither episodes nor podcasts are ignored, and no task is submitted.
            if (model instanceof ContentItem.Episode) {
                ContentItem.Episode episode = (ContentItem.Episode) model;
                DatabaseUtil.submit(new DeleteEpisodeTask<>(this, episode, context));
            } else if (model instanceof ContentItem.Podcast) {
                ContentItem.Podcast podcast = (ContentItem.Podcast) model;
                DatabaseUtil.submit(new DeletePodcastTask<>(this, podcast));
            }
        }

        @Override
        public PlayerManagement.DownloadTracker getDownloadTracker() {
            return downloadTracker;
        }

        @Override
        public void downloadItem(Context context, ContentItem model) {
            // Only episodes can be downloaded; any other non-null model fails this cast with
            // ClassCastException.
            ContentItem.Episode episode = (ContentItem.Episode) model;
            // Playback info is built at position 0 only to obtain the metas that the download task
            // needs. No info, or info without metas, throws below instead of submitting.
            PlayerManagement.TrackInfo info = PlaybackModels.buildPodcastPlayback(episode, 0, context);
            if (info != null) {
                Collection metas = info.getMetas();
                if (metas != null) {
                    DatabaseUtil.submit(new StartDownloadTask<>(this, episode, metas, context));
                    return;
                }
            }
            throw new IllegalArgumentException("Cannot create metas from " + episode);
        }

        /**
         * The sources are built here, but their database stays null until apply supplies it.
         */
        public OfflineRepository(PlayerManagement.Observable<Pair<String, String>> selectedPodcast) {
            savedPodcasts = new SavedPodcastsSource();
            savedEpisodes = new SavedEpisodesSource(selectedPodcast);
            downloadTracker = new DownloadStateTracker();
        }

        @Override
        public PlayerManagement.Transform<RadioDatabase, List<ContentItem.Podcast>> getSavedPodcasts() {
            return savedPodcasts;
        }

        @Override
        public PlayerManagement.Pipeline<RadioDatabase, List<ContentItem.Episode>, Pair<String, String>> getSavedEpisodes() {
            return savedEpisodes;
        }
    }

    /**
     * Reads the saved podcasts from the database and publishes them as a list.
     */
    public static final class SavedPodcastsSource
            implements PlayerManagement.Transform<RadioDatabase, List<ContentItem.Podcast>> {

        public RadioDatabase database;
        public final AtomicReference<List<ContentItem.Podcast>> value = new AtomicReference<>();
        public final WeakHashMap<Function1<List<ContentItem.Podcast>, Unit>, Object> listeners = new WeakHashMap<>();

        @Override
        public void setValue(List<ContentItem.Podcast> value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
            // Every new observer triggers a fresh database read, and its result is published to
            // all observers.
            load();
        }

        @Override
        public void removeObserver(Function1 l) {
            DefaultMethods.removeObserver(this, l);
        }

        @Override
        public void apply(RadioDatabase input) {
            database = input;
        }

        @Override
        public AtomicReference<List<ContentItem.Podcast>> getValue() {
            return value;
        }

        @Override
        public void load() {
            // The read runs through DatabaseUtil.submit, and the result is published from
            // whichever thread runs the task.
            DatabaseUtil.submit(new Callable() {
                @Override
                public Object call() {
                    SavedPodcastsSource source = SavedPodcastsSource.this;
                    RadioDatabase db = source.database;
                    ArrayList<ContentItem.Podcast> list = null;
                    // Without a database, a DAO or a result, null is published rather than an
                    // empty list.
                    if (db != null) {
                        RadioDatabase.RadioDao dao = db.getDao();
                        if (dao != null) {
                            Iterable entities = dao.getPodcasts();
                            if (entities != null) {
                                // collectionSizeOrDefault presizes the list to the collection's
                                // size, or to 10 when entities is not a Collection.
                                list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entities, 10));
                                for (RadioDatabase.Podcast entity : (Iterable<RadioDatabase.Podcast>) entities) {
                                    // Only the id and name are copied from each stored entity.
                                    list.add(new ContentItem.Podcast(entity.id, entity.name));
                                }
                            }
                        }
                    }
                    DefaultMethods.setValue(source, list);
                    return Unit.INSTANCE;
                }
            });
        }

        @Override
        public WeakHashMap<Function1<List<ContentItem.Podcast>, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Loads saved episodes for a strip from the database through LoadEpisodesTask. This happens on
     * request through accept and whenever the selected strip changes.
     */
    public static final class SavedEpisodesSource
            implements PlayerManagement.Pipeline<RadioDatabase, List<ContentItem.Episode>, Pair<String, String>> {

        public RadioDatabase database;
        public final AtomicReference<List<ContentItem.Episode>> value;
        public final WeakHashMap<Function1<List<ContentItem.Episode>, Unit>, Object> listeners;
        public final Function1<Pair<String, String>, Unit> stripListener;

        @Override
        public void setValue(List<ContentItem.Episode> value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void accept(Pair<String, String> ids) {
            if (ids != null) {
                DatabaseUtil.submit(new LoadEpisodesTask<>(this, ids));
            }
        }

        @Override
        public void addObserver(Function1 l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1 l) {
            DefaultMethods.removeObserver(this, l);
        }

        @Override
        public void apply(RadioDatabase input) {
            database = input;
        }

        public SavedEpisodesSource(PlayerManagement.Observable<Pair<String, String>> currentPodcastStripObservable) {
            value = new AtomicReference<>();
            listeners = new WeakHashMap<>();
            // A null selection submits nothing.
            stripListener = ids -> {
                if (ids != null) {
                    DatabaseUtil.submit(new LoadEpisodesTask<>(this, ids));
                }
                return Unit.INSTANCE;
            };
            // Kept in the stripListener field, because the strip observable holds listeners only
            // as weak keys.
            currentPodcastStripObservable.addObserver(stripListener);
        }

        @Override
        public AtomicReference<List<ContentItem.Episode>> getValue() {
            return value;
        }

        @Override
        public WeakHashMap<Function1<List<ContentItem.Episode>, Unit>, Object> getObservers() {
            return listeners;
        }
    }

    /**
     * Keeps download views in step with download state. Views register with the episode they show,
     * and addStateView seeds each state view from the stored state. updateDownloadState saves each
     * new state and pushes it to every view showing that episode.
     */
    public static final class DownloadStateTracker
            implements PlayerManagement.DownloadTracker, PlayerManagement.Sink<RadioDatabase>, DownloadObserver {

        public RadioDatabase database;
        /**
         * Keys are the views, held weakly, and values are the models they show. Any number of
         * views may share one episode, and a collected view drops out.
         */
        public final WeakHashMap<Object, ContentItem> modelsByView = new WeakHashMap<>();

        @Override
        public void addStateView(ContentItem model, DownloadStateView view) {
            modelsByView.put(view, model);
            // The model must be an episode or null. A null model still registers the view but
            // looks nothing up.
            ContentItem.Episode episode = (ContentItem.Episode) model;
            String id;
            if (episode != null) {
                id = episode.id;
            } else {
                id = null;
            }
            if (id != null) {
                RadioDatabase db = database;
                // With no database or DAO yet, nothing is submitted, and the view has no state
                // until the next updateDownloadState for its episode. The database is checked
                // again inside the task.
                if ((db != null ? db.getDao() : null) != null) {
                    // read the stored download state and hand it to the main thread
                    DatabaseUtil.submit(new StoredStateQuery(view) {
                        @Override
                        public Object call() {
                            RadioDatabase current = DownloadStateTracker.this.database;
                            RadioDatabase.RadioDao dao;
                            RadioDatabase.Episode entity;
                            int state;
                            if (current != null && (dao = current.getDao()) != null
                                    && (entity = dao.getEpisode(id)) != null) {
                                state = entity.state;
                            } else {
                                // An episode with no stored row counts as state 1, the state whose
                                // updates submit MarkNotDownloadedTask.
                                state = 1;
                            }
                            // The state is applied on the main thread by StateUpdater, which
                            // receives this query object and, through it, the button.
                            return PlaybackModels.mainHandler.post(new StateUpdater(this, state));
                        }
                    });
                }
            }
        }

        /**
         * Reads an episode's stored state for the button that StateUpdater then sets.
         */
        public abstract static class StoredStateQuery implements Callable {
            /**
             * The view that receives the stored state once the query has run.
             */
            public final DownloadStateView button;

            public StoredStateQuery(DownloadStateView button) {
                this.button = button;
            }
        }

        @Override
        public void updateDownloadState(String id, int state, float progress) {
            // id must be non-null, since equals is called on it. Views whose model is not an
            // episode never match.
            ArrayList<Map.Entry<Object, ContentItem>> matching = new ArrayList<>();
            for (Map.Entry<Object, ContentItem> entry : modelsByView.entrySet()) {
                Object value = entry.getValue();
                ContentItem.Episode episode = value instanceof ContentItem.Episode ? (ContentItem.Episode) value : null;
                String episodeId = null;
                if (episode != null) {
                    episodeId = episode.id;
                }
                if (id.equals(episodeId)) {
                    matching.add(entry);
                }
            }
            ArrayList<Object> targets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matching, 10));
            for (Map.Entry<Object, ContentItem> entry : matching) {
                targets.add(entry.getKey());
            }
            List views = CollectionsKt.toList(targets);
            // Each state from 1 to 4 is saved through its own task and shown on every matching
            // state button; any other state changes nothing at all.
            switch (state) {
                case 1:
                    DatabaseUtil.submit(new MarkNotDownloadedTask<>(this, id));
                    for (DownloadStateView button : (List<DownloadStateView>) CollectionsKt
                            .filterIsInstance(views, DownloadStateView.class)) {
                        button.setState(1);
                    }
                    break;
                case 2:
                    DatabaseUtil.submit(new MarkQueuedTask<>(this, id));
                    for (DownloadStateView button : (List<DownloadStateView>) CollectionsKt
                            .filterIsInstance(views, DownloadStateView.class)) {
                        button.setState(2);
                    }
                    break;
                case 3:
                    DatabaseUtil.submit(new MarkDownloadingTask<>(this, id));
                    for (DownloadStateView button : (List<DownloadStateView>) CollectionsKt
                            .filterIsInstance(views, DownloadStateView.class)) {
                        button.setState(3);
                    }
                    for (DownloadProgressView progressView : (List<DownloadProgressView>) CollectionsKt
                            .filterIsInstance(views, DownloadProgressView.class)) {
                        // Only the downloading state updates progress views. The float is
                        // truncated, so 42.7 becomes 42, and the flag passed is always false here.
                        progressView.setProgress(false, (int) progress);
                    }
                    break;
                case 4:
                    DatabaseUtil.submit(new MarkDownloadedTask<>(this, id));
                    for (DownloadStateView button : (List<DownloadStateView>) CollectionsKt
                            .filterIsInstance(views, DownloadStateView.class)) {
                        button.setState(4);
                    }
                    break;
            }
        }

        @Override
        public void apply(RadioDatabase input) {
            database = input;
        }

        @Override
        public void addProgressView(ContentItem model, DownloadProgressView view) {
            // Registers the listener against the model the same way addStateView does, but without
            // looking up a stored state.
            modelsByView.put(view, model);
        }
    }

    /**
     * Counts a sleep time down on the main handler in steps of oneSecondMillis, and only while the
     * player is in state 2. remainingMillis holds the time left, with -1 meaning no timer. start
     * stores the time, and the state listener pauses, clears or resumes the countdown. Each tick
     * feeds the reduced time back into countdown until it goes negative.
     */
    public static final class SleepCountdown implements PlayerManagement.SleepTimer {

        public final PlayerManagement.Observable<Integer> playerState;
        public final AtomicReference<Long> remainingMillis;
        public final WeakHashMap<Function1<Long, Unit>, Object> listeners;
        public final Runnable tickRunnable;
        public final Function1<Long, Unit> countdown;
        public final Function1<Integer, Unit> stateListener;

        /**
         * Starts or resumes ticking only when a time is stored and the player is in state 2;
         * otherwise the stored time just waits.
         */
        public final void notifyIfPlaying() {
            Long stored = remainingMillis.get();
            long value;
            if (stored != null) {
                value = stored;
            } else {
                value = -1L;
            }
            // A stored 0 counts as a timer, so it ticks once more before the countdown finishes.
            boolean hasTimer = value > -1L;
            Integer state = playerState.getValue().get();
            boolean playing = state != null && state.intValue() == 2;
            if (hasTimer && playing) {
                countdown.invoke(value);
            }
        }

        @Override
        public void setValue(Long value) {
            DefaultMethods.setValue(this, value);
        }

        @Override
        public void cancel() {
            PlaybackModels.mainHandler.removeCallbacks(tickRunnable);
            Long value = remainingMillis.get();
            if (value != null) {
                // With 90500 ms left, 90 seconds are reported. With no timer, toSeconds(-1)
                // truncates to 0, so 0 is reported.
                Long seconds = TimeUnit.MILLISECONDS.toSeconds(value);
                Stats.onSleepTimerStopped.invoke(seconds);
            }
            // After cancel the stored value is -1, so notifyIfPlaying will not restart ticking
            // until start sets a new time.
            DefaultMethods.setValue(this, -1L);
        }

        @Override
        public void addObserver(Function1<? super Long, Unit> l) {
            DefaultMethods.addObserver(this, l);
        }

        @Override
        public void removeObserver(Function1<? super Long, Unit> l) {
            DefaultMethods.removeObserver(this, l);
        }

        @Override
        public void start(long millis) {
            // The time is stored even when the player is not in state 2, and ticking then begins
            // at the next report of state 2.
            DefaultMethods.setValue(this, millis);
            notifyIfPlaying();
            Stats.onSleepTimerStarted.invoke(TimeUnit.MILLISECONDS.toSeconds(millis));
        }

        public SleepCountdown(PlayerManagement.Observable<Integer> playerStateObserver) {
            playerState = playerStateObserver;
            // Starts at -1, the no-timer value, rather than null.
            remainingMillis = new AtomicReference<>(Long.valueOf(-1L));
            listeners = new WeakHashMap<>();
            // counts the remaining time down once per tick
            tickRunnable = new Runnable() {
                @Override
                public final void run() {
                    Long value = SleepCountdown.this.remainingMillis.get();
                    if (value != null) {
                        // Each tick subtracts oneSecondMillis from the remaining time and hands
                        // the result to countdown.
                        Long remaining = value - PlaybackModels.oneSecondMillis;
                        // Nothing is stored here; countdown stores the reduced value or ends the
                        // timer.
                        SleepCountdown.this.countdown.invoke(remaining);
                    }
                }
            };
            // For example, start(2500) with a oneSecondMillis of 1000 while playing stores 2500,
            // and the ticks then store 1500 and 500. The next tick gives -500, which stores -1 and
            // fires onTimerFinished.
            countdown = remaining -> {
                long millis = remaining.longValue();
                if (millis > -1L) {
                    DefaultMethods.setValue(this, millis);
                    // A tick still pending from an earlier start is dropped, so one chain counts.
                    PlaybackModels.mainHandler.removeCallbacks(this.tickRunnable);
                    // Schedules the next tick, which starts from the value just stored.
                    PlaybackModels.mainHandler.postDelayed(this.tickRunnable, PlaybackModels.oneSecondMillis);
                } else {
                    DefaultMethods.setValue(this, -1L);
                    PlaybackModels.mainHandler.removeCallbacks(this.tickRunnable);
                    Stats.onTimerFinished.invoke();
                }
                return Unit.INSTANCE;
            };
            stateListener = state -> {
                // State 2 resumes ticking. State 3 only stops the ticks, so the remaining time
                // survives. State 1 also resets it to -1. A null state or any other value changes
                // nothing.
                if (state == null || state.intValue() != 2) {
                    if (state == null || state.intValue() != 3) {
                        if (state != null && state.intValue() == 1) {
                            DefaultMethods.setValue(this, -1L);
                            PlaybackModels.mainHandler.removeCallbacks(this.tickRunnable);
                        }
                    } else {
                        PlaybackModels.mainHandler.removeCallbacks(this.tickRunnable);
                    }
                } else {
                    notifyIfPlaying();
                }
                return Unit.INSTANCE;
            };
            // The listener is held in the stateListener field because the player state observable
            // keeps listeners only as weak keys.
            playerState.addObserver(stateListener);
        }

        @Override
        public AtomicReference<Long> getValue() {
            return remainingMillis;
        }

        @Override
        public WeakHashMap<Function1<Long, Unit>, Object> getObservers() {
            return listeners;
        }
    }
}
