/*
 * Passes log queries and deletions straight through to the log DAO of the shared app database,
 * fetching the DAO from the DB singleton on each call. Logs are read or deleted per server details
 * id, or all at once.
 */
package com.zalvotra.custom.manager;

import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.entities.Log;

import java.util.List;

public class LogManager {


    public List<Log> getByServerDetailsId(int serverDetailsId){
       return   DB.getInstance().getAppDatabase().logDao().getByServerDetailsId(serverDetailsId);
    }

    public void deleteLogsForSpecifiedServerDetailsId(long serverDetailsId){
         DB.getInstance().getAppDatabase().logDao().deleteLogsForSpecifiedServerDetailsId(serverDetailsId);
    }

    public void deleteAll(){
        DB.getInstance().getAppDatabase().logDao().deleteAll();
    }
}
