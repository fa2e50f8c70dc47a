/*
 * Declares the Room schema at version 2 with four entity tables and one DAO accessor per table;
 * Room generates the concrete class, which DB builds with the 1-to-2 migration.
 */
package com.zalvotra.custom.config;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.zalvotra.custom.dao.ConsentDao;
import com.zalvotra.custom.dao.LogDao;
import com.zalvotra.custom.dao.ServerDetailsDao;
import com.zalvotra.custom.dao.SettingsDao;
import com.zalvotra.custom.entities.Consent;
import com.zalvotra.custom.entities.Log;
import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.entities.Settings;

/**
 * Raising this version needs a matching Migration added in DB.init, or Room fails when it opens an
 * older database.
 */
@Database(entities = {Settings.class, ServerDetails.class, Log.class, Consent.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {
    public abstract SettingsDao settingsDao();
    public abstract ServerDetailsDao serverDetailsDao();
    public abstract LogDao logDao();
    public abstract ConsentDao consentDao();
}
