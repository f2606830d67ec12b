/*
 * Implements RadioDatabase on Room's open-helper machinery. It builds the SQLite open helper with
 * a delegate that creates, drops, validates and opens the Podcast and Episode tables. It also sets
 * up the invalidation tracker over those two tables, empties them on request and lazily creates
 * the single DAO. The delegate's onOpen stores the database handle and starts the tracker. The DAO
 * and clearAllTables then work through getOpenHelper.
 */
package cz.obrirel.radio.db;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import root.storage.PodcastEpisodeDao;

public final class RadioDatabase_Impl extends RadioDatabase {

    /**
     * Volatile so the unlocked first check in getDao sees a DAO fully published by another thread.
     */
    public volatile RadioDao dao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper openHelper = new RoomOpenHelper(config,
                new RoomOpenHelper.Delegate(2) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // Column types and nullability must match onValidateSchema and the Podcast
                        // and Episode classes, or opening fails validation.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `Podcast` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `Episode` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `spl` TEXT NOT NULL, `originTagId` TEXT, `originTagName` TEXT, `dotId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // Records the same hash string that is passed to RoomOpenHelper below, for
                        // later opens to compare against.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '992e22325c4749d1fb2579dd587a1229')");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        _db.execSQL("DROP TABLE IF EXISTS `Podcast`");
                        _db.execSQL("DROP TABLE IF EXISTS `Episode`");
                        List<RoomDatabase.Callback> callbacks = RadioDatabase_Impl.this.mCallbacks;
                        if (callbacks != null) {
                            // every registered callback must be non-null
                            for (RoomDatabase.Callback callback : callbacks) {
                                if (callback == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCreate(SupportSQLiteDatabase _db) {
                        List<RoomDatabase.Callback> callbacks = RadioDatabase_Impl.this.mCallbacks;
                        if (callbacks != null) {
                            for (RoomDatabase.Callback callback : callbacks) {
                                if (callback == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase _db) {
                        // The handle is stored and passed to the invalidation tracker before the
                        // callback list is checked.
                        RadioDatabase_Impl.this.mDatabase = _db;
                        RadioDatabase_Impl.this.internalInitInvalidationTracker(_db);
                        List<RoomDatabase.Callback> callbacks = RadioDatabase_Impl.this.mCallbacks;
                        if (callbacks != null) {
                            for (RoomDatabase.Callback callback : callbacks) {
                                if (callback == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase _db) {
                    }

                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase _db) {
                        // Removes Room's FTS sync triggers from the existing file before migration
                        // steps run.
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    @Override
                    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                        // Expected Podcast layout: id is the single primary-key column (position
                        // 1), name is NOT NULL, and there are no foreign keys or indices.
                        // TableInfo.read fetches the actual layout to compare with it.
                        final HashMap<String, TableInfo.Column> _columnsPodcast = new HashMap<String, TableInfo.Column>(2);
                        _columnsPodcast.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                        _columnsPodcast.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcast = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesPodcast = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoPodcast = new TableInfo("Podcast", _columnsPodcast, _foreignKeysPodcast, _indicesPodcast);
                        final TableInfo _existingPodcast = TableInfo.read(_db, "Podcast");
                        // Validation stops at the first table that differs and reports the
                        // expected and found layouts. Episode is checked only after Podcast
                        // passes.
                        if (!_infoPodcast.equals(_existingPodcast)) {
                            return new RoomOpenHelper.ValidationResult(false, "Podcast(cz.obrirel.radio.db.RadioDatabase.Podcast).\n"
                                    + " Expected:\n" + _infoPodcast + "\n"
                                    + " Found:\n" + _existingPodcast);
                        }
                        final HashMap<String, TableInfo.Column> _columnsEpisode = new HashMap<String, TableInfo.Column>(9);
                        _columnsEpisode.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                        _columnsEpisode.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                        _columnsEpisode.put("spl", new TableInfo.Column("spl", "TEXT", true, 0, null, 1));
                        // The two origin tag columns are the only nullable ones here, matching the
                        // CREATE statement above.
                        _columnsEpisode.put("originTagId", new TableInfo.Column("originTagId", "TEXT", false, 0, null, 1));
                        _columnsEpisode.put("originTagName", new TableInfo.Column("originTagName", "TEXT", false, 0, null, 1));
                        _columnsEpisode.put("dotId", new TableInfo.Column("dotId", "INTEGER", true, 0, null, 1));
                        _columnsEpisode.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                        _columnsEpisode.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                        _columnsEpisode.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisode = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesEpisode = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoEpisode = new TableInfo("Episode", _columnsEpisode, _foreignKeysEpisode, _indicesEpisode);
                        final TableInfo _existingEpisode = TableInfo.read(_db, "Episode");
                        if (!_infoEpisode.equals(_existingEpisode)) {
                            return new RoomOpenHelper.ValidationResult(false, "Episode(cz.obrirel.radio.db.RadioDatabase.Episode).\n"
                                    + " Expected:\n" + _infoEpisode + "\n"
                                    + " Found:\n" + _existingEpisode);
                        }
                        // Both tables matched, so the open continues.
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "992e22325c4749d1fb2579dd587a1229", "246c189d4aeb1ff60fc9d805570f1145");
        final Context context = config.context;
        final String name = config.name;
        // A null name is passed through as is, which SupportSQLiteOpenHelper treats as an
        // in-memory database. A null context is rejected.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(name)
                .callback(openHelper)
                .build();
        // The configured factory builds the actual helper, with openHelper as its callback, so the
        // delegate above runs on create, upgrade and open.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps stay empty and only Podcast
        // and Episode are watched for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables;
        _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Podcast",
                "Episode");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below
        // run synchronously.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so the tables are emptied together or not at
            // all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Podcast`");
            _db.execSQL("DELETE FROM `Episode`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint runs and its cursor is closed.
            // VACUUM runs only when no outer transaction is still open, because SQLite refuses
            // VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO needs no type converters, so its entry is an empty list.
        _typeConvertersMap.put(RadioDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public RadioDao getDao() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock. Inside the
        // lock the check repeats, so two racing threads still create only one PodcastEpisodeDao.
        if (dao != null) {
            return dao;
        } else {
            synchronized (this) {
                if(dao == null) {
                    dao = new PodcastEpisodeDao(this);
                }
                return dao;
            }
        }
    }
}
