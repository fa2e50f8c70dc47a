/*
 * Holds one monitored server as a Room row, with each public field mapped to a column of the
 * ServerDetails table created in AppDatabase_Impl. String fields become nullable TEXT columns and
 * int fields become NOT NULL INTEGER columns, so a port, TTL or packet size that was never set is
 * stored as 0. The getters and setters only read and write the fields and do no checks.
 */
package com.zalvotra.custom.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A monitored server. type is WEB, SIMPLE_SERVER or SCHEDULED_PING; acceptedHttpCodes is JSON
 * array text such as "[200,301]"; the connection statuses are ONLINE, ERROR or UNKNOWN.
 */
@Entity
public class ServerDetails {

    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign the next id; a nonzero id is
     * written as given.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String type;
    public String serverDisplayName;
    public String ipOrUrl;
    /**
     * creationDate and lastUpdate are stored as text, not timestamps, so their format and sort
     * order depend only on the code that writes them.
     */
    public String creationDate;
    public String lastConnectionStatus;
    public String previousConnectionStatus;
    public String httpMethod;
    public String httpProtocol;
    public String acceptedHttpCodes;
    /**
     * serverPort, pingTTL and pingPacketSize are primitives, so these columns never hold null, and
     * a row that never set them stores 0.
     */
    public int serverPort;
    public int pingTTL;
    public int pingPacketSize;
    public String lastUpdate;
    public String lastConnectionStatusMessage;
    public String lastMonitoringId;

    /**
     * id has no setter, so it changes only through the public field, which is how Room fills it.
     */
    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServerDisplayName() {
        return serverDisplayName;
    }

    public void setServerDisplayName(String serverDisplayName) {
        this.serverDisplayName = serverDisplayName;
    }

    public String getIpOrUrl() {
        return ipOrUrl;
    }

    public void setIpOrUrl(String ipOrUrl) {
        this.ipOrUrl = ipOrUrl;
    }

    /**
     * creationDate and lastConnectionStatusMessage have setters but no getters, so they can be
     * read only through their public fields.
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastConnectionStatus() {
        return lastConnectionStatus;
    }

    public void setLastConnectionStatus(String lastConnectionStatus) {
        this.lastConnectionStatus = lastConnectionStatus;
    }

    public String getPreviousConnectionStatus() {
        return previousConnectionStatus;
    }

    public void setPreviousConnectionStatus(String previousConnectionStatus) {
        this.previousConnectionStatus = previousConnectionStatus;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpProtocol() {
        return httpProtocol;
    }

    public void setHttpProtocol(String httpProtocol) {
        this.httpProtocol = httpProtocol;
    }

    public String getAcceptedHttpCodes() {
        return acceptedHttpCodes;
    }

    public void setAcceptedHttpCodes(String acceptedHttpCodes) {
        this.acceptedHttpCodes = acceptedHttpCodes;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getPingTTL() {
        return pingTTL;
    }

    public void setPingTTL(int pingTTL) {
        this.pingTTL = pingTTL;
    }

    public int getPingPacketSize() {
        return pingPacketSize;
    }

    public void setPingPacketSize(int pingPacketSize) {
        this.pingPacketSize = pingPacketSize;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLastConnectionStatusMessage(String lastConnectionStatusMessage) {
        this.lastConnectionStatusMessage = lastConnectionStatusMessage;
    }

    public String getLastMonitoringId() {
        return lastMonitoringId;
    }

    public void setLastMonitoringId(String lastMonitoringId) {
        this.lastMonitoringId = lastMonitoringId;
    }
}
