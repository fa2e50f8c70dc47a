package com.zalvotra.custom.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.zalvotra.custom.entities.Consent;

import java.util.List;

/**
 * Access to Consent rows. insert returns the SQLite row id of the new row.
 */
@Dao
public interface ConsentDao {

    //Query to select all consent entries
    @Query("SELECT * FROM Consent")
    List<Consent> getAll(); //here, we just return List of type consent.

    //Query to save new consent
    @Insert
    long insert(Consent consent);

    //Query to update existing consent
    @Update
    void update(Consent consent);

}
