/*
 * Posts Android notifications about server check results and keeps their tags per server id so
 * they can be replaced or cleared later. createServerNotification reads the notification-type
 * setting, builds a title from the server's type and statuses, and decides whether anything should
 * be shown. It then hands a list of {isError, content, server} arrays to
 * createServerCheckNotificationAsync, which posts them on a new thread. Tags live in three
 * concurrent maps (error, online, every-check), and each kind is posted under its own notification
 * id (500, 200 or 1), so every cancel needs both the tag and that id. init must run first, because
 * context and notificationManager are only set there.
 */
package com.zalvotra.custom.handlers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ForegroundInfo;

import com.zalvotra.R;
import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.dao.LogDao;
import com.zalvotra.custom.entities.Log;
import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.manager.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationHandler {

    /**
     * Set by init; it stays null until then, so posting, cancelling or creating the background
     * channel before init throws a NullPointerException.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Channel of the ongoing background-monitoring notification, created by
     * createChannelForBackgroundTask.
     */
    private String NOTIFICATION_CHANNEL_ID = "backgroundNotificationId";
    /**
     * Channel used in every-check mode, created with default importance by
     * createServerCheckNotificationChannel.
     */
    private static String SERVER_CHECK_NOTIFICATION_CHANNEL_ID = "serverCheckId";
    /**
     * Channel used in status-change mode, created with high importance by
     * createServerCheckChangesNotificationChannel.
     */
    private String SERVER_CHECK_CHANGES_NOTIFICATION_CHANNEL_ID = "serverStatusChangeId";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile NotificationHandler instance = null;

    /**
     * Mode values chosen from the notification-type setting; the value 1 is also the notification
     * id under which every-check notifications are posted.
     */
    public static int SHOW_ALL_STATUS_AFTER_SERVER_CHECK = 1;
    public static int SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK = 2;

    private Context context;

    //Ids of the servers that currently have an error notification, so that only one
    //error notification per server is shown at the same time
    private List<Long> serverDetailsIdsWithErrorNotificationEnabledList = new CopyOnWriteArrayList<>();

    //Map used to keep all the ongoing notification tags
    private Map<Long, String> errorNotificationTagMap = new ConcurrentHashMap<>();
    /**
     * Tags of online status-change notifications per server id, posted with id 200; an entry is
     * overwritten by the server's next online notification and is not removed when that
     * notification is cancelled.
     */
    private Map<Long, String> onlineNotificationTagMap = new ConcurrentHashMap<>();
    /**
     * Tags of every-check notifications per server id, posted with id 1; each new check cancels
     * the server's old notification before storing the new tag.
     */
    private ConcurrentHashMap<Long, String> allServerCheckNotificationMap = new ConcurrentHashMap<>();

    /**
     * Looked up once, when the singleton is constructed, so the ServiceLocator must be ready
     * before the first getInstance call.
     */
    private final SettingsManager settingsManager = ServiceLocator.getInstance().getSettingsManager();

    //Notification internal code used to handle ERROR notifications(and the only one)
    public static int SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ERROR_CODE = 500;
    //Notification internal code used to handle ONLINE notifications
    public static int SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ONLINE_CODE = 200;

    private NotificationHandler() {}

    /**
     * Reads the field without locking first, then checks again under the class lock, so two racing
     * threads still create only one instance.
     */
    public static NotificationHandler getInstance() {
        if(instance == null) {
            synchronized (NotificationHandler.class) {
                if(instance == null) {
                    instance = new NotificationHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Must precede every method that uses context or notificationManager; calling it again
     * replaces both.
     */
    public void init(Context context) {
        this.context = context;
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Notification channels exist only from API 26 (O), so nothing is created on older versions.
     */
    public void createServerCheckNotificationChannel(String channelDescriptiveName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(SERVER_CHECK_NOTIFICATION_CHANNEL_ID,
                    channelDescriptiveName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel dedicated for every server check");

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Same as the every-check channel but with high importance, for the status-change mode.
     */
    public void createServerCheckChangesNotificationChannel(String channelDescriptiveName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(SERVER_CHECK_CHANGES_NOTIFICATION_CHANNEL_ID,
                    channelDescriptiveName,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel dedicated only for server status changes.");

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Starts a new thread on each call. Every item is {Boolean isError, String content,
     * ServerDetails server}, and all items share the title. Error items replace the server's
     * status-change notifications. In status-change mode, online items are shown for about 25
     * seconds. In every-check mode, the server's previous notification is replaced.
     */
    private void createServerCheckNotificationAsync(final String notificationTitle, 
                                                    final List<Object[]> notificationList, 
                                                    final int mode, final String channelId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder contentSB = new StringBuilder();
                for(Object[] item : notificationList) {
                    Boolean isError = (Boolean) item[0];
                    ServerDetails serverDetails = (ServerDetails) item[2];

                    if(isError) {
                        //Only one error notification per server at a time, so we cancel
                        //all the status change notifications of this server first

                        cancelAllStatusChangeNotificationsByServerDetailsId(serverDetails.getId());

                        // Server id followed by a random UUID gives each post its own tag; the
                        // stored map entry is the only way to find and cancel it later.
                        String tag = serverDetails.getId() + UUID.randomUUID().toString();
                        errorNotificationTagMap.put(serverDetails.getId(), tag);

                        // The content goes only into the expanded big-text style; no separate
                        // content text is set.
                        String bigText = (String) item[1];

                        Notification notification = new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(R.drawable.ic_stat_laptop)
                                .setContentTitle(notificationTitle)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(bigText))
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .build();

                        // Posted with id 500, which is the id that
                        // cancelAllStatusChangeNotificationsByServerDetailsId and
                        // createServerNotification pass with this tag.
                        notificationManager.notify(tag,
                                SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ERROR_CODE, notification);
                    } else {
                        // In status-change mode, online notifications are temporary and are
                        // cleared by this same thread.
                        if(mode == SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK) {
                            //Now we can also cancel all notifications belonging to that server
                            cancelAllStatusChangeNotificationsByServerDetailsId(serverDetails.getId());

                            String tag = serverDetails.getId()+ UUID.randomUUID().toString();
                            //We always have to track online notifications
                            onlineNotificationTagMap.put(serverDetails.getId(), tag);

                            // A fresh builder, so the notification shows only this item's content.
                            contentSB = new StringBuilder();
                            contentSB.append((String) item[1]);
                            Notification notification = new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(R.drawable.ic_stat_laptop)
                                    .setContentTitle(notificationTitle)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(contentSB))
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .build();

                            notificationManager.notify(tag,
                                    SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ONLINE_CODE,
                                    notification);

                            // Blocks this thread for 25 seconds per online item, then cancels the
                            // server's online and error notifications. If the sleep is
                            // interrupted, the cancel below runs early instead. An error
                            // notification posted for the same server during the wait is also
                            // cancelled then, because its tag is read from the map at that moment.
                            try {
                                Thread.sleep(25000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                                //If there is an error, at least be sure that we can clear the notification
                            }

                            //Now we can also cancel all notifications belonging to that server
                            cancelAllStatusChangeNotificationsByServerDetailsId(serverDetails.getId());
                        } else if(mode == SHOW_ALL_STATUS_AFTER_SERVER_CHECK) {
                            // contentSB collects content across items in this mode, but a
                            // notification is posted only when the list holds one item.
                            contentSB.append((String) item[1]);
                            //notificationList.size() will always be 1
                            if(notificationList.size() == 1) {
                                //Replace the previous server check notification of this server
                                cancelNotificationByServerDetailsId(serverDetails.getId(),
                                        allServerCheckNotificationMap, SHOW_ALL_STATUS_AFTER_SERVER_CHECK);
                                // Made of two UUIDs and no server id, so
                                // allServerCheckNotificationMap is the only link from a server to
                                // its tag.
                                String tag = UUID.randomUUID().toString() + UUID.randomUUID().toString();
                                allServerCheckNotificationMap.put(serverDetails.getId(), tag);

                                Notification notification = new NotificationCompat.Builder(context, channelId)
                                        .setSmallIcon(R.drawable.ic_stat_laptop)
                                        .setContentTitle(notificationTitle)
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(contentSB))
                                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                        .build();

                                // The notification id here is the mode value 1, which
                                // cancelAllNotifications clears with this tag.
                                notificationManager.notify(tag, mode, notification);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Uses the compat manager set by init, so init must have run first.
     */
    private void createChannelForBackgroundTask() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Background servers monitoring",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Background servers monitoring");
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the ongoing "Server monitoring in progress" notification that a WorkManager worker
     * can use to run in the foreground; the low-importance channel is created first on API 26+.
     */
    public ForegroundInfo createForegroundInfo() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannelForBackgroundTask();
        }

        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("Server monitoring in progress")
                .setTicker("Server monitoring in progress")
                .setSmallIcon(R.drawable.ic_stat_laptop)
                .setOngoing(true).build();

        return new ForegroundInfo(-1, notification);
    }

    /**
     * Clears online and every-check notifications through their stored tags. Error notifications
     * and all tag maps are left as they are.
     */
    public void cancelAllNotifications() {
        onlineNotificationTagMap.forEach((id, tag) -> {
            notificationManager.cancel(tag, SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ONLINE_CODE);
        });
        // Every-check notifications are posted with a tag, so they are cancelled by their tags.
        allServerCheckNotificationMap.forEach((id, tag) -> {
            notificationManager.cancel(tag, SHOW_ALL_STATUS_AFTER_SERVER_CHECK);
        });
    }

    /**
     * Cancels the tag stored under the given server id, using mode as the notification id. The
     * Long key is unboxed for the == test, so ids compare by value. Map entries are left in place.
     */
    private void cancelNotificationByServerDetailsId(long serverDetailsId, Map<Long, String> map, int mode) {
        map.forEach((id, tag) -> {
            if(id == serverDetailsId) {
                notificationManager.cancel(tag, mode);
            }
        });
    }

    /**
     * Clears the server's online (200) and error (500) notifications.
     * serverDetailsIdsWithErrorNotificationEnabledList is not touched, so the server still counts
     * as having an error notification.
     */
    public void cancelAllStatusChangeNotificationsByServerDetailsId(long serverDetailsId) {
        cancelNotificationByServerDetailsId(serverDetailsId, onlineNotificationTagMap,
                SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ONLINE_CODE);
        cancelNotificationByServerDetailsId(serverDetailsId, errorNotificationTagMap,
                SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ERROR_CODE);
    }

    /**
     * Clears only the every-check notification (id 1) of one server.
     */
    public void cancelAllServerCheckNotificationsByServerDetailsId(long serverDetailsId) {
        cancelNotificationByServerDetailsId(serverDetailsId, allServerCheckNotificationMap,
                SHOW_ALL_STATUS_AFTER_SERVER_CHECK);
    }

    /**
     * When the show-error-message setting is on, this queries the logs whose date string matches
     * the server's last update. If the first of those logs has an error message, it returns that
     * message plus a newline. In every other case it returns an empty string. The database query
     * runs on the calling thread.
     */
    public String createNotificationContent(ServerDetails item, int mode) {
        LogDao logDao = DB.getInstance().getAppDatabase().logDao();
        StringBuilder sb = new StringBuilder();

        //Based on SettingsManager we look at what to plot on the notification
        if(settingsManager.getSettings().isShowErrorMsgInNotifications()) {
            //get log error message
            List<Log> logList = logDao.getByDateString(item.getLastUpdate());
            if((!logList.isEmpty() && (logList.get(0).getErrorMessage() != null))) {
                sb.append(logList.get(0).getErrorMessage());
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * "STATUSCHANGE" selects status-change mode; any other setting value selects every-check mode.
     */
    public void createServerNotification(ServerDetails item) {
        int mode;
        String notificationType = settingsManager.getSettings().getNotificationType();
        if(notificationType.equals("STATUSCHANGE")) {
            mode = SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK;
        } else {
            mode = SHOW_ALL_STATUS_AFTER_SERVER_CHECK;
        }

        boolean isError = false;
        StringBuilder title = new StringBuilder();
        String channelId = null;

        List<Object[]> notificationList = new ArrayList<>();

        if(mode == SHOW_ALL_STATUS_AFTER_SERVER_CHECK) {
            //Every server check goes to the SERVER_CHECK_NOTIFICATION_CHANNEL_ID channel

            channelId = SERVER_CHECK_NOTIFICATION_CHANNEL_ID;

            // The title is display name, then HTTP method for WEB or port for SIMPLE_SERVER, then
            // address and last status, separated by spaces and ending in a newline. Any other type
            // leaves the title empty.
            if (item.getType().equals("WEB")) {
                title.append(item.getServerDisplayName());
                title.append(" ");
                title.append(item.getHttpMethod());
                title.append(" ");
                title.append(item.getIpOrUrl());
                title.append(" ");
                title.append(item.getLastConnectionStatus());
                title.append("\n");
            } else if (item.getType().equals("SIMPLE_SERVER")) {
                title.append(item.getServerDisplayName());
                title.append(" ");
                title.append(item.getIpOrUrl());
                title.append(" ");
                title.append(item.getServerPort());
                title.append(" ");
                title.append(item.getLastConnectionStatus());
                title.append("\n");
            } else if(item.getType().equals("SCHEDULED_PING")) {
                title.append(item.getServerDisplayName());
                title.append(" ");
                title.append(item.getIpOrUrl());
                title.append(" ");
                title.append(item.getLastConnectionStatus());
                title.append("\n");
            }

            String content = createNotificationContent(item, mode);

            // Every-check mode always adds exactly one item with isError false, which matches the
            // size check in the async method, so errors in this mode never take the error branch.
            notificationList.add(new Object[]{isError, content, item});
        } else if(mode == SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK) {
            channelId = SERVER_CHECK_CHANGES_NOTIFICATION_CHANNEL_ID;

            if (item.getType().equals("WEB")) {
                title.append("SERVER STATUS CHANGE: ");
                title.append(item.getServerDisplayName());
                title.append(" ");
                title.append(item.getHttpMethod());
                title.append(" ");
                title.append(item.getIpOrUrl());
                title.append(" ");
                title.append(item.getLastConnectionStatus());
                title.append("\n");
            } else if (item.getType().equals("SIMPLE_SERVER")) {
                title.append("SERVER STATUS CHANGE: ");
                title.append(item.getServerDisplayName());
                title.append(" ");
                title.append(item.getIpOrUrl());
                title.append(" ");
                title.append(item.getServerPort());
                title.append(" ");
                title.append(item.getLastConnectionStatus());
                title.append("\n");
            } else if(item.getType().equals("SCHEDULED_PING")) {
                title.append("SERVER STATUS CHANGE: ");
                title.append(item.getServerDisplayName());
                title.append(" ");
                title.append(item.getIpOrUrl());
                title.append(" ");
                title.append(item.getLastConnectionStatus());
                title.append("\n");
            }

            // && binds tighter than ||. Trace: previous ONLINE, last ERROR, id not in the list, so
            // the first clause is true and an error notification is posted and the id added. Next
            // ERROR: the status is unchanged and not ONLINE, so nothing happens. Then ONLINE: the
            // id is in the list, so the second clause is true and the error notification is
            // cancelled. A change to UNKNOWN never notifies.
            String previousStatus = item.getPreviousConnectionStatus();
            String lastStatus = item.getLastConnectionStatus();

            //Notify on a real status change, or when a server with an error notification comes back online
            //(an online status can always be sent); in any other case nothing is added
            if(!lastStatus.equals(previousStatus) && !lastStatus.equals("UNKNOWN")
                    && !serverDetailsIdsWithErrorNotificationEnabledList.contains(item.getId())
                    || serverDetailsIdsWithErrorNotificationEnabledList.contains(item.getId()) &&
                    lastStatus.equals("ONLINE")) {
                // Adding the id here, on the caller's thread, blocks further error notifications
                // before the async thread has posted this one.
                if(lastStatus.equals("ERROR")) {
                    isError = true;

                    //we also set in serverDetailsIdsWithErrorNotificationEnabledList the serverdetails id
                    //so further error notifications cannot be sent
                    serverDetailsIdsWithErrorNotificationEnabledList.add(item.getId());
                } else {
                    //We can remove this serverdetail id from serverDetailsIdsWithErrorNotificationEnabledList
                    serverDetailsIdsWithErrorNotificationEnabledList.remove(item.getId());

                    //The server is no longer in ERROR, so its error notification can be removed
                    String errorNotificationTag = errorNotificationTagMap.get(item.getId());
                    // Cancels with the tag stored by the async thread for the server's last error
                    // notification, then drops that tag from the map.
                    notificationManager.cancel(errorNotificationTag,
                            SHOW_ONLY_STATUS_CHANGES_AFTER_SERVER_CHECK_ERROR_CODE);

                    errorNotificationTagMap.remove(item.getId());
                }

                // Fetched in the same way for error and online items; the async method decides how
                // each item is shown.
                String content = createNotificationContent(item, mode);

                notificationList.add(new Object[]{isError, content, item});
            }
        }

        // Called even when notificationList is empty; the started thread then posts nothing.
        createServerCheckNotificationAsync(title.toString(), notificationList, mode, channelId);
    }
}
