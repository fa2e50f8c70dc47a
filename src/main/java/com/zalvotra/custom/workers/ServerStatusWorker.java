/*
 * Runs as a long-lived WorkManager job that repeatedly checks every stored server record: WEB
 * records by an HTTP request whose code must be in an accepted list, SIMPLE_SERVER records by a
 * port probe, and SCHEDULED_PING records by the system ping binary. Each round starts one thread
 * per record and then sleeps for the configured refresh interval. The threads retry failures using
 * a configured count and delay, save status on the record, insert a Log row, emit React Native
 * events and update notifications. Two static maps keyed by record id mark background and manual
 * checks in progress. A manual refresh, started statically, makes one attempt per record and makes
 * background threads quit without saving.
 */
package com.zalvotra.custom.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.dao.LogDao;
import com.zalvotra.custom.dao.ServerDetailsDao;
import com.zalvotra.custom.entities.Log;
import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.handlers.NotificationHandler;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.manager.ServerDetailsManager;
import com.zalvotra.custom.manager.SettingsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WorkManager creates instances through the two-argument constructor. All shared state is static,
 * so every worker instance and the static manual entry point see the same maps and React context.
 */
public class ServerStatusWorker extends Worker {

    /**
     * Set by initReactApplicationContext. While it is null, every event emission in this class is
     * skipped, but checks, saving and notifications still happen. volatile makes the value written
     * by one thread visible to the checking threads.
     */
    private static volatile ReactApplicationContext reactApplicationContext;
    /**
     * Holds the state of background checks for each id. No entry means no background check has run
     * for that id in this process, true means a thread is checking it, and false means the last
     * one finished. A round starts a new thread only for an absent or false entry, so a check that
     * outlasts the refresh interval is not duplicated. Many checking threads write this map at
     * once, hence the ConcurrentHashMap.
     */
    private static Map<Long,Boolean> isServerDetailsBeingMonitoredBooleanMap = new ConcurrentHashMap<Long, Boolean>();
    /**
     * Holds the state of manual refreshes for each id. It is set true when a manual check thread
     * begins and false once its log is stored. Background threads poll it between attempts and
     * before saving, and while it holds true for their id they quit without saving.
     */
    private static Map<Long,Boolean> isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap = new ConcurrentHashMap<Long, Boolean>();

    public ServerStatusWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * WorkManager calls this on its background executor. Foreground execution is requested first
     * because executeWork does not return until isStopped becomes true, so success is reported
     * only when the worker is being shut down.
     */
    @Override
    public Result doWork() {
        // The returned future is not awaited. The foreground notification is requested and the
        // monitoring loop begins at once.
        setForegroundAsync(NotificationHandler.getInstance().createForegroundInfo());
        executeWork();
        return Result.success();
    }

    /**
     * Only the first non-null context is kept, and later calls with another context are ignored. A
     * null argument leaves the field null, so a later call can still set it. Until this is called,
     * no events reach JavaScript.
     */
    public static void initReactApplicationContext(ReactApplicationContext context){
        if(reactApplicationContext == null){
            reactApplicationContext = context;
        }
    }


    /**
     * Performs one monitoring round and then returns to executeWork. It loads all records, starts
     * a thread per eligible record of a known type, then blocks for the refresh interval. Records
     * of any other type are skipped. The threads are not awaited: the sleep at the end is the only
     * pacing, and the background map keeps a slow thread from being doubled next round. An
     * exception while loading, iterating or reading settings is caught at the bottom and ends the
     * round without the sleep.
     */
    public void startMonitoringProcess() {
        // Fetched once per round and captured by every thread started in it.
        ServerDetailsDao serverDetailsDao = DB.getInstance().getAppDatabase().serverDetailsDao();
        LogDao logDao = DB.getInstance().getAppDatabase().logDao();
        ServerDetailsManager serverDetailsManager = ServiceLocator.getInstance().getServerDetailsManager();
        SettingsManager settingsManager = ServiceLocator.getInstance().getSettingsManager();
        try {
            // Each thread mutates its own list element before saving it. The copy is refreshed
            // from the database just before the write so that edits made during the check are
            // kept.
            List<ServerDetails> listOfServerDetails =  serverDetailsDao.getAll();
            listOfServerDetails.forEach(  serverDetails -> {
                if(serverDetails.getType().equals("WEB")) {
                 // A thread starts in two cases. In the first, the id has never been checked in
                 // the background and no manual refresh holds it. In the second, the previous
                 // background check has finished (entry false). In the false case the manual flag
                 // is not consulted here, but the retry loop checks it first, exits with no
                 // response, and nothing is saved.
                 if((!isThereManualRefreshInProgress(serverDetails.getId()) && !isServerDetailsBeingMonitoredBooleanMap.containsKey(serverDetails.getId())) || Boolean.FALSE.equals(isServerDetailsBeingMonitoredBooleanMap.get(serverDetails.getId()))) {
                        Thread backgroundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh token is written to the row before checking. When
                                // results are ready the row is read again and saved only if it
                                // still carries this token, so results from a run overtaken by a
                                // newer token are dropped.
                                String lastMonitoringId = UUID.randomUUID().toString();
                                serverDetails.setLastMonitoringId(lastMonitoringId);
                                serverDetailsDao.update(serverDetails);
                                // Tells JavaScript which record is now being checked, before any
                                // network work begins.
                                if (reactApplicationContext != null) {
                                    WritableMap params = Arguments.createMap();
                                    params.putString("serverDetailsIdMonitoringInProgress", String.valueOf(serverDetails.getId()));
                                    sendEvent(reactApplicationContext,"serverDetailsUpdate", params);
                                }
                                // Marked busy inside the thread. The flag returns to false at the
                                // end of run, whatever the outcome.
                                isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),true);
                                // Accepted codes are stored as JSON array text such as [200,301].
                                // A missing or empty value, or text that fails to parse before its
                                // first entry, leaves the list empty, and every response code then
                                // counts as unaccepted. A parse failure midway keeps the codes
                                // read before it.
                                ArrayList<Integer> acceptedHttpCodes = new ArrayList<>();
                                if(serverDetails.getAcceptedHttpCodes() != null && !serverDetails.getAcceptedHttpCodes().isEmpty()) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(serverDetails.getAcceptedHttpCodes());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            acceptedHttpCodes.add(jsonArray.getInt(i));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Settings are read once per thread. delay goes straight to
                                // Thread.sleep, so it is in milliseconds.
                                int retries = settingsManager.getSettings().getRetries();
                                long delay = settingsManager.getSettings().getDelay();
                                long elapsedTime = 0;
                                String currentStatus = null;
                                Map<String, Object> response = null;
                                String currentErrorMessage = null;
                                String currentConnectionStatusMessage = null;
                                // Retry loop, traced with retries = 2 and a server that keeps
                                // failing. Attempt 1 leaves retries at 1 and sleeps. Attempt 2
                                // leaves 0 and does not sleep. Attempt 3 leaves -1, and the
                                // condition below ends the loop, so three attempts are made. An
                                // ONLINE result ends the loop after that attempt. With retries at
                                // 0 or below, only one attempt runs.
                                while(true) {
                                    // Checked before each attempt, so a manual refresh that starts
                                    // during the retries stops this thread from probing again. The
                                    // guard after the loop then skips saving.
                                    if(isThereManualRefreshInProgress(serverDetails.getId())){
                                        break;
                                    }
                                    // The loop continues only while no attempt has run yet (status
                                    // null or empty), or while the last attempt failed and retries
                                    // is still zero or above. Any other status, which here can
                                    // only be ONLINE, ends the loop.
                                    if (!((retries >= 0 && currentStatus != null && currentStatus.equals("ERROR")) || currentStatus == null || currentStatus.isEmpty())) {
                                        break;
                                    }
                                    String url = serverDetails.getHttpProtocol().toLowerCase() + "://" + serverDetails.getIpOrUrl();
                                    // checkHttp answers with a map, of which only elapsedTime,
                                    // error and httpResponseCode are read.
                                    response = serverDetailsManager.checkHttp(url, serverDetails.getHttpMethod());
                                    // Overwritten by each attempt, so the saved and logged time is
                                    // that of the final attempt, not a total.
                                    elapsedTime = (long) response.get("elapsedTime");
                                    // A non-null error entry means no HTTP response was obtained.
                                    // That case is ERROR whatever the accepted codes are.
                                    boolean isError = response.get("error") != null;
                                    if (!isError) {
                                        int httpResponseCode = (int) response.get("httpResponseCode");
                                        // The int is boxed for contains, so matching compares
                                        // Integer values. For example, 404 against [200,301] gives
                                        // ERROR with the unaccepted-code messages.
                                        if (acceptedHttpCodes.contains(httpResponseCode)) {
                                            // The message carries both code and time, e.g. code
                                            // 200 after 85 ms gives "Http code 200 in 85 ms".
                                            currentConnectionStatusMessage = "Http code " + httpResponseCode + " in " + elapsedTime + " ms";
                                            currentStatus = "ONLINE";
                                            currentErrorMessage = null;
                                        } else {
                                            // The status message and the log's error message both
                                            // name the rejected code, but only the status message
                                            // adds the time.
                                            currentConnectionStatusMessage = "Unaccepted Http code returned:   " + httpResponseCode + " in " + elapsedTime + " ms";
                                            currentErrorMessage = "Unaccepted Http code returned:   " + httpResponseCode;
                                            currentStatus = "ERROR";
                                        }
                                    } else {
                                        // Messages are cleared because for a transport failure
                                        // they are rebuilt after the loop from the last attempt's
                                        // error text.
                                        currentStatus = "ERROR";
                                        currentConnectionStatusMessage = null;
                                        currentErrorMessage = null;
                                    }
                                    // Only failures spend a retry. A value already below 0 is left
                                    // as it is.
                                    if (currentStatus.equals("ERROR") && retries >= 0) {
                                        retries--;
                                    }
                                    // The pause happens only when another attempt will follow and
                                    // retries is still above 0, so once the decrement reaches 0
                                    // the last attempt runs at once. A manual refresh in progress
                                    // also skips the pause, so the thread reaches the loop exit
                                    // quickly. An interrupt only shortens the wait.
                                    if (!isThereManualRefreshInProgress(serverDetails.getId()) && retries > 0 && currentStatus.equals("ERROR")) {
                                        try {
                                            Thread.sleep(delay);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Nothing is saved when no attempt ran (response null) or a manual
                                // refresh began meanwhile, which leaves the manual result in the
                                // database. The busy flag is still cleared at the end.
                                if(response != null && !isThereManualRefreshInProgress(serverDetails.getId())) {
                                    // Shortens the last attempt's exception text: starting at the
                                    // first colon, it scans back for the nearest dot and keeps
                                    // everything after it. For "a.b.Ex: msg" the colon is at 6 and
                                    // the dot at 3, giving "Ex: msg". With no colon, indexOf gives
                                    // -1 and the loop does not run, so the error message stays
                                    // null. The same happens when no dot lies between index 1 and
                                    // the colon.
                                    if (response.get("error") != null) {
                                        String errorMessageString = (String) response.get("error");
                                        // indexOf finds the first colon, so text with several
                                        // colons is cut relative to the first one.
                                        int indexOfColon = errorMessageString.indexOf(":");
                                        int indexOfDot = 0;
                                        for (int i = indexOfColon; i > 0; i--) {
                                            if (errorMessageString.charAt(i) == '.') {
                                                indexOfDot = i;
                                                currentErrorMessage = errorMessageString.substring(indexOfDot + 1, errorMessageString.length());
                                                break;
                                            }
                                        }
                                        // Set for every transport failure, including when the scan
                                        // found no dot, and it replaces any message left from the
                                        // loop.
                                        currentConnectionStatusMessage = "Fail to open connection in " + elapsedTime + " ms";
                                    }
                                    // The previous status is taken from the value loaded at the
                                    // start of this round before that value is replaced. For
                                    // example, ONLINE followed by a failed run leaves previous
                                    // ONLINE and last ERROR.
                                    serverDetails.setLastConnectionStatusMessage(currentConnectionStatusMessage);
                                    serverDetails.setPreviousConnectionStatus(serverDetails.getLastConnectionStatus());
                                    serverDetails.setLastConnectionStatus(currentStatus);
                                    // Formats the current local time with full day and month
                                    // names, day of month, year and 24-hour time with
                                    // milliseconds, in the device's default zone and locale. The
                                    // same string goes to the record and the Log row, so both
                                    // share one timestamp.
                                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE , MMMM d , yyyy H:mm:ss.SSS");
                                    // Get the current date and time
                                    String formattedDate = LocalDateTime.now().format(formatter);

                                    serverDetails.setLastUpdate(formattedDate);
                                    // Re-reads the row so that fields the user may have edited
                                    // during the check (name, address, method, protocol, accepted
                                    // codes) replace the round's stale copies before the whole
                                    // object is written back. If the row is gone, nothing is saved
                                    // or sent.
                                    ServerDetails serverDetailsReturned = serverDetailsDao.getById(serverDetails.getId());
                                    if(serverDetailsReturned != null) {
                                        serverDetails.setServerDisplayName(serverDetailsReturned.getServerDisplayName());
                                        serverDetails.setIpOrUrl(serverDetailsReturned.getIpOrUrl());
                                        serverDetails.setHttpMethod(serverDetailsReturned.getHttpMethod());
                                        serverDetails.setHttpProtocol(serverDetailsReturned.getHttpProtocol());
                                        serverDetails.setAcceptedHttpCodes(serverDetailsReturned.getAcceptedHttpCodes());
                                        // A second read compares tokens. If any run wrote a new
                                        // token after this thread started, this thread's outcome
                                        // is discarded.
                                        if(serverDetailsDao.getById(serverDetails.getId()).getLastMonitoringId().equals(lastMonitoringId)){
                                            // Writes the whole merged object, which still carries
                                            // this run's token.
                                            serverDetailsDao.updateServerDetails(serverDetails);
                                            // The Log row repeats this run's status, the final
                                            // attempt's elapsed time and the shortened error
                                            // message. It is inserted after the record update.
                                            Log log = new Log();
                                            log.setServerDetailsId(serverDetails.getId());
                                            log.setElapsedTime(elapsedTime);
                                            log.setDate(formattedDate);
                                            log.setErrorMessage(currentErrorMessage);
                                            log.setConnectionStatus(currentStatus);
                                            logDao.insert(log);
                                            // Cleared before the events are sent, so code that
                                            // calls isServerMonitoringInProgress on receiving them
                                            // already sees this id as idle.
                                            isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),false);
                                            if (reactApplicationContext != null) {
                                                // Sends two events. First comes logEvent with the
                                                // Log row as JSON, then serverDetailsUpdate with the
                                                // whole updated record as JSON, unlike the earlier
                                                // serverDetailsUpdate that carried only the id in
                                                // progress.
                                                Gson gson = new Gson();
                                                String logJsonString = gson.toJson(log);
                                                WritableMap logDataEventProperties = Arguments.createMap();
                                                logDataEventProperties.putString("logData", logJsonString);
                                                sendEvent(reactApplicationContext, "logEvent", logDataEventProperties);
                                                String serverDetailsJsonString = gson.toJson(serverDetails);
                                                WritableMap serverDetailsDataEventProperties = Arguments.createMap();
                                                serverDetailsDataEventProperties.putString("serverDetailsJson", serverDetailsJsonString);
                                                sendEvent(reactApplicationContext, "serverDetailsUpdate", serverDetailsDataEventProperties);
                                            }
                                            // The setting is read at this moment, not at thread
                                            // start. When enabled, a notification is raised for
                                            // this record; when disabled, cancelAllNotifications
                                            // is called.
                                            if (settingsManager.getSettings().areNotificationsEnabled()) {
                                                NotificationHandler.getInstance().createServerNotification(serverDetails);
                                            } else {
                                                NotificationHandler.getInstance().cancelAllNotifications();
                                            }
                                        }
                                    }
                                }
                                // Runs on every path that reaches the end of run, including those
                                // that skipped saving, so the next round can start a new check for
                                // this id.
                                isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),false);
                            }
                        });
                        // The thread is started and left alone. Its lifetime is not tied to this
                        // round or to the worker being stopped.
                        backgroundThread.start();
                    }
                }else if(serverDetails.getType().equals("SIMPLE_SERVER")){
                    // Same eligibility test as for WEB records.
                    if((!isThereManualRefreshInProgress(serverDetails.getId()) && !isServerDetailsBeingMonitoredBooleanMap.containsKey(serverDetails.getId())) || Boolean.FALSE.equals(isServerDetailsBeingMonitoredBooleanMap.get(serverDetails.getId()))){
                        Thread backgroundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String lastMonitoringId = UUID.randomUUID().toString();
                                serverDetails.setLastMonitoringId(lastMonitoringId);
                                serverDetailsDao.update(serverDetails);
                                if (reactApplicationContext != null) {
                                    WritableMap params = Arguments.createMap();
                                    params.putString("serverDetailsIdMonitoringInProgress", String.valueOf(serverDetails.getId()));
                                    sendEvent(reactApplicationContext,"serverDetailsUpdate", params);
                                }
                                isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),true);
                                // Success is decided only by the absence of an error entry; no
                                // other part of the probe result is checked.
                                boolean portOpenSuccess = false;
                                int retries = settingsManager.getSettings().getRetries();
                                long delay = settingsManager.getSettings().getDelay();
                                Map<String,Object> response = null;
                                long elapsedTime = 0;
                                String currentErrorMessage = null;
                                String currentStatus = null;
                                String currentConnectionStatusMessage = null;
                                while(true){
                                    if(isThereManualRefreshInProgress(serverDetails.getId())){
                                        break;
                                    }
                                    if(!((retries >= 0 && currentStatus != null && currentStatus.equals("ERROR")) || currentStatus == null || currentStatus.isEmpty())){
                                        break;
                                    }
                                    // isPortOpen answers with a map, of which only error and
                                    // elapsedTime are read. elapsedTime is overwritten per
                                    // attempt, as in the WEB loop.
                                    response = serverDetailsManager.isPortOpen(serverDetails.getIpOrUrl(), serverDetails.getServerPort());
                                    portOpenSuccess = response.get("error") == null;
                                    elapsedTime = (long) response.get("elapsedTime");
                                    if(portOpenSuccess) {
                                        currentStatus = "ONLINE";
                                        currentConnectionStatusMessage = "Open connection in " + elapsedTime + " ms";
                                    }
                                    else {
                                        // Unlike the WEB loop, the retry is spent inside the
                                        // failure branch, with the same effect. The message is
                                        // cleared so it can be rebuilt from the error text after
                                        // the loop.
                                        currentStatus = "ERROR";
                                        currentConnectionStatusMessage = null;
                                        if(retries >= 0){
                                            retries--;
                                        }
                                    }
                                    if(!isThereManualRefreshInProgress(serverDetails.getId()) && retries > 0 && currentStatus.equals("ERROR")){
                                        try {
                                            Thread.sleep(delay);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Same save guard and error shortening as for WEB records. The
                                // open-connection message from the loop survives only when the
                                // last attempt had no error.
                                if(response != null && !isThereManualRefreshInProgress(serverDetails.getId())) {
                                    if (response.get("error") != null) {
                                        String errorMessageString = (String) response.get("error");
                                        int indexOfColon = errorMessageString.indexOf(":");
                                        int indexOfDot = 0;
                                        for (int i = indexOfColon; i > 0; i--) {
                                            if (errorMessageString.charAt(i) == '.') {
                                                indexOfDot = i;
                                                currentErrorMessage = errorMessageString.substring(indexOfDot + 1, errorMessageString.length());
                                                break;
                                            }
                                        }
                                        currentConnectionStatusMessage = "Fail to open connection in " + elapsedTime + " ms";
                                    }

                                    // For a failed probe the message is the fail text set just
                                    // above. For a success it is the open-connection text.
                                    serverDetails.setLastConnectionStatusMessage(currentConnectionStatusMessage);
                                    serverDetails.setPreviousConnectionStatus(serverDetails.getLastConnectionStatus());
                                    serverDetails.setLastConnectionStatus(currentStatus);
                                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE , MMMM d , yyyy H:mm:ss.SSS");
                                    // Get the current date and time
                                    String formattedDate = LocalDateTime.now().format(formatter);
                                    serverDetails.setLastUpdate(formattedDate);
                                    // Name, address and port are refreshed from the row before
                                    // saving; HTTP-related fields are not copied for this type.
                                    ServerDetails serverDetailsReturned = serverDetailsDao.getById(serverDetails.getId());
                                    if(serverDetailsReturned != null) {
                                        serverDetails.setServerDisplayName(serverDetailsReturned.getServerDisplayName());
                                        serverDetails.setIpOrUrl(serverDetailsReturned.getIpOrUrl());
                                        serverDetails.setServerPort(serverDetailsReturned.getServerPort());
                                        if (serverDetailsDao.getById(serverDetails.getId()).getLastMonitoringId().equals(lastMonitoringId)) {
                                            serverDetailsDao.updateServerDetails(serverDetails);
                                            Log log = new Log();
                                            log.setServerDetailsId(serverDetails.getId());
                                            log.setElapsedTime(elapsedTime);
                                            log.setDate(formattedDate);
                                            log.setErrorMessage(currentErrorMessage);
                                            log.setConnectionStatus(currentStatus);
                                            logDao.insert(log);
                                            isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),false);
                                            if (reactApplicationContext != null) {
                                                Gson gson = new Gson();
                                                String logJsonString = gson.toJson(log);
                                                WritableMap logDataEventProperties = Arguments.createMap();
                                                logDataEventProperties.putString("logData", logJsonString);
                                                sendEvent(reactApplicationContext, "logEvent", logDataEventProperties);
                                                String serverDetailsJsonString = gson.toJson(serverDetails);
                                                WritableMap serverDetailsDataEventProperties = Arguments.createMap();
                                                serverDetailsDataEventProperties.putString("serverDetailsJson", serverDetailsJsonString);
                                                sendEvent(reactApplicationContext, "serverDetailsUpdate", serverDetailsDataEventProperties);
                                            }
                                            if (settingsManager.getSettings().areNotificationsEnabled()) {
                                                NotificationHandler.getInstance().createServerNotification(serverDetails);
                                            } else {
                                                NotificationHandler.getInstance().cancelAllNotifications();
                                            }
                                        }
                                    }
                                }
                                isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),false);
                            }
                        });
                        backgroundThread.start();
                    }
                }else if(serverDetails.getType().equals("SCHEDULED_PING")){
                    // Same eligibility test as for the other types.
                    if((!isThereManualRefreshInProgress(serverDetails.getId()) && !isServerDetailsBeingMonitoredBooleanMap.containsKey(serverDetails.getId())) || Boolean.FALSE.equals(isServerDetailsBeingMonitoredBooleanMap.get(serverDetails.getId()))){
                        Thread backgroundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String lastMonitoringId = UUID.randomUUID().toString();
                                serverDetails.setLastMonitoringId(lastMonitoringId);
                                serverDetailsDao.update(serverDetails);
                                if (reactApplicationContext != null) {
                                    WritableMap params = Arguments.createMap();
                                    params.putString("serverDetailsIdMonitoringInProgress", String.valueOf(serverDetails.getId()));
                                    sendEvent(reactApplicationContext,"serverDetailsUpdate", params);
                                }
                                isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),true);
                                int retries = settingsManager.getSettings().getRetries();
                                long delay = settingsManager.getSettings().getDelay();
                                // Status starts null so that the loop runs a first attempt. Each
                                // attempt resets it before reading.
                                String currentLastConnectionStatus = null;
                                String currentErrorMessage = null;
                                String currentConnectionStatusMessage = null;
                                // Host and packet size come from the round's snapshot and serve
                                // every attempt. Only the timeout is read again before each
                                // attempt.
                                String host = serverDetails.getIpOrUrl();
                                int pingPacketSize = serverDetails.getPingPacketSize();
                                String averageConnectionTime = null;
                                Process ipProcess = null;
                                String inputLine = null;
                                BufferedReader inputBufferedReader = null;
                                BufferedReader errorInputBufferedReader = null;
                                StringBuilder errorLogStringBuilder = null;
                                // Records whether the last attempt reported total loss, which
                                // decides the logged error text after the loop.
                                boolean hasPacketLoss = false;
                                long startTime = 0;
                                long elapsedTime = 0;
                                while(true){
                                    if(isThereManualRefreshInProgress(serverDetails.getId())){
                                        break;
                                    }
                                    // Same retry condition as the other loops, applied to the ping
                                    // status. With retries = 1 and an unreachable host, attempt 1
                                    // leaves 0 without sleeping and attempt 2 leaves -1, so two
                                    // pings run back to back and then the loop ends.
                                    if(!((retries >= 0 && currentLastConnectionStatus != null && currentLastConnectionStatus.equals("ERROR")) || currentLastConnectionStatus == null || currentLastConnectionStatus.isEmpty())){
                                        break;
                                    }
                                    try {
                                        // The timeout is re-read per attempt, so a settings change
                                        // made during retries applies to the next ping.
                                        int timeout = settingsManager.getSettings().getTimeout();
                                        // The command is passed as an argument array, so no shell
                                        // parses the host; buildPingCommand supplies the flags.
                                        ipProcess = Runtime.getRuntime().exec(buildPingCommand(timeout, pingPacketSize, host));
                                        inputBufferedReader = new BufferedReader(new InputStreamReader(ipProcess.getInputStream()));
                                        errorInputBufferedReader = new BufferedReader(new InputStreamReader(ipProcess.getErrorStream()));
                                        // The start time is taken after the process is launched.
                                        // It is used only when no round-trip time can be parsed.
                                        startTime = System.currentTimeMillis();
                                        errorLogStringBuilder = new StringBuilder();
                                        // Resetting here keeps the status and time of an earlier
                                        // attempt from carrying into this one.
                                        currentLastConnectionStatus = null;
                                        averageConnectionTime = null;
                                        try {
                                            while ((inputLine = inputBufferedReader.readLine()) != null) {
                                                // A reply line carries time= followed by the round
                                                // trip. For "... ttl=57 time=12.3 ms" the text "12.3
                                                // ms" is kept, and the unit is stripped after the
                                                // loop.
                                                if(inputLine.contains("time=")){
                                                    averageConnectionTime = inputLine.substring(inputLine.indexOf("time=") + 5, inputLine.length());
                                                }else{
                                                    // The summary line overrides any reply time with the
                                                    // rounded average. For "rtt min/avg/max/mdev =
                                                    // 10.1/12.6/14.5/0.2 ms", the first slash after the
                                                    // = precedes 12.6, the text up to the next slash is
                                                    // "/12.6", and removing the slash and rounding gives
                                                    // "13".
                                                    if(inputLine.contains("rtt min/avg/max/mdev")){
                                                        int index = inputLine.indexOf("=");
                                                        int indexOfSlash = inputLine.indexOf("/",index);
                                                        String averageTime = inputLine.substring(indexOfSlash,inputLine.indexOf("/",indexOfSlash+1));
                                                        averageConnectionTime = String.valueOf(Math.round(Double.valueOf(averageTime.replace("/",""))));
                                                    }
                                                }
                                                // Standard output lines are collected into this
                                                // builder too, so a failure log can show the whole
                                                // transcript. Any stdout line marks the attempt
                                                // ONLINE for now.
                                                errorLogStringBuilder.append(inputLine);
                                                errorLogStringBuilder.append("\n");
                                                currentLastConnectionStatus = "ONLINE";
                                            }
                                            // getting error data
                                            while ((inputLine = errorInputBufferedReader.readLine()) != null) {
                                                // Any line on the error stream turns the attempt to
                                                // ERROR, even after stdout lines set ONLINE. Stdout
                                                // is read to its end before the error stream is
                                                // read.
                                                errorLogStringBuilder.append(inputLine);
                                                errorLogStringBuilder.append("\n");
                                                currentLastConnectionStatus = "ERROR";
                                            }
                                            // Waits for ping to exit. The exit code is not
                                            // examined.
                                            ipProcess.waitFor();
                                            // Closes the process's streams.
                                            ipProcess.destroy();
                                            String outputLogs = errorLogStringBuilder.toString();
                                            // A transcript containing 100% packet loss is ERROR
                                            // even when every line came on stdout. Its fixed
                                            // message later serves as both the status message and
                                            // the log text.
                                            if (outputLogs.contains("100% packet loss")) {
                                                hasPacketLoss = true;
                                                currentErrorMessage = "Unable to reach host";
                                                currentLastConnectionStatus = "ERROR";
                                            } else {
                                                hasPacketLoss = false;
                                                currentErrorMessage = null;
                                            }
                                        } catch (Exception e) {
                                            // a failed read clears the packet loss result of this attempt
                                            hasPacketLoss = false;
                                            currentErrorMessage = null;
                                            e.printStackTrace();
                                        }
                                        // An attempt that can't be read, or gives no output, failed.
                                        if (currentLastConnectionStatus == null) {
                                            currentLastConnectionStatus = "ERROR";
                                        }
                                        // Same rule as in the other loops: a failure spends a
                                        // retry, and a value already below 0 is left alone.
                                        if(currentLastConnectionStatus.equals("ERROR") && retries >= 0){
                                            retries--;
                                        }
                                        if(!isThereManualRefreshInProgress(serverDetails.getId()) && retries > 0 && currentLastConnectionStatus.equals("ERROR")){
                                            try {
                                                Thread.sleep(delay);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A ping that can't be started is a failed attempt, logged
                                        // with the exception's text.
                                        errorLogStringBuilder = new StringBuilder(e.toString());
                                        currentLastConnectionStatus = "ERROR";
                                        // Here the retry is spent without the >= 0 guard and
                                        // without a pause. With retries = 1, a failure to start
                                        // ping is repeated once at once, and the loop then ends at
                                        // -1.
                                        retries--;
                                    }
                                }
                                // Converts the parsed text to whole milliseconds by dropping every
                                // character other than digits and dots, then truncating, so "12.3
                                // ms" becomes 12. Without a parsed time, the time since the last
                                // launch is used instead.
                                if(averageConnectionTime != null){
                                    averageConnectionTime = averageConnectionTime.replaceAll("[^0-9\\.]", "");
                                    elapsedTime = (long) Double.parseDouble(averageConnectionTime);
                                }else{
                                    elapsedTime = System.currentTimeMillis() - startTime;
                                }
                                // The average message is used only when no error message was set
                                // and a time was parsed. Otherwise the error message is used,
                                // which may be null.
                                if(currentErrorMessage == null && averageConnectionTime != null){
                                    currentConnectionStatusMessage = "Average connection time " + elapsedTime + " ms";
                                }else{
                                    currentConnectionStatusMessage = currentErrorMessage;
                                }
                                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE , MMMM d , yyyy H:mm:ss.SSS");
                                // Get the current date and time
                                String formattedDate = LocalDateTime.now().format(formatter);
                                // Whether an attempt ran is not checked here. If the loop ended
                                // before any attempt, e.g. because a manual refresh held the id,
                                // the null status and message below leave the stored ones in
                                // place. The previous status is still set from the stored status.
                                serverDetails.setPreviousConnectionStatus(serverDetails.getLastConnectionStatus());
                                if(currentLastConnectionStatus != null) {
                                    serverDetails.setLastConnectionStatus(currentLastConnectionStatus);
                                }
                                if(currentConnectionStatusMessage != null) {
                                    serverDetails.setLastConnectionStatusMessage(currentConnectionStatusMessage);
                                }
                                serverDetails.setLastUpdate(formattedDate);
                                // Name, address, TTL and packet size are refreshed before saving.
                                // TTL is not part of the command built by buildPingCommand.
                                ServerDetails serverDetailsReturned = serverDetailsDao.getById(serverDetails.getId());
                                if(serverDetailsReturned != null) {
                                    serverDetails.setServerDisplayName(serverDetailsReturned.getServerDisplayName());
                                    serverDetails.setIpOrUrl(serverDetailsReturned.getIpOrUrl());
                                    serverDetails.setPingTTL(serverDetailsReturned.getPingTTL());
                                    serverDetails.setPingPacketSize(serverDetailsReturned.getPingPacketSize());
                                    // Same token comparison as for the other types.
                                    if (serverDetailsDao.getById(serverDetails.getId()).getLastMonitoringId().equals(lastMonitoringId)) {
                                        serverDetailsDao.updateServerDetails(serverDetails);
                                        Log log = new Log();
                                        log.setServerDetailsId(serverDetails.getId());
                                        // When no round trip was parsed, no elapsed time is set on
                                        // the log.
                                        if (averageConnectionTime != null) {
                                            log.setElapsedTime(elapsedTime);
                                        }
                                        log.setDate(formattedDate);
                                        // On failure the log carries the transcript collected from
                                        // both streams, or the exception text from a failed
                                        // launch. After total loss it carries the fixed text
                                        // instead.
                                        if (currentLastConnectionStatus != null && currentLastConnectionStatus.equals("ERROR")) {
                                            log.setErrorMessage(!hasPacketLoss ? errorLogStringBuilder.toString() : "Unable to reach host");
                                        }


                                        // A null status, possible only when no attempt ran, is
                                        // logged as null.
                                        log.setConnectionStatus(currentLastConnectionStatus);
                                        logDao.insert(log);
                                        isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),false);
                                        if (reactApplicationContext != null) {
                                            Gson gson = new Gson();
                                            String logJsonString = gson.toJson(log);
                                            WritableMap logDataEventProperties = Arguments.createMap();
                                            logDataEventProperties.putString("logData", logJsonString);
                                            sendEvent(reactApplicationContext, "logEvent", logDataEventProperties);
                                            String serverDetailsJsonString = gson.toJson(serverDetails);
                                            WritableMap serverDetailsDataEventProperties = Arguments.createMap();
                                            serverDetailsDataEventProperties.putString("serverDetailsJson", serverDetailsJsonString);
                                            sendEvent(reactApplicationContext, "serverDetailsUpdate", serverDetailsDataEventProperties);
                                        }
                                        if (settingsManager.getSettings().areNotificationsEnabled()) {
                                            NotificationHandler.getInstance().createServerNotification(serverDetails);
                                        } else {
                                            NotificationHandler.getInstance().cancelAllNotifications();
                                        }
                                    }
                                }
                                isServerDetailsBeingMonitoredBooleanMap.put(serverDetails.getId(),false);
                            }
                        });
                        backgroundThread.start();
                    }
                }
            });
            if(!listOfServerDetails.isEmpty() && settingsManager.getSettings().areNotificationsEnabled()) {
                int notificationDisplayMode;
                if(settingsManager.getSettings().getNotificationType().equals("STATUSCHANGE")){
                    notificationDisplayMode = NotificationHandler.SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK;
                }else{
                    notificationDisplayMode = NotificationHandler.SHOW_ALL_STATUS_AFTER_SERVER_CHECK;
                }
            }
            // The pause defaults to 5000 ms when settings are missing or the unit matches none of
            // the three cases. Examples: 30 SECOND gives 30000, 2 MINUTE gives 120000, and 1 HOUR
            // gives 3600000. refreshRate is a long, so the products are computed in long
            // arithmetic.
            long refreshRateInMilli = 5000;
            try {
                if(settingsManager.getSettings() != null){
                    long refreshRate = settingsManager.getSettings().getRefreshRate();
                    String refreshRateUnit = settingsManager.getSettings().getRefreshRateTimeUnit();
                    // Switching on a null unit throws NullPointerException. The outer handler
                    // catches it, so the round ends at once without sleeping.
                    switch(refreshRateUnit){
                        case "SECOND" :
                            refreshRateInMilli = refreshRate * 1000;
                            break;
                        case "MINUTE" :
                            refreshRateInMilli = refreshRate * 60 * 1000;
                            break;
                        case "HOUR" :
                            refreshRateInMilli = refreshRate * 60 * 60 * 1000;
                            break;
                    }
                }
                // This sleep is the only pacing between rounds. Threads started above keep running
                // during it and may still be running when the next round begins.
                Thread.sleep(refreshRateInMilli);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // Method to keep the background process alive.
    private void executeWork() {
        // Each pass is one full round including its sleep, so a stop request is noticed only after
        // the current sleep ends. Threads already started are left running.
        while(!isStopped()) {
            startMonitoringProcess();
        }
    }

    /**
     * Emits an event to the React Native JavaScript layer.
     */
    private static void sendEvent(ReactContext reactContext,
                                  String eventName,
                                  @Nullable WritableMap params) {
        // Looks up the JavaScript event emitter on every call. Every caller in this class checks
        // the context for null first.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Only delegates. Stopping reaches the loop through isStopped in executeWork.
     */
    @Override
    public void onStopped(){
        super.onStopped();
    }

    /**
     * Starts an immediate check of every record without waiting for the background round: one
     * attempt per record, with no retry or delay. Results are saved, logged and sent as events,
     * but no notification is raised. Each thread sets the manual flag for its id, which makes a
     * concurrent background thread for that id stop retrying and skip saving. Only the
     * SIMPLE_SERVER branch writes a fresh token and declines to start while a manual refresh of
     * the same id is running.
     */
    public static void startManualMonitoringProcess(){
        ServerDetailsDao serverDetailsDao = DB.getInstance().getAppDatabase().serverDetailsDao();
        LogDao logDao = DB.getInstance().getAppDatabase().logDao();
        ServerDetailsManager serverDetailsManager = ServiceLocator.getInstance().getServerDetailsManager();
        SettingsManager settingsManager = ServiceLocator.getInstance().getSettingsManager();
        try {
            List<ServerDetails> listOfServerDetails =  serverDetailsDao.getAll();
            listOfServerDetails.forEach(  serverDetails -> {
                    // The WEB refresh uses the same request and code test as the background loop,
                    // but makes a single attempt and saves the record without any token
                    // comparison.
                    if(serverDetails.getType().equals("WEB")) {
                        Thread backgroundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (reactApplicationContext != null) {
                                    WritableMap params = Arguments.createMap();
                                    params.putString("serverDetailsIdMonitoringInProgress", String.valueOf(serverDetails.getId()));
                                    sendEvent(reactApplicationContext,"serverDetailsUpdate", params);
                                }
                                // Set before the request, so background threads for this id stop
                                // at their next check.
                                isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap.put(serverDetails.getId(),true);
                                ArrayList<Integer> acceptedHttpCodes = new ArrayList<>();
                                if(serverDetails.getAcceptedHttpCodes() != null && !serverDetails.getAcceptedHttpCodes().isEmpty()) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(serverDetails.getAcceptedHttpCodes());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            acceptedHttpCodes.add(jsonArray.getInt(i));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                long elapsedTime = 0;
                                String currentStatus = null;
                                Map<String, Object> response = null;
                                String currentErrorMessage = null;
                                String currentConnectionStatusMessage = null;
                                // The address is built the same way as in the background check.
                                String url = serverDetails.getHttpProtocol().toLowerCase() + "://" + serverDetails.getIpOrUrl();
                                response = serverDetailsManager.checkHttp(url, serverDetails.getHttpMethod());
                                elapsedTime = (long) response.get("elapsedTime");
                                boolean isError = response.get("error") != null;
                                if (!isError) {
                                    int httpResponseCode = (int) response.get("httpResponseCode");
                                    if (acceptedHttpCodes.contains(httpResponseCode)) {
                                        currentConnectionStatusMessage = "Http code " + httpResponseCode + " in " + elapsedTime + " ms";
                                        currentStatus = "ONLINE";
                                        currentErrorMessage = null;
                                    } else {
                                        currentConnectionStatusMessage = "Unaccepted Http code returned:   " + httpResponseCode + " in " + elapsedTime + " ms";
                                        currentErrorMessage = "Unaccepted Http code returned:   " + httpResponseCode;
                                        currentStatus = "ERROR";
                                    }
                                } else {
                                    // Messages stay null here and are filled in below from the
                                    // error text.
                                    currentStatus = "ERROR";
                                }
                                // Same shortening of the exception text as in the background
                                // checks.
                                if (response.get("error") != null) {
                                    String errorMessageString = (String) response.get("error");
                                    int indexOfColon = errorMessageString.indexOf(":");
                                    int indexOfDot = 0;
                                    for (int i = indexOfColon; i > 0; i--) {
                                        if (errorMessageString.charAt(i) == '.') {
                                            indexOfDot = i;
                                            currentErrorMessage = errorMessageString.substring(indexOfDot + 1, errorMessageString.length());
                                            break;
                                        }
                                    }
                                    currentConnectionStatusMessage = "Fail to open connection in " + elapsedTime + " ms";
                                }
                                // The previous status comes from the value loaded when this
                                // refresh started.
                                serverDetails.setLastConnectionStatusMessage(currentConnectionStatusMessage);
                                serverDetails.setPreviousConnectionStatus(serverDetails.getLastConnectionStatus());
                                serverDetails.setLastConnectionStatus(currentStatus);
                                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE , MMMM d , yyyy H:mm:ss.SSS");
                                // Get the current date and time
                                String formattedDate = LocalDateTime.now().format(formatter);
                                serverDetails.setLastUpdate(formattedDate);
                                ServerDetails serverDetailsReturned = serverDetailsDao.getById(serverDetails.getId());
                                // The row is re-read for user-edited fields, as in the background
                                // path. If it is gone, nothing is saved or sent.
                                if (serverDetailsReturned != null) {
                                    serverDetails.setServerDisplayName(serverDetailsReturned.getServerDisplayName());
                                    serverDetails.setIpOrUrl(serverDetailsReturned.getIpOrUrl());
                                    serverDetails.setHttpMethod(serverDetailsReturned.getHttpMethod());
                                    serverDetails.setHttpProtocol(serverDetailsReturned.getHttpProtocol());
                                    serverDetails.setAcceptedHttpCodes(serverDetailsReturned.getAcceptedHttpCodes());
                                    serverDetailsDao.updateServerDetails(serverDetails);
                                    Log log = new Log();
                                    log.setServerDetailsId(serverDetails.getId());
                                    log.setElapsedTime(elapsedTime);
                                    log.setDate(formattedDate);
                                    log.setErrorMessage(currentErrorMessage);
                                    log.setConnectionStatus(currentStatus);
                                    logDao.insert(log);
                                    // Cleared after the log insert. Background threads read it,
                                    // and after this point they may save results again.
                                    isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap.put(serverDetails.getId(), false);
                                    if (reactApplicationContext != null) {
                                        Gson gson = new Gson();
                                        String logJsonString = gson.toJson(log);
                                        WritableMap logDataEventProperties = Arguments.createMap();
                                        logDataEventProperties.putString("logData", logJsonString);
                                        sendEvent(reactApplicationContext, "logEvent", logDataEventProperties);
                                        String serverDetailsJsonString = gson.toJson(serverDetails);
                                        WritableMap serverDetailsDataEventProperties = Arguments.createMap();
                                        serverDetailsDataEventProperties.putString("serverDetailsJson", serverDetailsJsonString);
                                        sendEvent(reactApplicationContext, "serverDetailsUpdate", serverDetailsDataEventProperties);
                                    }
                                }
                            }
                        });
                        backgroundThread.start();
                    }else if(serverDetails.getType().equals("SIMPLE_SERVER")){
                        // Unlike the other manual branches, this one is skipped while a manual
                        // refresh of the same id is still running. It also writes a new token, so
                        // a background run started earlier fails its token comparison and discards
                        // its result.
                        if(!isThereManualRefreshInProgress(serverDetails.getId())){
                        Thread backgroundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String lastMonitoringId = UUID.randomUUID().toString();
                                serverDetails.setLastMonitoringId(lastMonitoringId);
                                serverDetailsDao.update(serverDetails);
                                if (reactApplicationContext != null) {
                                    WritableMap params = Arguments.createMap();
                                    params.putString("serverDetailsIdMonitoringInProgress", String.valueOf(serverDetails.getId()));
                                    sendEvent(reactApplicationContext,"serverDetailsUpdate", params);
                                }
                                isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap.put(serverDetails.getId(),true);
                                boolean portOpenSuccess = false;
                                Map<String,Object> response = null;
                                long elapsedTime = 0;
                                String currentErrorMessage = null;
                                String currentStatus = null;
                                String currentConnectionStatusMessage = null;
                                // A single port probe, with no retry.
                                response = serverDetailsManager.isPortOpen(serverDetails.getIpOrUrl(), serverDetails.getServerPort());
                                portOpenSuccess = response.get("error") == null;
                                elapsedTime = (long) response.get("elapsedTime");
                                if(portOpenSuccess) {
                                    currentStatus = "ONLINE";
                                    currentConnectionStatusMessage = "Open connection in " + elapsedTime + " ms";
                                }
                                else {
                                    currentStatus = "ERROR";
                                }
                                if (response.get("error") != null) {
                                    String errorMessageString = (String) response.get("error");
                                    int indexOfColon = errorMessageString.indexOf(":");
                                    int indexOfDot = 0;
                                    for (int i = indexOfColon; i > 0; i--) {
                                        if (errorMessageString.charAt(i) == '.') {
                                            indexOfDot = i;
                                            currentErrorMessage = errorMessageString.substring(indexOfDot + 1, errorMessageString.length());
                                            break;
                                        }
                                    }
                                    currentConnectionStatusMessage = "Fail to open connection in " + elapsedTime + " ms";
                                }

                                serverDetails.setLastConnectionStatusMessage(currentConnectionStatusMessage);
                                serverDetails.setPreviousConnectionStatus(serverDetails.getLastConnectionStatus());
                                serverDetails.setLastConnectionStatus(currentStatus);
                                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE , MMMM d , yyyy H:mm:ss.SSS");
                                // Get the current date and time
                                String formattedDate = LocalDateTime.now().format(formatter);
                                serverDetails.setLastUpdate(formattedDate);
                                System.out.println("last formatted date normal manual worker--->" + formattedDate);
                                // Name, address and port are refreshed from the row, then the
                                // record is saved without comparing tokens.
                                ServerDetails serverDetailsReturned = serverDetailsDao.getById(serverDetails.getId());
                                if(serverDetailsReturned != null) {
                                    serverDetails.setServerDisplayName(serverDetailsReturned.getServerDisplayName());
                                    serverDetails.setIpOrUrl(serverDetailsReturned.getIpOrUrl());
                                    serverDetails.setServerPort(serverDetailsReturned.getServerPort());
                                    serverDetailsDao.updateServerDetails(serverDetails);
                                    Log log = new Log();
                                    log.setServerDetailsId(serverDetails.getId());
                                    log.setElapsedTime(elapsedTime);
                                    log.setDate(formattedDate);
                                    log.setErrorMessage(currentErrorMessage);
                                    log.setConnectionStatus(currentStatus);
                                    logDao.insert(log);
                                    isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap.put(serverDetails.getId(), false);
                                    if (reactApplicationContext != null) {
                                        Gson gson = new Gson();
                                        String logJsonString = gson.toJson(log);
                                        WritableMap logDataEventProperties = Arguments.createMap();
                                        logDataEventProperties.putString("logData", logJsonString);
                                        sendEvent(reactApplicationContext, "logEvent", logDataEventProperties);
                                        String serverDetailsJsonString = gson.toJson(serverDetails);
                                        WritableMap serverDetailsDataEventProperties = Arguments.createMap();
                                        serverDetailsDataEventProperties.putString("serverDetailsJson", serverDetailsJsonString);
                                        sendEvent(reactApplicationContext, "serverDetailsUpdate", serverDetailsDataEventProperties);
                                    }
                                }
                            }
                        });
                        backgroundThread.start();
                        }
                    }else if(serverDetails.getType().equals("SCHEDULED_PING")){
                        // A single ping, with output parsed as in the background loop. An
                        // exception while launching or reading ends the attempt with whatever
                        // status had been set so far.
                        Thread backgroundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (reactApplicationContext != null) {
                                    WritableMap params = Arguments.createMap();
                                    params.putString("serverDetailsIdMonitoringInProgress", String.valueOf(serverDetails.getId()));
                                    sendEvent(reactApplicationContext,"serverDetailsUpdate", params);
                                }
                                isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap.put(serverDetails.getId(),true);
                                String currentLastConnectionStatus = null;
                                String currentErrorMessage = null;
                                String currentConnectionStatusMessage = null;
                                String host = serverDetails.getIpOrUrl();
                                int pingPacketSize = serverDetails.getPingPacketSize();
                                String averageConnectionTime = null;
                                Process ipProcess = null;
                                String inputLine = null;
                                BufferedReader inputBufferedReader = null;
                                BufferedReader errorInputBufferedReader = null;
                                StringBuilder errorLogStringBuilder = null;
                                boolean hasPacketLoss = false;
                                long startTime = 0;
                                long elapsedTime = 0;
                                try {
                                    // The timeout from settings becomes ping's -w value.
                                    int timeout = settingsManager.getSettings().getTimeout();
                                    ipProcess = Runtime.getRuntime().exec(buildPingCommand(timeout, pingPacketSize, host));
                                    inputBufferedReader = new BufferedReader(new InputStreamReader(ipProcess.getInputStream()));
                                    errorInputBufferedReader = new BufferedReader(new InputStreamReader(ipProcess.getErrorStream()));
                                    startTime = System.currentTimeMillis();
                                    // Created after the launch, so a failed launch leaves it null,
                                    // and the catch below fills it with the exception text.
                                    errorLogStringBuilder = new StringBuilder();
                                    currentLastConnectionStatus = null;
                                    averageConnectionTime = null;
                                    while ((inputLine = inputBufferedReader.readLine()) != null) {
                                        if(inputLine.contains("time=")){
                                            averageConnectionTime = inputLine.substring(inputLine.indexOf("time=") + 5, inputLine.length());
                                        }else{
                                            if(inputLine.contains("rtt min/avg/max/mdev")){
                                                int index = inputLine.indexOf("=");
                                                int indexOfSlash = inputLine.indexOf("/",index);
                                                String averageTime = inputLine.substring(indexOfSlash,inputLine.indexOf("/",indexOfSlash+1));
                                                averageConnectionTime = String.valueOf(Math.round(Double.valueOf(averageTime.replace("/",""))));
                                            }
                                        }
                                        errorLogStringBuilder.append(inputLine);
                                        errorLogStringBuilder.append("\n");
                                        currentLastConnectionStatus = "ONLINE";
                                    }
                                    // getting error data
                                    while ((inputLine = errorInputBufferedReader.readLine()) != null) {
                                        errorLogStringBuilder.append(inputLine);
                                        errorLogStringBuilder.append("\n");
                                        currentLastConnectionStatus = "ERROR";
                                    }
                                    ipProcess.waitFor();
                                    // Closes the process's streams.
                                    ipProcess.destroy();
                                    // Same total-loss rule as in the background loop.
                                    String outputLogs = errorLogStringBuilder.toString();
                                    if (outputLogs.contains("100% packet loss")) {
                                        hasPacketLoss = true;
                                        currentErrorMessage = "Unable to reach host";
                                        currentLastConnectionStatus = "ERROR";
                                    } else {
                                        hasPacketLoss = false;
                                        currentErrorMessage = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A ping that can't be started is logged with the exception's text.
                                    if (errorLogStringBuilder == null) {
                                        errorLogStringBuilder = new StringBuilder(e.toString());
                                    }
                                }
                                // A ping that can't be started or read, or gives no output, failed.
                                if (currentLastConnectionStatus == null) {
                                    currentLastConnectionStatus = "ERROR";
                                }
                                // Same conversion to whole milliseconds as in the background loop,
                                // falling back to the time since launch.
                                if(averageConnectionTime != null){
                                    averageConnectionTime = averageConnectionTime.replaceAll("[^0-9\\.]", "");
                                    elapsedTime = (long) Double.parseDouble(averageConnectionTime);
                                }else{
                                    elapsedTime = System.currentTimeMillis() - startTime;
                                }
                                // Here the average message is used whenever no error message was
                                // set, so a run without a parsed time reports its wall-clock
                                // duration under the same wording.
                                if(currentErrorMessage == null){
                                    currentConnectionStatusMessage = "Average connection time " + elapsedTime + " ms";
                                }else{
                                    currentConnectionStatusMessage = currentErrorMessage;
                                }
                                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE , MMMM d , yyyy H:mm:ss.SSS");
                                // Get the current date and time
                                String formattedDate = LocalDateTime.now().format(formatter);
                                // Status and message are written unconditionally here. The status
                                // cannot be null after the check above.
                                serverDetails.setPreviousConnectionStatus(serverDetails.getLastConnectionStatus());
                                serverDetails.setLastConnectionStatus(currentLastConnectionStatus);
                                serverDetails.setLastConnectionStatusMessage(currentConnectionStatusMessage);
                                serverDetails.setLastUpdate(formattedDate);
                                ServerDetails serverDetailsReturned = serverDetailsDao.getById(serverDetails.getId());
                                if(serverDetailsReturned != null) {
                                    serverDetails.setServerDisplayName(serverDetailsReturned.getServerDisplayName());
                                    serverDetails.setIpOrUrl(serverDetailsReturned.getIpOrUrl());
                                    serverDetails.setPingTTL(serverDetailsReturned.getPingTTL());
                                    serverDetails.setPingPacketSize(serverDetailsReturned.getPingPacketSize());
                                    serverDetailsDao.updateServerDetails(serverDetails);
                                    Log log = new Log();
                                    log.setServerDetailsId(serverDetails.getId());
                                    // Elapsed time is always logged here, whether parsed or
                                    // measured.
                                    log.setElapsedTime(elapsedTime);
                                    log.setDate(formattedDate);
                                    // Failure log text follows the background path: the
                                    // transcript, the exception text, or the fixed message after
                                    // total loss.
                                    if (currentLastConnectionStatus.equals("ERROR")) {
                                        log.setErrorMessage(!hasPacketLoss ? errorLogStringBuilder.toString() : "Unable to reach host");
                                    }


                                    log.setConnectionStatus(currentLastConnectionStatus);
                                    logDao.insert(log);
                                    isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap.put(serverDetails.getId(),false);
                                    if (reactApplicationContext != null) {
                                        Gson gson = new Gson();
                                        String logJsonString = gson.toJson(log);
                                        WritableMap logDataEventProperties = Arguments.createMap();
                                        logDataEventProperties.putString("logData", logJsonString);
                                        sendEvent(reactApplicationContext, "logEvent", logDataEventProperties);
                                        String serverDetailsJsonString = gson.toJson(serverDetails);
                                        WritableMap serverDetailsDataEventProperties = Arguments.createMap();
                                        serverDetailsDataEventProperties.putString("serverDetailsJson", serverDetailsJsonString);
                                        sendEvent(reactApplicationContext, "serverDetailsUpdate", serverDetailsDataEventProperties);
                                    }
                                }
                            }
                        });
                        backgroundThread.start();
                    }
            });
            // Sent once every thread has been started, not finished. Results arrive later through
            // the per-record events.
            if(reactApplicationContext != null){
                WritableMap params = Arguments.createMap();
                params.putString("proceedWithUpdate", "true");
                // The payload is the text "true", not a boolean.
                sendEvent(reactApplicationContext,"serverStatusUpdateEvent", params);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the argument array for the device's ping. -w sets the overall deadline in seconds, -c
     * 1 sends one echo request, and -s sets the payload size. -- ends option parsing, so a host
     * that starts with a dash is read as a host. The host is trimmed, and a null host becomes the
     * text null through String.valueOf. Example: timeout 5, size 56 and host " h " give
     * /system/bin/ping -w 5 -c 1 -s 56 -- h.
     */
    private static String[] buildPingCommand(int timeout, int pingPacketSize, String host) {
        return new String[]{"/system/bin/ping", "-w", String.valueOf(timeout), "-c", "1", "-s",
                String.valueOf(pingPacketSize), "--", String.valueOf(host).trim()};
    }

    /**
     * Reports whether the manual map holds true for id; an absent or false entry both yield false.
     * Each Long key is compared with the long id by value after unboxing. ConcurrentHashMap stores
     * no null values, so unboxing an entry's value cannot meet null.
     */
    public static boolean isThereManualRefreshInProgress(long id){
        return isServerDetailsBeingMonitoredThroughManualRefreshBooleanMap.entrySet().stream()
                .anyMatch(entry -> entry.getKey() == id && entry.getValue());
    }

    /**
     * True when either a manual or a background check of the id is in progress. An id that has
     * never been checked yields false.
     */
    public static boolean isServerMonitoringInProgress(long id){
        boolean inBackgroundRefresh = isServerDetailsBeingMonitoredBooleanMap.entrySet().stream()
                .anyMatch(entry -> entry.getKey() == id && entry.getValue());
       return isThereManualRefreshInProgress(id) || inBackgroundRefresh;
    }
}
