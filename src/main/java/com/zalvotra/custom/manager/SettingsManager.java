/*
 * Keeps the app's settings as a single row in the settings table. saveOrUpdate parses a JSON
 * string from the JS side and either inserts it or copies its values onto the existing first row.
 * getSettings reads that first row and, if the table is empty, inserts defaults and returns them,
 * so reading can write. Other code reads the timeout and other values from it. areAdsDisabled asks
 * the purchase handler whether either of the two ad-removing plans is owned.
 */
package com.zalvotra.custom.manager;

import com.google.gson.Gson;
import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.dao.SettingsDao;
import com.zalvotra.custom.entities.Settings;
import com.zalvotra.custom.handlers.PurchaseAndSubscriptionHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class SettingsManager {

    private final SettingsDao settingsDao;


    public SettingsManager(){
        settingsDao = DB.getInstance().getAppDatabase().settingsDao();
    }

    /**
     * Numeric values must arrive as JSON strings, for example "10" for timeout. The two flags must
     * be JSON booleans, or a cast fails.
     */
    public void saveOrUpdate(String settingsJson){
        // This object is only saved when no settings row exists yet. Otherwise the same values are
        // copied onto the stored row, so its id is kept and no second row appears.
        Settings settings = new Settings();
        Map jsonObjectSettings = new Gson().fromJson(settingsJson, Map.class);

        settings.setTimeout(Integer.valueOf((String)jsonObjectSettings.get("timeout")));
        settings.setRefreshRate(Long.valueOf((String) jsonObjectSettings.get("refreshRate")));
        settings.setRefreshRateTimeUnit((String)jsonObjectSettings.get("refreshRateTimeUnit"));
        settings.setDelay(Long.valueOf((String)jsonObjectSettings.get("delay")));
        settings.setRetries(Integer.valueOf((String)jsonObjectSettings.get("retries")));
        settings.setNotificationType((String)jsonObjectSettings.get("notificationType"));
        settings.setShowErrorMsgInNotifications((Boolean)jsonObjectSettings.get("showErrorMsgInNotifications"));
        settings.setAreNotificationsEnabled((Boolean)jsonObjectSettings.get("areNotificationsEnabled"));

        List<Settings> allSettings = settingsDao.getAll();
        if(allSettings==null || allSettings.isEmpty()){
            settingsDao.insert(settings);
        }else{
            // The list is known to be non-empty here, so getSettings returns the first row and
            // does not create defaults.
            Settings settingsToEdit = getSettings();
            settingsToEdit.setTimeout(Integer.valueOf((String)jsonObjectSettings.get("timeout")));
            settingsToEdit.setRefreshRate(Long.valueOf((String) jsonObjectSettings.get("refreshRate")));
            settingsToEdit.setRefreshRateTimeUnit((String)jsonObjectSettings.get("refreshRateTimeUnit"));
            settingsToEdit.setDelay(Long.valueOf((String)jsonObjectSettings.get("delay")));
            settingsToEdit.setRetries(Integer.valueOf((String)jsonObjectSettings.get("retries")));
            settingsToEdit.setNotificationType((String)jsonObjectSettings.get("notificationType"));
            settingsToEdit.setShowErrorMsgInNotifications((Boolean)jsonObjectSettings.get("showErrorMsgInNotifications"));
            settingsToEdit.setAreNotificationsEnabled((Boolean)jsonObjectSettings.get("areNotificationsEnabled"));
            settingsDao.updateSettings(settingsToEdit);


        }

    }

    /**
     * When the table is empty this inserts and returns a default row. A later call then finds that
     * row and creates no second one.
     */
    public Settings getSettings(){

        List<Settings> settings = settingsDao.getAll();

        if(settings==null || settings.isEmpty()){
            return createDefaultSettings();
        }

        return settings.get(0);
    }

    /**
     * The timeout is 10 seconds, which the server checks turn into 10000 ms. The row is inserted
     * here before it is returned.
     */
    public Settings createDefaultSettings(){

        Settings settingsDefault = new Settings();

        settingsDefault.setTimeout(10);
        settingsDefault.setRefreshRate(15L);
        settingsDefault.setRefreshRateTimeUnit("SECOND");
        settingsDefault.setDelay(2000L);
        settingsDefault.setRetries(2);
        settingsDefault.setNotificationType("EVERYCHECK");
        settingsDefault.setShowErrorMsgInNotifications(false);
        settingsDefault.setAreNotificationsEnabled(true);
        settingsDao.insert(settingsDefault);

        return settingsDefault;
    }

    public void update(Settings settings){
        settingsDao.updateSettings(settings);
    }

    /**
     * Unlike getSettings, this only reads and never creates defaults.
     */
    public boolean areSettingsAlreadySet(){
        List<Settings> settings = settingsDao.getAll();
        return settings!=null && !settings.isEmpty();
    }

    /**
     * Ads count as disabled if the user owns either the remove-ads plan or the
     * unlimited-servers-with-no-ads plan. The second lookup runs only when the first returns
     * false.
     */
    public boolean areAdsDisabled() throws ExecutionException, InterruptedException {
        return PurchaseAndSubscriptionHandler.getInstance().isUserRegisteredToSpecifiedPlan(PurchaseAndSubscriptionHandler.REMOVE_ADS_PLAN)
                || PurchaseAndSubscriptionHandler.getInstance().isUserRegisteredToSpecifiedPlan(PurchaseAndSubscriptionHandler.UNLIMITED_SERVERS_REMOVE_ADS_PLAN);
    }
}
