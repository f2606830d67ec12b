package root.database;

import android.database.SQLException;

import java.io.IOException;

/**
 * Thrown when an error occurs executing a database operation.
 */
public final class DatabaseException extends IOException {

  /**
   * Wraps the SQL failure so callers handle it as an IOException.
   */
  public DatabaseException(SQLException cause) {
    super(cause);
  }

}
