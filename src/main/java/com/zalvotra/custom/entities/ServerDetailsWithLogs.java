package com.zalvotra.custom.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A server together with all of its Log rows.
 */
public class ServerDetailsWithLogs {

    @Embedded
    public ServerDetails serverDetails;

    @Relation(parentColumn = "id", entityColumn = "serverDetailsId")
    public List<Log> logs;
}
