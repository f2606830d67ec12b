package root.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Provides {@link SQLiteDatabase} instances.
 */
public interface DatabaseProvider {

  /**
   * Returns a readable database.
   *
   * @return a SQLiteDatabase instance.
   */
  SQLiteDatabase getReadableDatabase();

  /**
   * Returns a writable database.
   *
   * @return a SQLiteDatabase instance.
   */
  SQLiteDatabase getWritableDatabase();

}
