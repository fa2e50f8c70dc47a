/*
 * Holds the app's monitoring settings as one Room row whose fields map onto the Settings table
 * columns. Primitive fields become NOT NULL INTEGER columns, with booleans stored as 0 or 1, and
 * the two String fields become nullable TEXT columns.
 */
package com.zalvotra.custom.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The app's single settings row. Timeout is in seconds, delay in milliseconds, and the refresh
 * rate is counted in refreshRateTimeUnit (SECOND, MINUTE or HOUR).
 */
@Entity
public class Settings {

    /**
     * With autoGenerate, a row inserted with id 0 gets its id from SQLite.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * A new object starts with every number at 0 and both flags false until its setters run.
     */
    public int timeout;
    public long refreshRate;
    /**
     * The unit is stored as free text, so the table itself does not reject a value other than
     * SECOND, MINUTE or HOUR.
     */
    public String refreshRateTimeUnit;
    public long delay;
    public int retries;
    public boolean areNotificationsEnabled;
    public String notificationType;
    public boolean showErrorMsgInNotifications;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(long refreshRate) {
        this.refreshRate = refreshRate;
    }

    public String getRefreshRateTimeUnit() {
        return refreshRateTimeUnit;
    }

    public void setRefreshRateTimeUnit(String refreshRateTimeUnit) {
        this.refreshRateTimeUnit = refreshRateTimeUnit;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Room maps columns by the public field names, so this getter's are-prefix has no effect on
     * the column name.
     */
    public boolean areNotificationsEnabled() {
        return areNotificationsEnabled;
    }

    public void setAreNotificationsEnabled(boolean areNotificationsEnabled) {
        this.areNotificationsEnabled = areNotificationsEnabled;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public boolean isShowErrorMsgInNotifications() {
        return showErrorMsgInNotifications;
    }

    public void setShowErrorMsgInNotifications(boolean showErrorMsgInNotifications) {
        this.showErrorMsgInNotifications = showErrorMsgInNotifications;
    }
}
