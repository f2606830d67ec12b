/*
 * Opens RadioDatabase through DatabaseUtil and runs DAO calls on the database thread through onDb.
 * The first test round-trips an episode saved for download across the podcast and episode tables.
 * The second writes a version 1 SQLite file by hand, so opening the database migrates it. For the
 * episode whose media file is gone, the migration fetches the spl from a RadioApiServer, resolves
 * the HLS link and starts a download service. Each test assigns database, which close() releases
 * afterwards.
 */
package root.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.exoplayer2.offline.DownloadRequest;

import cz.obrirel.radio.db.RadioDatabase;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import root.parse.ContentItem;
import stubs.HlsHandler;
import stubs.RadioApiServer;

@RunWith(RobolectricTestRunner.class)
public class RadioDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RadioDatabase database;

    @After
    public void close() {
        database.close();
    }

    /** DAO calls run on the database thread, as the app's tasks do. */
    private static <T> T onDb(Callable<T> task) throws Exception {
        // Waits at most ten seconds, and an exception thrown by the task fails the test through
        // get().
        return DatabaseUtil.submit(task).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void insertEpisodeForDownloadStoresThePodcastAndTheEpisodeAndEachDeleteTouchesItsOwnTable() throws Exception {
        database = DatabaseUtil.buildDatabase(context);
        RadioDatabase.RadioDao dao = database.getDao();
        ContentItem.Episode episode = new ContentItem.Episode("e1", "First", "http://127.0.0.1:1/e1.spl", true,
                new ContentItem.Podcast("p1", "Show"), true, 7, 1800L, 1700000000L);

        onDb(() -> { dao.insertEpisodeForDownload(episode); return null; });
        assertEquals(Collections.singletonList(new RadioDatabase.Podcast("p1", "Show")), onDb(dao::getPodcasts));
        // The stored row flattens the podcast into its id and name, with state 1 after the insert.
        RadioDatabase.Episode stored = new RadioDatabase.Episode("e1", "First", "http://127.0.0.1:1/e1.spl",
                "p1", "Show", 7, 1800L, 1, 1700000000L);
        assertEquals(Collections.singletonList(stored), onDb(() -> dao.getEpisodes("p1")));

        // The update returns the number of rows changed: 1 for e1, 0 for an unknown id.
        assertEquals(1, (int) onDb(() -> dao.updateEpisodeState(4, "e1")));
        assertEquals(4, onDb(() -> dao.getEpisode("e1")).state);
        assertEquals(0, (int) onDb(() -> dao.updateEpisodeState(4, "unknown")));
        // Inserting the same episode again replaces the row, so its state is back to 1.
        onDb(() -> { dao.insertEpisodeForDownload(episode); return null; });
        assertEquals(stored, onDb(() -> dao.getEpisode("e1")));

        // With the ids swapped between the two deletes, nothing is removed, since each delete only
        // looks in its own table.
        assertEquals(0, (int) onDb(() -> dao.deleteEpisode("p1")));
        assertEquals(0, (int) onDb(() -> dao.deletePodcast("e1")));
        // Deleting the episode leaves the podcast in place until the podcast is deleted on its
        // own.
        assertEquals(1, (int) onDb(() -> dao.deleteEpisode("e1")));
        assertEquals(Collections.emptyList(), onDb(() -> dao.getEpisodes("p1")));
        assertEquals(1, (int) onDb(() -> dao.deletePodcast("p1")));
        assertEquals(Collections.emptyList(), onDb(dao::getPodcasts));
    }

    /**
     * Episode e1's file is still there; e2's is gone, so the migration asks the GraphQL API for its
     * spl, resolves it and downloads the episode again under its id.
     */
    @Test
    public void versionOneDatabaseUpgradesAndDownloadsAgainWhatIsMissing() throws Exception {
        // e1's media file exists, but e2's path is never created.
        File media = new File(context.getFilesDir(), "e1.media");
        media.createNewFile();
        String gone = new File(context.getFilesDir(), "e2.media").getPath();
        File file = context.getDatabasePath("RadioDatabase");
        file.getParentFile().mkdirs();
        // Version 1 schema: radio_entity_tag holds the podcasts and radio_entity_podcast holds the
        // episodes, whose spl column is the local media path.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE radio_entity_tag (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL)");
        v1.execSQL("CREATE TABLE radio_entity_podcast (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, "
                + "spl TEXT NOT NULL, tagId TEXT, dotId INTEGER NOT NULL, duration INTEGER NOT NULL, epoch INTEGER NOT NULL)");
        v1.execSQL("INSERT INTO radio_entity_tag VALUES (?, ?)", new Object[] {"p1", "Show"});
        v1.execSQL("INSERT INTO radio_entity_tag VALUES (?, ?)", new Object[] {"p2", "No episodes"});
        v1.execSQL("INSERT INTO radio_entity_podcast VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {"e1", "First", media.getPath(), "p1", 7, 1800, 1700000000L});
        v1.execSQL("INSERT INTO radio_entity_podcast VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {"e2", "Second", gone, "p1", 8, 2, 1700000100L});
        // Marked as version 1, so building the database runs the migration.
        v1.setVersion(1);
        v1.close();

        try (RadioApiServer api = new RadioApiServer(new JSONObject(), null)) {
            api.applySettings();
            // Only p1 and e2 are served, and e2's spl points at the server.
            api.data.put("tags", new JSONArray().put(new JSONObject().put("id", "p1").put("name", "Show")));
            api.data.put("episodes", new JSONArray().put(new JSONObject().put("id", "e2").put("name", "Second")
                    .put("spl", api.url("spl/e2.spl")).put("dotId", 8).put("tag", "p1").put("publishTime", 1700000100L)));
            // '../hls/episode.m3u8' resolved against /spl/e2.spl gives /hls/episode.m3u8, the URI
            // the download request is checked for.
            api.spl.put("/spl/e2.spl", Collections.singletonMap("splHlsLink", "../hls/episode.m3u8"));
            api.register("/hls/", new HlsHandler(new short[8000], 8000));

            database = DatabaseUtil.buildDatabase(context);
            RadioDatabase.RadioDao dao = database.getDao();
            assertEquals(Collections.singletonList(new RadioDatabase.Podcast("p1", "Show")), onDb(dao::getPodcasts));
            assertEquals(new RadioDatabase.Episode("e1", "First", media.getPath(), "p1", "Show", 7, 1800L, 4, 1700000000L),
                    onDb(() -> dao.getEpisode("e1")));
            // Both episodes end with state 4, and e2 keeps its old path and its duration of 2 in
            // the database.
            assertEquals(new RadioDatabase.Episode("e2", "Second", gone, "p1", "Show", 8, 2L, 4, 1700000100L),
                    onDb(() -> dao.getEpisode("e2")));

            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // Polls up to 400 rounds, advancing the main looper by 50 ms and sleeping 5 ms each
            // time, until a service start appears, because the migration's fetches finish on other
            // threads.
            for (int i = 0; i < 400 && app.peekNextStartedService() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
            }
            DownloadRequest request = app.getNextStartedService().getParcelableExtra("download_request");
            assertEquals("e2", request.id);
            assertEquals(api.url("hls/episode.m3u8"), request.uri.toString());
            // Only one service was started, so e1 is not downloaded again.
            assertNull(app.getNextStartedService());
        }
    }
}
