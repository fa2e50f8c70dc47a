package com.zalvotra.custom.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One check result of a server. date is the same text the worker writes to the server's
 * lastUpdate, which is how a notification finds the log of a check.
 */
@Entity
public class Log {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public long serverDetailsId;
    public String date;
    public String errorMessage;
    public long elapsedTime;
    public String connectionStatus;

    public void setServerDetailsId(long serverDetailsId) {
        this.serverDetailsId = serverDetailsId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
