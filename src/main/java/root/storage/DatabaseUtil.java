/*
 * Maps stored Episode rows to ContentItem objects, builds the Room database on one shared thread,
 * and carries the schema step from version 1 to 2. The migration copies rows from the older
 * podcast and tag tables into Episode and Podcast. It then scans every Episode row whose spl path
 * names a file that does not exist, and queues one SplCall per such row. Each SplCall asks a
 * GraphQL endpoint for that episode's spl value. A 200 reply with a non-empty value goes to
 * SplResolver, and SplResultHandler passes the resolved url, with the episode id, to
 * MediaDownloader.
 */
package root.storage;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cz.obrirel.radio.db.RadioDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import root.parse.ContentItem;
import root.media.MediaDownloader;
import root.media.MediaModel;
import root.video.model.PlaybackSource;
import root.network.ApiCall;
import root.network.GraphqlQuery;
import root.network.RequestQueue;
import root.network.ResponseListener;
import root.spl.SplResolver;
import root.util.DefaultMethods;

public final class DatabaseUtil {
    /**
     * One single-thread executor serves as Room's query and transaction executor and also backs
     * submit(), so tasks given to submit() run one at a time, in order, on the thread that Room's
     * queued work uses.
     */
    public static final ExecutorService EXEC = Executors.newSingleThreadExecutor();

    /**
     * Returns null unless both originTagId and originTagName are set, because the Podcast built
     * from them needs both. Otherwise id, name, spl, dotId, duration and ts are carried over, and
     * the stored state is not passed on.
     */
    public static final ContentItem.Episode fromEntity(RadioDatabase.Episode entity) {
        String originTagId = entity.originTagId;
        if (originTagId != null) {
            String originTagName = entity.originTagName;
            if (originTagName != null) {
                ContentItem.Podcast podcast = new ContentItem.Podcast(originTagId, originTagName);
                return new ContentItem.Episode(entity.id, entity.name, entity.spl, true, podcast, false, entity.dotId, entity.duration, entity.ts);
            }
        }
        return null;
    }

    /**
     * Opens the database named RadioDatabase with EpisodeMigration registered, and EXEC is
     * its query and its transaction executor.
     */
    public static final RadioDatabase buildDatabase(Context context) {
        RoomDatabase.Builder<RadioDatabase> builder = Room.databaseBuilder(context, RadioDatabase.class, "RadioDatabase");
        builder.setQueryExecutor(EXEC).setTransactionExecutor(EXEC);
        builder.addMigrations(new EpisodeMigration(context));
        return builder.build();
    }

    /**
     * Copies only id and name; a null podcast throws NullPointerException.
     */
    public static final RadioDatabase.Podcast convert(ContentItem.Podcast podcast) {
        return new RadioDatabase.Podcast(podcast.id, podcast.name);
    }

    /**
     * The returned Future yields the task's result or wraps the exception it threw, once EXEC has
     * run every task submitted before it.
     */
    public static final <T> Future<T> submit(Callable<T> task) {
        return EXEC.submit(task);
    }

    /**
     * Receives the resolved source for one episode and starts a download of its url, tagged with
     * the episode id given at construction.
     */
    public static final class SplResultHandler implements SplResolver.Callback {
        public final Context context;
        public final String episodeId;

        public SplResultHandler(Context context, String episodeId) {
            this.context = context;
            this.episodeId = episodeId;
        }

        @Override // root.spl.SplResolver.Callback
        public void onResult(PlaybackSource playbackSource) {
            String url;
            if (playbackSource != null) {
                url = playbackSource.getUrl();
            } else {
                url = null;
            }
            // A null source or a null url ends the callback without a download, and nothing
            // retries it.
            if (url != null) {
                MediaDownloader.download(this.context, new MediaModel(2, url, this.episodeId));
            }
        }
    }

    /**
     * Moves the schema from version 1 to 2; the queue and pendingCalls belong to this instance and
     * receive the SplCall requests made in migrate().
     */
    public static final class EpisodeMigration extends Migration {
        public final Context context;
        public final RequestQueue queue;
        /**
         * Holds every SplCall that migrate() queued; nothing in this class removes entries.
         */
        public final HashSet<ApiCall> pendingCalls = new HashSet<>();

        public EpisodeMigration(Context context) {
            super(1, 2);
            this.context = context;
            this.queue = new RequestQueue();
        }

        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // IF NOT EXISTS lets this step pass when the table already exists; the column list
                // matches the one EpisodeInsertionAdapter writes.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Episode` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `spl` TEXT NOT NULL, `originTagId` TEXT, `originTagName` TEXT, `dotId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `Podcast` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Every copied row gets state 4 and takes ts from epoch. The inner join drops
                // podcast rows whose tagId has no matching tag. An id already present in Episode
                // makes this plain INSERT fail, which lands in the catch.
                database.execSQL("INSERT INTO Episode SELECT radio_entity_podcast.id, radio_entity_podcast.name, spl, tagId, radio_entity_tag.name, radio_entity_podcast.dotId, duration, 4, epoch FROM radio_entity_podcast JOIN radio_entity_tag on radio_entity_podcast.tagId = radio_entity_tag.id");
                // Each podcast of a copied episode gets its row.
                database.execSQL("INSERT OR REPLACE INTO Podcast SELECT DISTINCT originTagId, originTagName FROM Episode");
            } catch (Exception unused) {
                // a failed copy still goes through the missing file check below
            } finally {
                // Because this scan sits in finally, it covers whatever rows Episode holds, even
                // when the copy above failed partway.
                Cursor cursor = database.query("select spl, id from Episode");
                int count = cursor.getCount();
                for (int position = 0; position < count; position++) {
                    cursor.moveToPosition(position);
                    int splIndex = cursor.getColumnIndex("spl");
                    String spl = cursor.isNull(splIndex) ? null : cursor.getString(splIndex);
                    File file = spl != null ? new File(spl) : null;
                    int idIndex = cursor.getColumnIndex("id");
                    String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                    // A row is queued only if it has an id and its spl path does not exist on
                    // disk. For example, spl /a/b.mp3 with no such file queues SplCall(id), while
                    // a null spl is skipped.
                    if (id != null && file != null && !file.exists()) {
                        SplCall splCall = new SplCall(this.context, id);
                        this.pendingCalls.add(splCall);
                        // The call is passed both as the request and as its own response listener.
                        this.queue.enqueue(splCall, splCall);
                    }
                }
                cursor.close();
            }
        }

        /**
         * Describes one GraphQL request for the spl of one episode id, and also handles the reply
         * as the listener passed to RequestQueue.
         */
        public static final class SplCall implements ResponseListener, GraphqlQuery {
            public final Context context;
            public final String id;

            @Override
            public void onResponse(int code, String response) {
                // Any status other than 200 is dropped with no retry.
                if (code != 200) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    if (data != null) {
                        JSONObject episode = data.optJSONObject("episode");
                        if (episode != null) {
                            String spl = episode.optString("spl");
                            // optString gives an empty string when the key is missing, so the
                            // isEmpty check stops that case.
                            if (spl != null && !TextUtils.isEmpty(spl)) {
                                SplResolver.resolve(spl, new SplResultHandler(this.context, this.id));
                            }
                        }
                    }
                } catch (Exception unused) {
                    // an unreadable response is ignored
                }
            }

            public SplCall(Context context, String id) {
                this.context = context;
                this.id = id;
            }

            @Override
            public String getBody() throws JSONException {
                return DefaultMethods.buildRequestBody(this);
            }

            @Override
            public String getQuery() {
                return "query spl($id: ID) { episode(id: $id) { spl } }";
            }

            @Override
            public String getUrl() {
                // A radio.graphql.url system property, when set, replaces the built-in endpoint.
                String url = System.getProperty("radio.graphql.url");
                if (url != null) {
                    return url;
                }
                return "https://api.streaming.example/graphql";
            }

            @Override
            public JSONObject getVariables() throws JSONException {
                // Supplies the $id argument of getQuery(); id "e1" gives {"id":"e1"}.
                return new JSONObject().put("id", this.id);
            }

            @Override
            public int getRequestType() {
                return 2;
            }

            @Override
            public String toString() {
                return "SplCall(id='" + this.id + "')";
            }
        }
    }
}
