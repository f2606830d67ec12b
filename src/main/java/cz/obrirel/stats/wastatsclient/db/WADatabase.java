package cz.obrirel.stats.wastatsclient.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import root.parse.Request;

/**
 * The WA stats queue, database "SznStatsWADatabase".
 */
@Database(entities = {Request.class}, version = 1, exportSchema = false)
public abstract class WADatabase extends RoomDatabase {
}
