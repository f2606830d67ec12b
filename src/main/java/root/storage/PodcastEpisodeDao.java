/*
 * Implements RadioDao over the Episode and Podcast tables with Room's generated-style statements.
 * Inserts go through insertion adapters using INSERT OR REPLACE, so an existing id is overwritten.
 * Deletes and the state update go through shared statements that are acquired, bound, run inside a
 * transaction and then released. Reads acquire a pooled RoomSQLiteQuery, copy each cursor row into
 * a new entity with SQL NULL text read as null, and close the cursor and release the query in
 * finally. insertEpisodeForDownload runs DefaultMethods.insertEpisodeForDownload, given this DAO,
 * inside one transaction.
 */
package root.storage;

import android.database.Cursor;

import cz.obrirel.radio.db.RadioDatabase;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import root.parse.ContentItem;
import root.util.DefaultMethods;

public final class PodcastEpisodeDao implements RadioDatabase.RadioDao {
    /**
     * Every adapter and statement below is built on this database, and all transactions here begin
     * and end on it.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<RadioDatabase.Podcast> podcastInsertionAdapter;
    public final EntityInsertionAdapter<RadioDatabase.Episode> episodeInsertionAdapter;
    /**
     * Each SharedSQLiteStatement reuses one compiled statement. acquire() hands it out and
     * release() must follow, which is why every caller releases it in finally.
     */
    public final SharedSQLiteStatement podcastRemoveStatement;
    public final SharedSQLiteStatement episodeRemoveStatement;
    public final SharedSQLiteStatement episodeUpdateStatement;

    /**
     * Writes a Podcast row. Because of OR REPLACE, inserting an id that already exists overwrites
     * its name instead of failing.
     */
    public class PodcastInsertionAdapter extends EntityInsertionAdapter<RadioDatabase.Podcast> {
        public PodcastInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        /**
         * Binds one Podcast to the two placeholders of createQuery(): index 1 is id and index 2 is name, so
         * the order must follow the SQL column list. Null fields are bound as SQL NULL rather than
         * skipped.
         */
        @Override // androidx.room.EntityInsertionAdapter
        public void bind(SupportSQLiteStatement statement, RadioDatabase.Podcast podcast) {
            String id = podcast.id;
            if (id == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, id);
            }
            String name = podcast.name;
            if (name == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, name);
            }
        }

        @Override // androidx.room.EntityInsertionAdapter
        public String createQuery() {
            return "INSERT OR REPLACE INTO `Podcast` (`id`,`name`) VALUES (?,?)";
        }
    }

    /**
     * Writes a full Episode row. Inserting an id that already exists replaces every column,
     * including state and ts.
     */
    public class EpisodeInsertionAdapter extends EntityInsertionAdapter<RadioDatabase.Episode> {
        public EpisodeInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        /**
         * Placeholder indices 1 to 9 follow the column order in createQuery(). The five text fields may be
         * bound as NULL, while dotId, duration, state and ts are always bound as numbers.
         */
        @Override // androidx.room.EntityInsertionAdapter
        public void bind(SupportSQLiteStatement statement, RadioDatabase.Episode episode) {
            String id = episode.id;
            if (id == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, id);
            }
            String name = episode.name;
            if (name == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, name);
            }
            String spl = episode.spl;
            if (spl == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, spl);
            }
            String originTagId = episode.originTagId;
            if (originTagId == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, originTagId);
            }
            String originTagName = episode.originTagName;
            if (originTagName == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, originTagName);
            }
            // Numbers are bound with bindLong. The readers below take dotId and state back with
            // getInt, and duration and ts with getLong.
            statement.bindLong(6, episode.dotId);
            statement.bindLong(7, episode.duration);
            statement.bindLong(8, episode.state);
            statement.bindLong(9, episode.ts);
        }

        @Override // androidx.room.EntityInsertionAdapter
        public String createQuery() {
            return "INSERT OR REPLACE INTO `Episode` (`id`,`name`,`spl`,`originTagId`,`originTagName`,`dotId`,`duration`,`state`,`ts`) VALUES (?,?,?,?,?,?,?,?,?)";
        }
    }

    public class PodcastRemoveStatement extends SharedSQLiteStatement {
        public PodcastRemoveStatement(RoomDatabase database) {
            super(database);
        }

        @Override // androidx.room.SharedSQLiteStatement
        public String createQuery() {
            // Takes one bound id. A null id matches no row, since id = NULL is never true in SQL.
            return "delete from Podcast where id = ?";
        }
    }

    public class EpisodeRemoveStatement extends SharedSQLiteStatement {
        public EpisodeRemoveStatement(RoomDatabase database) {
            super(database);
        }

        @Override // androidx.room.SharedSQLiteStatement
        public String createQuery() {
            // Same id rule as the Podcast delete: a null id binds NULL and removes nothing.
            return "delete from Episode where id = ?";
        }
    }

    public class EpisodeUpdateStatement extends SharedSQLiteStatement {
        public EpisodeUpdateStatement(RoomDatabase database) {
            super(database);
        }

        @Override // androidx.room.SharedSQLiteStatement
        public String createQuery() {
            // Placeholder 1 is the new state and placeholder 2 is the id, which is the order
            // updateEpisodeState binds them in. SQLite ignores case in table names, so episode
            // names the Episode table.
            return "update episode set state = ? where id = ?";
        }
    }

    /**
     * Each adapter and statement is made once per DAO, so its compiled SQL is reused across calls
     * instead of being prepared each time.
     */
    public PodcastEpisodeDao(RoomDatabase database) {
        this.database = database;
        this.podcastInsertionAdapter = new PodcastInsertionAdapter(database);
        this.episodeInsertionAdapter = new EpisodeInsertionAdapter(database);
        this.podcastRemoveStatement = new PodcastRemoveStatement(database);
        this.episodeRemoveStatement = new EpisodeRemoveStatement(database);
        this.episodeUpdateStatement = new EpisodeUpdateStatement(database);
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public int deletePodcast(String podcastId) {
        // Room throws here if the call happens inside a suspending transaction, before any
        // statement is taken.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = podcastRemoveStatement.acquire();
        if (podcastId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, podcastId);
        }
        // The statement is bound before beginTransaction(). setTransactionSuccessful() is reached
        // only when the delete returns without throwing, and endTransaction() runs either way.
        this.database.beginTransaction();
        try {
            // Returns how many Podcast rows matched the id, which is 0 when none did.
            int count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            // This step sits in finally after endTransaction(), so it also runs when the delete
            // throws.
            this.podcastRemoveStatement.release(statement);
        }
    }

    /**
     * setTransactionSuccessful() is reached only if DefaultMethods.insertEpisodeForDownload returns
     * normally. If it throws, it is skipped and endTransaction() still runs.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public void insertEpisodeForDownload(ContentItem.Episode episode) {
        this.database.beginTransaction();
        try {
            DefaultMethods.insertEpisodeForDownload(this, episode);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public List<RadioDatabase.Episode> getEpisodes(String podcastId) {
        // Takes a pooled query sized for one argument; it goes back to the pool through release()
        // in finally.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from Episode where originTagId = ?", 1);
        if (podcastId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, podcastId);
        }
        this.database.assertNotSuspendingTransaction();
        // The null argument passes no cancellation signal, so the read runs to completion.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indices are resolved by name once, before the loop. getColumnIndexOrThrow
            // fails at once if the select * result lacks a column.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int splIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spl");
            int originTagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originTagId");
            int originTagNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originTagName");
            int dotIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dotId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
            // Capacity comes from the row count. Each row becomes a new Episode whose nine
            // constructor arguments follow the table's column order.
            ArrayList episodes = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                episodes.add(new RadioDatabase.Episode(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(splIndex) ? null : cursor.getString(splIndex), cursor.isNull(originTagIdIndex) ? null : cursor.getString(originTagIdIndex), cursor.isNull(originTagNameIndex) ? null : cursor.getString(originTagNameIndex), cursor.getInt(dotIdIndex), cursor.getLong(durationIndex), cursor.getInt(stateIndex), cursor.getLong(tsIndex)));
            }
            return episodes;
        } finally {
            // The cursor is closed and the query released even when reading a row throws.
            cursor.close();
            query.release();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public void insertEpisode(RadioDatabase.Episode episode) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.episodeInsertionAdapter.insert(episode);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public void insertPodcast(RadioDatabase.Podcast podcast) {
        // Same pattern as insertEpisode: a Podcast with an existing id is overwritten.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.podcastInsertionAdapter.insert(podcast);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public List<RadioDatabase.Podcast> getPodcasts() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from Podcast", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            // Text columns stored as SQL NULL are read back as null rather than as an empty
            // string.
            ArrayList podcasts = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                podcasts.add(new RadioDatabase.Podcast(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex)));
            }
            return podcasts;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public RadioDatabase.Episode getEpisode(String episodeId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from episode where id = ?", 1);
        if (episodeId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, episodeId);
        }
        this.database.assertNotSuspendingTransaction();
        RadioDatabase.Episode episode = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int splIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spl");
            int originTagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originTagId");
            int originTagNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originTagName");
            int dotIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dotId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
            // Only the first row is read. moveToFirst returns false on an empty result, which
            // leaves episode null.
            if (cursor.moveToFirst()) {
                episode = new RadioDatabase.Episode(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(splIndex) ? null : cursor.getString(splIndex), cursor.isNull(originTagIdIndex) ? null : cursor.getString(originTagIdIndex), cursor.isNull(originTagNameIndex) ? null : cursor.getString(originTagNameIndex), cursor.getInt(dotIdIndex), cursor.getLong(durationIndex), cursor.getInt(stateIndex), cursor.getLong(tsIndex));
            }
            return episode;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public int updateEpisodeState(int state, String episodeId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = episodeUpdateStatement.acquire();
        statement.bindLong(1, state);
        if (episodeId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, episodeId);
        }
        // As in deletePodcast, binding finishes before the transaction starts, and release comes
        // last in finally so the statement is freed even if the update throws.
        this.database.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            this.episodeUpdateStatement.release(statement);
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public int deleteEpisode(String episodeId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = episodeRemoveStatement.acquire();
        if (episodeId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, episodeId);
        }
        this.database.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            this.episodeRemoveStatement.release(statement);
        }
    }
}
