/*
 * Gives Room the open helper, change tracker, table wipe and DAO objects for a database of four
 * tables: Settings, ServerDetails, Log and Consent. createOpenHelper wraps a delegate in
 * RoomOpenHelper. The delegate builds the tables on a new file and writes the identity row, and on
 * each open Room compares each table's real shape with the expected shape built here. The four
 * table names recur in the CREATE statements, the expected shapes, the tracker and clearAllTables,
 * so a schema change must touch all of them and the entity classes together. Each DAO is created
 * on first request and then reused.
 */
package com.zalvotra.custom.config;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zalvotra.custom.dao.ConsentDao;
import com.zalvotra.custom.dao.ConsentDao_Impl;
import com.zalvotra.custom.dao.LogDao;
import com.zalvotra.custom.dao.LogDao_Impl;
import com.zalvotra.custom.dao.ServerDetailsDao;
import com.zalvotra.custom.dao.ServerDetailsDao_Impl;
import com.zalvotra.custom.dao.SettingsDao;
import com.zalvotra.custom.dao.SettingsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Written by hand in the form of Room's generated code, since the annotation processor is not run.
 * Room.databaseBuilder finds this class by name. The schema is version 2: the Consent table is
 * created exactly as DB.MIGRATION_1_2 creates it, and every table is validated on open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is filled lazily by its getter below; volatile lets the unlocked first read see
  // an instance that another thread published under the lock.
  private volatile SettingsDao _settingsDao;

  private volatile ServerDetailsDao _serverDetailsDao;

  private volatile LogDao _logDao;

  private volatile ConsentDao _consentDao;

  // Room calls this while it builds the database. RoomOpenHelper compares the version 2 given to
  // the delegate with the file's user version to choose between creating, migrating or just
  // opening.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Types and NOT NULL flags here must match the maps in onValidateSchema exactly, or a
        // newly created file fails validation on its first open. Primitive entity fields are NOT
        // NULL INTEGER columns and String fields are nullable TEXT columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeout` INTEGER NOT NULL, `refreshRate` INTEGER NOT NULL, `refreshRateTimeUnit` TEXT, `delay` INTEGER NOT NULL, `retries` INTEGER NOT NULL, `areNotificationsEnabled` INTEGER NOT NULL, `notificationType` TEXT, `showErrorMsgInNotifications` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ServerDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `serverDisplayName` TEXT, `ipOrUrl` TEXT, `creationDate` TEXT, `lastConnectionStatus` TEXT, `previousConnectionStatus` TEXT, `httpMethod` TEXT, `httpProtocol` TEXT, `acceptedHttpCodes` TEXT, `serverPort` INTEGER NOT NULL, `pingTTL` INTEGER NOT NULL, `pingPacketSize` INTEGER NOT NULL, `lastUpdate` TEXT, `lastConnectionStatusMessage` TEXT, `lastMonitoringId` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverDetailsId` INTEGER NOT NULL, `date` TEXT, `errorMessage` TEXT, `elapsedTime` INTEGER NOT NULL, `connectionStatus` TEXT)");
        // Consent's key is a plain NOT NULL INTEGER with no AUTOINCREMENT, which matches its
        // entity because that entity does not auto-generate ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Consent` (`id` INTEGER NOT NULL, `isCountryInEU` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash text is the same as the first hash passed to RoomOpenHelper below. Room
        // compares the stored value with that argument on later opens, so the two must change
        // together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5a258004b4d5622374d0cde02d78811c')");
      }

      // Room uses this for a destructive migration: it drops the four tables, tells the callbacks,
      // and then rebuilds the tables through createAllTables.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Settings`");
        db.execSQL("DROP TABLE IF EXISTS `ServerDetails`");
        db.execSQL("DROP TABLE IF EXISTS `Log`");
        db.execSQL("DROP TABLE IF EXISTS `Consent`");
        // mCallbacks is read once into a local variable, so the loop uses one list even if the
        // field is replaced; null means no callbacks were registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file and passes the fresh database to each registered
      // callback.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set and the tracker is started before any user callback runs, so a callback
        // that queries in onOpen finds a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // RoomOpenHelper runs this before migrations. None of the four tables is an FTS table, so
      // onPostMigrate below has no triggers to restore.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks Settings, ServerDetails, Log and then Consent, and returns at the first mismatch,
      // so a failure message names only one table. The expected and found TableInfo objects are
      // compared as a whole: columns, key positions, foreign keys and indices.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The map's initial size equals the column count: 9 here, then 16, 6 and 2 for the tables
        // after it.
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(9);
        // The Column arguments are name, SQL type, not-null flag, primary key position (1 for the
        // single key column, 0 for the others), default value and origin. For example, timeout is
        // INTEGER, not null, position 0, which matches `timeout` INTEGER NOT NULL in
        // createAllTables.
        _columnsSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("timeout", new TableInfo.Column("timeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("refreshRate", new TableInfo.Column("refreshRate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("refreshRateTimeUnit", new TableInfo.Column("refreshRateTimeUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("delay", new TableInfo.Column("delay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("retries", new TableInfo.Column("retries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("areNotificationsEnabled", new TableInfo.Column("areNotificationsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("notificationType", new TableInfo.Column("notificationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("showErrorMsgInNotifications", new TableInfo.Column("showErrorMsgInNotifications", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("Settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        // Reads the table's actual shape from the open file. A missing table reads as a table with
        // no columns and does not match.
        final TableInfo _existingSettings = TableInfo.read(db, "Settings");
        if (!_infoSettings.equals(_existingSettings)) {
          // RoomOpenHelper turns a false result into an exception that carries this text, so the
          // file is not opened while a table differs.
          return new RoomOpenHelper.ValidationResult(false, "Settings(com.zalvotra.custom.entities.Settings).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }

        // Of the 16 columns, only id, serverPort, pingTTL and pingPacketSize are NOT NULL; every
        // TEXT column allows null.
        final HashMap<String, TableInfo.Column> _columnsServerDetails = new HashMap<String, TableInfo.Column>(16);
        _columnsServerDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("serverDisplayName", new TableInfo.Column("serverDisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("ipOrUrl", new TableInfo.Column("ipOrUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("creationDate", new TableInfo.Column("creationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("lastConnectionStatus", new TableInfo.Column("lastConnectionStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("previousConnectionStatus", new TableInfo.Column("previousConnectionStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("httpMethod", new TableInfo.Column("httpMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("httpProtocol", new TableInfo.Column("httpProtocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("acceptedHttpCodes", new TableInfo.Column("acceptedHttpCodes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("serverPort", new TableInfo.Column("serverPort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("pingTTL", new TableInfo.Column("pingTTL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("pingPacketSize", new TableInfo.Column("pingPacketSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("lastUpdate", new TableInfo.Column("lastUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("lastConnectionStatusMessage", new TableInfo.Column("lastConnectionStatusMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerDetails.put("lastMonitoringId", new TableInfo.Column("lastMonitoringId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServerDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServerDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServerDetails = new TableInfo("ServerDetails", _columnsServerDetails, _foreignKeysServerDetails, _indicesServerDetails);
        final TableInfo _existingServerDetails = TableInfo.read(db, "ServerDetails");
        if (!_infoServerDetails.equals(_existingServerDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "ServerDetails(com.zalvotra.custom.entities.ServerDetails).\n"
                  + " Expected:\n" + _infoServerDetails + "\n"
                  + " Found:\n" + _existingServerDetails);
        }

        final HashMap<String, TableInfo.Column> _columnsLog = new HashMap<String, TableInfo.Column>(6);
        _columnsLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign key is declared, so only the code that writes Log rows links serverDetailsId
        // to ServerDetails.id. The foreign key set below must stay empty to match the created
        // table.
        _columnsLog.put("serverDetailsId", new TableInfo.Column("serverDetailsId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog.put("elapsedTime", new TableInfo.Column("elapsedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog.put("connectionStatus", new TableInfo.Column("connectionStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLog = new TableInfo("Log", _columnsLog, _foreignKeysLog, _indicesLog);
        final TableInfo _existingLog = TableInfo.read(db, "Log");
        if (!_infoLog.equals(_existingLog)) {
          return new RoomOpenHelper.ValidationResult(false, "Log(com.zalvotra.custom.entities.Log).\n"
                  + " Expected:\n" + _infoLog + "\n"
                  + " Found:\n" + _existingLog);
        }

        final HashMap<String, TableInfo.Column> _columnsConsent = new HashMap<String, TableInfo.Column>(2);
        _columnsConsent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("isCountryInEU", new TableInfo.Column("isCountryInEU", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConsent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConsent = new TableInfo("Consent", _columnsConsent, _foreignKeysConsent, _indicesConsent);
        final TableInfo _existingConsent = TableInfo.read(db, "Consent");
        if (!_infoConsent.equals(_existingConsent)) {
          return new RoomOpenHelper.ValidationResult(false, "Consent(com.zalvotra.custom.entities.Consent).\n"
                  + " Expected:\n" + _infoConsent + "\n"
                  + " Found:\n" + _existingConsent);
        }
        // All four tables matched, so Room continues opening the database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5a258004b4d5622374d0cde02d78811c", "19733634fcd2836c697470f53d31c540");
    // The factory from the configuration builds the real helper for the file config.name, with the
    // RoomOpenHelper above as its callback, so create, upgrade and open events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. The tracker watches the
    // four tables by name, and these names must match the CREATE TABLE names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Settings","ServerDetails","Log","Consent");
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, because the deletes and VACUUM block while they run.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All four deletes share one transaction, so the tables are emptied together or not at all.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Settings`");
      _db.execSQL("DELETE FROM `ServerDetails`");
      _db.execSQL("DELETE FROM `Log`");
      _db.execSQL("DELETE FROM `Consent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint and VACUUM come after endTransaction because SQLite cannot VACUUM
      // inside a transaction. The inTransaction check skips VACUUM while a caller's own
      // transaction is still open around this call.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SettingsDao settingsDao() {
    // Unlocked fast path. The null check is repeated inside the lock, so two threads racing here
    // still create only one SettingsDao_Impl.
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDao_Impl(this);
        }
        return _settingsDao;
      }
    }
  }

  @Override
  public ServerDetailsDao serverDetailsDao() {
    // Same double-checked creation as settingsDao, for ServerDetailsDao_Impl.
    if (_serverDetailsDao != null) {
      return _serverDetailsDao;
    } else {
      synchronized(this) {
        if(_serverDetailsDao == null) {
          _serverDetailsDao = new ServerDetailsDao_Impl(this);
        }
        return _serverDetailsDao;
      }
    }
  }

  @Override
  public LogDao logDao() {
    // Same double-checked creation as settingsDao, for LogDao_Impl.
    if (_logDao != null) {
      return _logDao;
    } else {
      synchronized(this) {
        if(_logDao == null) {
          _logDao = new LogDao_Impl(this);
        }
        return _logDao;
      }
    }
  }

  @Override
  public ConsentDao consentDao() {
    // Same double-checked creation as settingsDao, for ConsentDao_Impl.
    if (_consentDao != null) {
      return _consentDao;
    } else {
      synchronized(this) {
        if(_consentDao == null) {
          _consentDao = new ConsentDao_Impl(this);
        }
        return _consentDao;
      }
    }
  }
}
