/*
 * Opens the Room database named SznStatsWADatabase, allowing main-thread queries, and fetches its
 * StatsDao once at construction. The DAO comes from the generated WADatabase_Impl: an existing one
 * is reused, and otherwise one is created under the database object's lock. A second null check
 * inside the lock makes concurrent callers end up with the same instance.
 */
package root.stats2;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import cz.obrirel.stats.wastatsclient.db.WADatabase;
import cz.obrirel.stats.wastatsclient.db.WADatabase_Impl;

import kotlin.jvm.internal.Intrinsics;
import root.parse.StatsDao;
import root.parse.StatsDao_Impl;

public final class StatsStorage {
  public final StatsDao statsDao;
  public final WADatabase database;

  public StatsStorage(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    RoomDatabase.Builder<WADatabase> builder = Room.databaseBuilder(context, WADatabase.class, "SznStatsWADatabase");
    // Allows queries on the main thread.
    builder.allowMainThreadQueries();
    RoomDatabase roomDatabase = builder.build();
    Intrinsics.checkNotNullExpressionValue(roomDatabase, "Room.databaseBuilder(con\u2026dQueries()\n      .build()");
    this.database = (WADatabase) roomDatabase;
    // The cast relies on Room returning its generated implementation class for WADatabase.
    WADatabase_Impl databaseImpl = (WADatabase_Impl) this.database;
    StatsDao dao;
    if (databaseImpl.statsDao != null) {
      dao = databaseImpl.statsDao;
    } else {
      synchronized (databaseImpl) {
        if (databaseImpl.statsDao == null) {
          databaseImpl.statsDao = new StatsDao_Impl(databaseImpl);
        }
        dao = databaseImpl.statsDao;
      }
    }
    this.statsDao = dao;
  }
}
