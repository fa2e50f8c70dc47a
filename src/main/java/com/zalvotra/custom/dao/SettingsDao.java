/*
 * Room data access contract for the settings table: insert a row returning its rowid, update one
 * by primary key, and read every row.
 */
package com.zalvotra.custom.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.zalvotra.custom.entities.Settings;

import java.util.List;

@Dao
public interface SettingsDao {
    @Insert
    long insert(Settings settings);

    @Update
    void updateSettings(Settings settings);

    @Query("SELECT * FROM settings")
    List<Settings> getAll();
}
