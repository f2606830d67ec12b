package root.p1;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Hands out a shared handle while it is free and a newly created one while it is in use.
 */
public abstract class LazyDatabaseHandle {
    public final RoomDatabase database;
    public final AtomicBoolean inUse = new AtomicBoolean(false);
    public volatile SupportSQLiteStatement handle;

    public LazyDatabaseHandle(RoomDatabase roomDatabase) {
        database = roomDatabase;
    }

    public SupportSQLiteStatement getHandle() {
        database.assertNotMainThread();
        // Only one caller at a time wins this flag and gets the shared handle; concurrent callers
        // each get a new one-time handle instead.
        if (inUse.compareAndSet(false, true)) {
            // use reusable handle
            if (handle == null) {
                handle = createHandle();
            }
            return handle;

        } else {
            // shared handle is in use, create a one-time handle
            return createHandle();
        }
    }

    public void releaseHandle(SupportSQLiteStatement handle) {
        // Only the shared handle clears the flag, so releasing a one-time handle never frees the
        // shared one.
        if (handle == this.handle) {
            inUse.set(false);
        }
    }

    public final SupportSQLiteStatement createHandle() {
        String query = createQuery();
        database.assertNotMainThread();
        database.assertNotSuspendingTransaction();
        // The string from createQuery is what gets compiled into the statement.
        return database.getOpenHelper().getWritableDatabase().compileStatement(query);

    }

    public abstract String createQuery();
}
