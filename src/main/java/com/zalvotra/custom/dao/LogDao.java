package com.zalvotra.custom.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zalvotra.custom.entities.Log;

import java.util.List;

/**
 * Access to log rows. Per-server results are newest first by uid. Date results are oldest first,
 * and only exact matches on the stored date string are returned. Both delete queries return the
 * number of rows removed.
 */
@Dao
public interface LogDao {

    //Query to select all logs
    @Query("SELECT * FROM log")
    List<Log> getAll();

    //Query to select all logs by server details id.
    @Query("SELECT * FROM log WHERE server_details_id=:serverDetailsId ORDER BY uid DESC")
    List<Log> getByServerDetailsId(int serverDetailsId);

    //Query to select all logs by date string.
    @Query("SELECT * FROM log WHERE date=:dateStr ORDER BY uid ASC")
    List<Log> getByDateString(String dateStr);

    //Query to save new log
    @Insert()
    long insert(Log log);

    // Query to delete all logs.
    @Query("DELETE FROM log")
    public int deleteAll();

    // Query to delete all logs of the given server details id.
    @Query("DELETE FROM log WHERE server_details_id=:serverDetailsId")
    public int deleteLogsForSpecifiedServerDetailsId(long serverDetailsId);

}
