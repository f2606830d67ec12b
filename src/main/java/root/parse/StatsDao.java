/*
 * Treats Request rows as a queue ordered by generated id: pending rows are read oldest first, and
 * trims drop the oldest.
 */
package root.parse;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StatsDao {
    @Query("SELECT * FROM Request ORDER BY id LIMIT :limit")
    List<Request> loadPendings(int limit);

    @Query("SELECT COUNT(*) FROM Request")
    int count();

    @Insert
    void insert(Request request);

    @Query("DELETE FROM Request WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);

    /**
     * On an empty table MIN is null, so nothing is deleted.
     */
    @Query("DELETE FROM Request WHERE id = (SELECT MIN(id) FROM Request)")
    void deleteOldest();

    /**
     * A keep of 0 empties the table.
     */
    @Query("DELETE FROM Request WHERE id NOT IN (SELECT id FROM Request ORDER BY id DESC LIMIT :keep)")
    void deleteAllBut(int keep);
}
