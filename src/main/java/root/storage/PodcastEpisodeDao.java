package root.storage;

import android.database.Cursor;

import cz.obrirel.radio.db.RadioDatabase;

import java.util.ArrayList;
import java.util.List;

import root.parse.ContentItem;
import root.p1.i;
import root.p1.n;
import root.p1.p;
import root.p1.r;
import root.q.m;
import root.t1.f;
import root.util.ResourceTint;

/**
 * Implements RadioDao over the Podcast and Episode tables. Each statement object is built once per
 * instance and reused on every call.
 */
public final class PodcastEpisodeDao implements RadioDatabase.RadioDao {
    public final n database;
    public final i<RadioDatabase.Podcast> podcastInsertionAdapter;
    public final i<RadioDatabase.Episode> episodeInsertionAdapter;
    public final r podcastRemoveStatement;
    public final r episodeRemoveStatement;
    public final r episodeUpdateStatement;

    public class PodcastInsertionAdapter extends i<RadioDatabase.Podcast> {
        public PodcastInsertionAdapter(n database) {
            super(database);
        }

        /**
         * Binds one Podcast to the two placeholders of c(): index 1 is id and index 2 is name, so
         * the order must follow the SQL column list. Null fields are bound as SQL NULL rather than
         * skipped.
         */
        @Override // root.p1.i
        public void e(f statement, RadioDatabase.Podcast podcast) {
            RadioDatabase.Podcast podcast2 = podcast;
            String str = podcast2.id;
            if (str == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str);
            }
            String str2 = podcast2.name;
            if (str2 == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str2);
            }
        }

        @Override // root.p1.i
        public String c() {
            // With OR REPLACE, a row that conflicts with an existing key replaces the stored row
            // instead of failing the insert.
            return "INSERT OR REPLACE INTO `Podcast` (`id`,`name`) VALUES (?,?)";
        }
    }

    public class EpisodeInsertionAdapter extends i<RadioDatabase.Episode> {
        public EpisodeInsertionAdapter(n database) {
            super(database);
        }

        /**
         * Placeholder indices 1 to 9 follow the column order in c(). The five text fields may be
         * bound as NULL, while dotId, duration, state and ts are always bound as numbers.
         */
        @Override // root.p1.i
        public void e(f statement, RadioDatabase.Episode episode) {
            RadioDatabase.Episode episode2 = episode;
            String str = episode2.id;
            if (str == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str);
            }
            String str2 = episode2.name;
            if (str2 == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str2);
            }
            String str3 = episode2.spl;
            if (str3 == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, str3);
            }
            String str4 = episode2.originTagId;
            if (str4 == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, str4);
            }
            String str5 = episode2.originTagName;
            if (str5 == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, str5);
            }
            statement.bindLong(6, episode2.dotId);
            statement.bindLong(7, episode2.duration);
            statement.bindLong(8, episode2.state);
            statement.bindLong(9, episode2.ts);
        }

        @Override // root.p1.i
        public String c() {
            // Episode.id is the primary key, so inserting an existing id replaces the whole row,
            // including state and ts.
            return "INSERT OR REPLACE INTO `Episode` (`id`,`name`,`spl`,`originTagId`,`originTagName`,`dotId`,`duration`,`state`,`ts`) VALUES (?,?,?,?,?,?,?,?,?)";
        }
    }

    public class PodcastRemoveStatement extends r {
        public PodcastRemoveStatement(n database) {
            super(database);
        }

        @Override // root.p1.r
        public String c() {
            return "delete from Podcast where id = ?";
        }
    }

    public class EpisodeRemoveStatement extends r {
        public EpisodeRemoveStatement(n database) {
            super(database);
        }

        @Override // root.p1.r
        public String c() {
            return "delete from Episode where id = ?";
        }
    }

    public class EpisodeUpdateStatement extends r {
        public EpisodeUpdateStatement(n database) {
            super(database);
        }

        @Override // root.p1.r
        public String c() {
            // The first placeholder is the new state and the second is the id, so callers must
            // bind them in that order.
            return "update episode set state = ? where id = ?";
        }
    }

    /**
     * Every statement and adapter shares the one database passed in here.
     */
    public PodcastEpisodeDao(n database) {
        this.database = database;
        this.podcastInsertionAdapter = new PodcastInsertionAdapter(database);
        this.episodeInsertionAdapter = new EpisodeInsertionAdapter(database);
        this.podcastRemoveStatement = new PodcastRemoveStatement(database);
        this.episodeRemoveStatement = new EpisodeRemoveStatement(database);
        this.episodeUpdateStatement = new EpisodeUpdateStatement(database);
    }

    /**
     * Returns the number of podcast rows removed. A null id is bound as NULL, and id = NULL
     * matches no row, so the result is then 0. Only the Podcast table is touched.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public int deletePodcast(String str) {
        this.database.b();
        f acquire = podcastRemoveStatement.a();
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // The statement is bound before c(). p() is reached only when the delete returns without
        // throwing, and f() runs either way.
        this.database.c();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.database.p();
            return executeUpdateDelete;
        } finally {
            this.database.f();
            // This step sits in finally after f(), so it also runs when the delete throws.
            r sharedStatement = this.podcastRemoveStatement;
            if (acquire == sharedStatement.c) {
                sharedStatement.a.set(false);
            }
        }
    }

    /**
     * p() is reached only if ResourceTint.deletePlayedEpisodes returns normally. If it throws, p()
     * is skipped and f() still runs.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public void deletePlayedEpisodes(ContentItem.Episode episode) {
        this.database.c();
        try {
            ResourceTint.deletePlayedEpisodes(this, episode);
            this.database.p();
        } finally {
            this.database.f();
        }
    }

    /**
     * Returns every episode whose originTagId equals the argument, with no ORDER BY. A null
     * argument matches nothing, so the result is an empty list, never null.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public List<RadioDatabase.Episode> getEpisodes(String str) {
        p query = p.g("select * from Episode where originTagId = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.database.b();
        Cursor cursor = m.i.b0(this.database, query, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so select * keeps
            // working if the table's column order changes.
            int idIndex = m.i.A(cursor, "id");
            int nameIndex = m.i.A(cursor, "name");
            int splIndex = m.i.A(cursor, "spl");
            int originTagIdIndex = m.i.A(cursor, "originTagId");
            int originTagNameIndex = m.i.A(cursor, "originTagName");
            int dotIdIndex = m.i.A(cursor, "dotId");
            int durationIndex = m.i.A(cursor, "duration");
            int stateIndex = m.i.A(cursor, "state");
            int tsIndex = m.i.A(cursor, "ts");
            // getCount() only sizes the list; the rows are still read one by one.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Text columns map NULL to null. dotId and state are read as int and duration and
                // ts as long, in the constructor's argument order.
                arrayList.add(new RadioDatabase.Episode(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(splIndex) ? null : cursor.getString(splIndex), cursor.isNull(originTagIdIndex) ? null : cursor.getString(originTagIdIndex), cursor.isNull(originTagNameIndex) ? null : cursor.getString(originTagNameIndex), cursor.getInt(dotIdIndex), cursor.getLong(durationIndex), cursor.getInt(stateIndex), cursor.getLong(tsIndex)));
            }
            return arrayList;
        } finally {
            // The cursor and query are released even when building an Episode throws.
            cursor.close();
            query.i();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public void insertEpisode(RadioDatabase.Episode episode) {
        this.database.b();
        this.database.c();
        try {
            this.episodeInsertionAdapter.f(episode);
            this.database.p();
        } finally {
            this.database.f();
        }
    }

    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public void insertPodcast(RadioDatabase.Podcast podcast) {
        this.database.b();
        this.database.c();
        try {
            this.podcastInsertionAdapter.f(podcast);
            this.database.p();
        } finally {
            this.database.f();
        }
    }

    /**
     * Returns every podcast; an empty table gives an empty list.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public List<RadioDatabase.Podcast> getPodcasts() {
        p query = p.g("select * from Podcast", 0);
        this.database.b();
        Cursor cursor = m.i.b0(this.database, query, false, null);
        try {
            int idIndex = m.i.A(cursor, "id");
            int nameIndex = m.i.A(cursor, "name");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new RadioDatabase.Podcast(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.i();
        }
    }

    /**
     * Returns the episode with this id, or null when no row matches or the argument is null.
     * SQLite table names ignore case, so episode here is the Episode table.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public RadioDatabase.Episode getEpisode(String str) {
        p query = p.g("select * from episode where id = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.database.b();
        RadioDatabase.Episode episode = null;
        Cursor cursor = m.i.b0(this.database, query, false, null);
        try {
            int idIndex = m.i.A(cursor, "id");
            int nameIndex = m.i.A(cursor, "name");
            int splIndex = m.i.A(cursor, "spl");
            int originTagIdIndex = m.i.A(cursor, "originTagId");
            int originTagNameIndex = m.i.A(cursor, "originTagName");
            int dotIdIndex = m.i.A(cursor, "dotId");
            int durationIndex = m.i.A(cursor, "duration");
            int stateIndex = m.i.A(cursor, "state");
            int tsIndex = m.i.A(cursor, "ts");
            // Only the first row is read; id is the primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                episode = new RadioDatabase.Episode(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(splIndex) ? null : cursor.getString(splIndex), cursor.isNull(originTagIdIndex) ? null : cursor.getString(originTagIdIndex), cursor.isNull(originTagNameIndex) ? null : cursor.getString(originTagNameIndex), cursor.getInt(dotIdIndex), cursor.getLong(durationIndex), cursor.getInt(stateIndex), cursor.getLong(tsIndex));
            }
            return episode;
        } finally {
            cursor.close();
            query.i();
        }
    }

    /**
     * Sets state for the episode with this id. Returns the number of rows changed: 1 when the id
     * exists, otherwise 0.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public int updateEpisodeState(int state, String str) {
        this.database.b();
        f acquire = episodeUpdateStatement.a();
        acquire.bindLong(1, state);
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        this.database.c();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.database.p();
            return executeUpdateDelete;
        } finally {
            this.database.f();
            r sharedStatement = this.episodeUpdateStatement;
            if (acquire == sharedStatement.c) {
                sharedStatement.a.set(false);
            }
        }
    }

    /**
     * Returns the number of episode rows removed, which is 0 when the id is unknown or null.
     */
    @Override // cz.obrirel.radio.db.RadioDatabase.RadioDao
    public int deleteEpisode(String str) {
        this.database.b();
        f acquire = episodeRemoveStatement.a();
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.c();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.database.p();
            return executeUpdateDelete;
        } finally {
            this.database.f();
            r sharedStatement = this.episodeRemoveStatement;
            if (acquire == sharedStatement.c) {
                sharedStatement.a.set(false);
            }
        }
    }
}
