/*
 * Room data access contract for the serverDetails table: insert one or many rows, update, delete
 * by id, fetch all, by id or the count, and load servers together with their logs.
 */
package com.zalvotra.custom.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.entities.ServerDetailsWithLogs;

import java.util.List;

@Dao
public interface ServerDetailsDao {

    @Insert
    long insert(ServerDetails serverDetails);

    /**
     * Returns the number of rows deleted, 0 when no row has that id.
     */
    @Query("DELETE FROM serverDetails WHERE id = :id")
    int deleteServer(long id);

    @Update
    void update(ServerDetails serverDetails);

    @Insert
    void insertAll(ServerDetails... serverDetails);

    @Query("SELECT * FROM serverDetails")
    List<ServerDetails> getAll();

    /**
     * Rows are matched by primary key, and a constraint conflict replaces the clashing row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateServerDetails(ServerDetails... serverDetails);

    /**
     * Room returns null when no row has that id.
     */
    @Query("SELECT * FROM serverDetails WHERE id = :id")
    ServerDetails getById(long id);

    @Query("SELECT COUNT(*) FROM serverDetails")
    int getCount();

    /**
     * Runs the server query and the loading of related logs in one transaction, so both reads see
     * the same data.
     */
    @Transaction
    @Query("SELECT * FROM serverDetails")
    List<ServerDetailsWithLogs> getServerDetailsWithLogs();
}
