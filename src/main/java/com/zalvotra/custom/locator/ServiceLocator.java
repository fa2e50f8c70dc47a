/*
 * Gives the app a single ServiceLocator and, through it, one settings, server details, log and
 * consent manager each. Every manager is built on its getter's first call and reused afterwards.
 * All getters are synchronized, so two threads asking at once still get the same object. Because a
 * manager is built only when first asked for, the database setup must run before that first
 * request.
 */
package com.zalvotra.custom.locator;

import com.zalvotra.custom.manager.ConsentManager;
import com.zalvotra.custom.manager.LogManager;
import com.zalvotra.custom.manager.ServerDetailsManager;
import com.zalvotra.custom.manager.SettingsManager;

/**
 * Hands out one instance of each manager. A manager is made on first request, so DB.init must
 * have run before then.
 */
public class ServiceLocator {

    /**
     * Held statically so every caller shares the managers below. MigrationTest clears it by
     * reflection to get fresh managers.
     */
    private static ServiceLocator instance;
    private SettingsManager settingsManager;
    private ServerDetailsManager serverDetailsManager;
    private LogManager logManager;
    private ConsentManager consentManager;

    private ServiceLocator() {

    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public synchronized SettingsManager getSettingsManager() {
        if (settingsManager == null) {
            settingsManager = new SettingsManager();
        }
        return settingsManager;
    }

    public synchronized ServerDetailsManager getServerDetailsManager() {
        if (serverDetailsManager == null) {
            serverDetailsManager = new ServerDetailsManager();
        }
        return serverDetailsManager;
    }

    public synchronized LogManager getLogManager() {
        if (logManager == null) {
            logManager = new LogManager();
        }
        return logManager;
    }

    public synchronized ConsentManager getConsentManager() {
        if (consentManager == null) {
            consentManager = new ConsentManager();
        }
        return consentManager;
    }
}
