package root.p1;

import java.util.concurrent.atomic.AtomicBoolean;

import root.t1.SqlStatement;

/**
 * Hands out a shared handle while it is free and a newly created one while it is in use.
 */
public abstract class LazyDatabaseHandle {
    public final Database helper;
    public final AtomicBoolean initializing = new AtomicBoolean(false);
    public volatile SqlStatement handle;

    public LazyDatabaseHandle(Database dbHelper) {
        helper = dbHelper;
    }

    public SqlStatement getHandle() {
        helper.assertNotMainThread();
        // Only one caller at a time wins this flag and gets the shared handle; concurrent callers
        // each get a new one-time handle instead.
        if (initializing.compareAndSet(false, true)) {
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

    public void releaseHandle(SqlStatement handle) {
        // Only the shared handle clears the flag, so releasing a one-time handle never frees the
        // shared one.
        if (handle == this.handle) {
            initializing.set(false);
        }
    }

    public final SqlStatement createHandle() {
        String databaseName = getDatabaseName();
        Database h = helper;
        h.assertNotMainThread();
        h.assertNotSuspendingTransaction();
        // The string from getDatabaseName is what gets compiled into the statement.
        return h.openHelper.getWritableDatabase().compileStatement(databaseName);

    }

    public abstract String getDatabaseName();
}
