/*
 * Opens the database through a RoomOpenHelper whose delegate creates one Request table
 * (autoincrement id, header and action text) plus Room's master table, and registers Request with
 * the invalidation tracker. createOpenHelper hands that delegate to the configured SQLite
 * open-helper factory under the configured name. onOpen keeps the opened database before
 * invalidation tracking starts on it. clearAllTables empties Request inside a transaction.
 */
package cz.obrirel.stats.wastatsclient.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import root.parse.StatsDao;

/**
 * The Request table, written the way room-compiler writes a database implementation.
 */
public final class WADatabase_Impl extends WADatabase {
    public volatile StatsDao statsDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `header` TEXT NOT NULL, `action` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same hash string given to RoomOpenHelper below, which Room compares
                // against when it opens an existing file.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c6f2a9e0d4b1873e5a0f7c2d9b6e1a43')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Request`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Reports any existing schema as valid without inspecting its columns.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c6f2a9e0d4b1873e5a0f7c2d9b6e1a43", "c6f2a9e0d4b1873e5a0f7c2d9b6e1a43");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "Request");
    }

    @Override
    public void clearAllTables() {
        // Runs before the writable database is fetched, so a main-thread call fails before any
        // work is done.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // If setTransactionSuccessful is never reached, endTransaction in the finally block
            // rolls the delete back.
            _db.execSQL("DELETE FROM `Request`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }
}
