/*
 * Replaces the app's database file with a version-1 one holding one Settings row and one
 * ServerDetails row. It then reopens the file as a new process would and checks through the
 * modules that both rows survive. The steps must run in order: wait for the worker to sleep, swap
 * the file on another thread, clear the DB and ServiceLocator singletons, then call DB.init and
 * start a new host.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.locator.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** A version-1 database (no Consent table) is migrated by DB.MIGRATION_1_2 when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void version1DatabaseIsMigratedAndKeepsItsRows() throws Exception {
        // Nothing uses the database while the worker sleeps 15 s after its first cycle.
        JsHost.await("worker asleep", () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e ->
                e.getKey().getName().contains("SERVER-STATUS-WORKER") && e.getKey().getState() == Thread.State.TIMED_WAITING
                        && Arrays.toString(e.getValue()).contains("startMonitoringProcess")), 30000);

        File file = RuntimeEnvironment.getApplication().getDatabasePath("ZalvoTraDB");
        Thread replace = new Thread(() -> {
            // The open database is closed before its main, WAL, shared-memory and journal files
            // are deleted, so the next open sees only the version-1 file.
            DB.getInstance().getAppDatabase().close();
            for (String suffix : new String[]{"", "-wal", "-shm", "-journal"}) new File(file + suffix).delete();
            SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Version-1 schema: Settings, ServerDetails and Log tables, with no Consent table.
            v1.execSQL("CREATE TABLE Settings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, timeout INTEGER NOT NULL, refreshRate INTEGER NOT NULL, refreshRateTimeUnit TEXT, delay INTEGER NOT NULL, retries INTEGER NOT NULL, areNotificationsEnabled INTEGER NOT NULL, notificationType TEXT, showErrorMsgInNotifications INTEGER NOT NULL)");
            v1.execSQL("CREATE TABLE ServerDetails (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type TEXT, serverDisplayName TEXT, ipOrUrl TEXT, creationDate TEXT, lastConnectionStatus TEXT, previousConnectionStatus TEXT, httpMethod TEXT, httpProtocol TEXT, acceptedHttpCodes TEXT, serverPort INTEGER NOT NULL, pingTTL INTEGER NOT NULL, pingPacketSize INTEGER NOT NULL, lastUpdate TEXT, lastConnectionStatusMessage TEXT, lastMonitoringId TEXT)");
            v1.execSQL("CREATE TABLE Log (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverDetailsId INTEGER NOT NULL, date TEXT, errorMessage TEXT, elapsedTime INTEGER NOT NULL, connectionStatus TEXT)");
            // timeout 7 and STATUSCHANGE differ from the defaults, so reading them back proves the
            // old row was kept and not replaced by a new default one.
            v1.execSQL("INSERT INTO Settings (timeout, refreshRate, refreshRateTimeUnit, delay, retries, areNotificationsEnabled,"
                    + " notificationType, showErrorMsgInNotifications) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{7, 15, "SECOND", 2000, 2, 1, "STATUSCHANGE", 0});
            v1.execSQL("INSERT INTO ServerDetails (type, serverDisplayName, ipOrUrl, serverPort, pingTTL, pingPacketSize)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{"SCHEDULED_PING", "Old", "127.0.0.1", 0, 64, 56});
            // setVersion stores 1 as the file's schema version, which is what makes Room apply
            // MIGRATION_1_2 on open.
            v1.setVersion(1);
            v1.close();
        });
        replace.start();
        // join waits for the swap to finish before the singletons are reset.
        replace.join();
        // Room migrates only on an instance's first open (RoomOpenHelper drops its configuration in
        // onOpen): open the v1 file as a new process does, with fresh DB and ServiceLocator singletons.
        for (Field f : new Field[]{DB.class.getDeclaredField("db"), DB.class.getDeclaredField("instance"),
                ServiceLocator.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            // Static fields are set to null so DB.init and ServiceLocator start from nothing, as
            // in a new process.
            f.set(null, null);
        }
        DB.init(RuntimeEnvironment.getApplication());
        JsHost js = JsHost.start();

        JSONArray servers = new JSONArray((String) js.call("ServerDetailsManagerModule", "getAll"));
        assertEquals(1, servers.length());
        assertEquals("Old", servers.getJSONObject(0).getString("serverDisplayName"));
        JSONObject settings = new JSONObject((String) js.call("SettingsManagerModule", "getSettings"));
        assertEquals(7, settings.getInt("timeout"));
        assertEquals("STATUSCHANGE", settings.getString("notificationType"));
        // The migrated database holds no Consent row yet, and the module answers false.
        assertEquals(false, js.call("ConsentModule", "isCountryInEU"));
    }
}
