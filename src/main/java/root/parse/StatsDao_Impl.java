/*
 * Stores and trims a queue of Request rows (id, header, action) through Room. Writes use three
 * statements compiled once in the constructor, plus one SQL string built per call in deleteByIds,
 * and each write runs in its own transaction. Reads take a pooled RoomSQLiteQuery and give it
 * back, with the cursor, in a finally block. Rows come back lowest id first, and the delete
 * methods remove rows from the low end of the ids.
 */
package root.parse;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The StatsDao queries over the Request table, written the way room-compiler writes them.
 */
public final class StatsDao_Impl implements StatsDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Request> __insertionAdapterOfRequest;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldest;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllBut;

    public StatsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRequest = new EntityInsertionAdapter<Request>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint clash, such as a repeated id, fail this insert with
                // an exception.
                return "INSERT OR ABORT INTO `Request` (`id`,`header`,`action`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Request value) {
                // A null id is bound as SQL NULL; a non-null one is unboxed for bindLong.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                stmt.bindString(2, value.header);
                stmt.bindString(3, value.action);
            }
        };
        this.__preparedStmtOfDeleteOldest = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // On an empty table MIN(id) is NULL, and id = NULL matches no row, so nothing is
                // deleted.
                return "DELETE FROM Request WHERE id = (SELECT MIN(id) FROM Request)";
            }
        };
        this.__preparedStmtOfDeleteAllBut = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps the rows with the highest ids. With ids 1 to 5 and a limit of 2, the
                // subquery gives 5 and 4, so rows 1, 2 and 3 are deleted; a limit of 0 gives an
                // empty subquery, so every row is deleted.
                return "DELETE FROM Request WHERE id NOT IN (SELECT id FROM Request ORDER BY id DESC LIMIT ?)";
            }
        };
    }

    @Override
    public List<Request> loadPendings(int limit) {
        // Ascending id order, so the limit picks the oldest rows.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Request ORDER BY id LIMIT ?", 1);
        _statement.bindLong(1, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount sizes the list once, so adding rows does not regrow it.
            final List<Request> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Request _item = new Request(_cursor.getString(_cursor.getColumnIndexOrThrow("header")),
                        _cursor.getString(_cursor.getColumnIndexOrThrow("action")));
                // The id is set after construction because the constructor takes only header and
                // action.
                _item.id = _cursor.getLong(_cursor.getColumnIndexOrThrow("id"));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // release hands the query back to Room's pool, so _statement must not be used after
            // this.
            _statement.release();
        }
    }

    @Override
    public int count() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Request", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // moveToFirst fails only on an empty cursor, and then the count reads as 0.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(Request request) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // it back and the exception reaches the caller.
            __insertionAdapterOfRequest.insert(request);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByIds(List<Long> ids) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM Request WHERE id IN (");
        // Writes one placeholder per id, bound in list order below; for example, ids [7, 9] give
        // "IN (?,?)" with 7 at index 1 and 9 at index 2.
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (Long _item : ids) {
            _stmt.bindLong(_argIndex++, _item);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteOldest() {
        // A null argument because this statement has no placeholder.
        execute(__preparedStmtOfDeleteOldest, null);
    }

    @Override
    public void deleteAllBut(int keep) {
        // The int is widened to long for bindLong.
        execute(__preparedStmtOfDeleteAllBut, (long) keep);
    }

    private void execute(SharedSQLiteStatement statement, Long arg) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, and the release in finally returns it
        // for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = statement.acquire();
        if (arg != null) {
            _stmt.bindLong(1, arg);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }
}
