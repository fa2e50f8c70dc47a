/*
 * Holds one process-wide Room database, built once by init and reached through
 * getInstance().getAppDatabase().
 */
package com.zalvotra.custom.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DB {
    private DB() { }
    private static AppDatabase db;
    private static DB instance;
    public static void init(Context context) {
        // Later calls do nothing, so the first Context passed wins; getInstance returns null until
        // this has run.
        if(db == null || instance == null) {
            db = Room.databaseBuilder(context, AppDatabase.class, "ZalvoTraDB").addMigrations(MIGRATION_1_2).build();
            instance = new DB();
        }
    }

    public static DB getInstance() {
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return db;
    }

    /**
     * Upgrades version 1 databases by adding the Consent table; its columns must match the Consent
     * entity, since Room checks the schema after migrating.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `Consent` (`id` INTEGER NOT NULL, `isCountryInEU` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

}
