/*
 * Exposes process-wide static access to the app context, the current activity, shared components
 * and the state manager. onCreate runs first: it records the instance, starts Localytics, replaces
 * a stored default app version and resets the schema flag. An activity must then call initialize.
 * That call stores the activity, reads the tablet flag and fills unset preferences with defaults
 * while no server user is saved. It also loads English labels on first run and sets up the state
 * manager and file directories. Getters called before these steps return null or throw a
 * NullPointerException.
 */
package com.dravotro.inspectionmanager.utilities.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.datapurger.DataPurgeManager;
import com.dravotro.inspectionmanager.statemanager.StateManager;
import com.localytics.android.Localytics;

import org.json.JSONObject;

import pl.selvin.android.syncframework.Setup;

import app.inspection.AppComponents;
import app.inspection.FileStorage;
import app.inspection.SerializableHolder;
import app.inspection.SessionPrefs;
import app.inspection.SettingsKeys;
import app.inspection.SyncCoordinator;

public class Application extends android.app.Application {

    /**
     * Set in onCreate; getAppContext and initialize dereference it, so both need onCreate to have
     * run.
     */
    private static Application instance = null;
    /**
     * Holds the last Activity passed to initialize and is null until then.
     */
    private static Activity currentActivity = null;
    private static AppComponents components = null;
    private static StateManager stateManager = null;
    private static SerializableHolder appConfig = null;

    /**
     * Read from the R.bool.isTablet resource in initialize, so it stays false until initialize
     * runs.
     */
    public static boolean isTablet;
    public static String languageCode;
    public static JSONObject configJson = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Localytics.autoIntegrate(this);

        try {
            // Reuses components if they were already fetched in this process; otherwise fetches
            // them here so settings is available below.
            if (components == null) {
                components = AppComponents.getInstance();
            }
            // If the package lookup fails, the empty catch skips the version update and startup
            // continues.
            String sVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // Replaces the stored version only while it still reads "1.0" in any letter case. For
            // example, a stored "1.0" becomes the installed versionName, while any other stored
            // value is left as is.
            if (components.settings.getAppVersion().equalsIgnoreCase("1.0")) {
                components.settings.setAppVersion(sVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        components.settings.getSchemaChangeFlag();

        // Resets the schema-change flag to -1 on every process start; components were set before
        // anything in the try block could throw.
        components.settings.setSchemaChangeFlag(-1);

    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Requires initialize to have run. It returns the application context reached through the
     * stored activity, not the activity itself.
     */
    public static Context getActivityContext() {
        return currentActivity.getApplicationContext();
    }

    /**
     * Unlike getDatabaseAdapter and getDataPurgeManager, this and getSyncManager do not check
     * components for null, so they throw if called before components are fetched.
     */
    public static SessionPrefs getPreferences() {
        return components.settings;
    }

    public static SyncCoordinator getSyncManager() {
        return components.coordinator;
    }

    public static DatabaseAdapter getDatabaseAdapter() {
        // Returns null instead of throwing when components have not been fetched yet.
        return components != null ? components.databaseAdapter : null;
    }

    public static StateManager getStateManager() {
        // Null until initialize reaches its final steps.
        return stateManager;
    }

    public static DataPurgeManager getDataPurgeManager() {
        return components != null ? components.dataPurgeManager : null;
    }

    public static void initialize(Activity activity) {
        currentActivity = activity;
        // Fetches components again even if onCreate already set them.
        components = AppComponents.getInstance();
        isTablet = instance.getApplicationContext().getResources().getBoolean(R.bool.isTablet);

        // Seed default preference values while no server user is stored
        if (components.settings.getServerUserName().length() <= 0) {
            // Each int read below passes 0 as the fallback, so a stored 0 counts as unset, just
            // like an empty string or false. For example, a missing scan mode reads back 0 and
            // gets SCAN_MODE.intValue, while a stored 3 is kept.
            SessionPrefs prefs = components.settings;
            SettingsKeys.Setting setting = SettingsKeys.Setting.HOST_NAME;

            try {
                if (prefs.getIntPref(R.string.prefScanMode, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefScanMode, SettingsKeys.Setting.SCAN_MODE.intValue);
                if (prefs.getIntPref(R.string.prefLanguage, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefLanguage, SettingsKeys.Setting.LANGUAGE.intValue);

                int orientation = prefs.getIntPref(R.string.prefScreenOrientation, 0x0);

                // setScreenOrientation runs in both branches: with the default when the stored
                // value is 0, otherwise with the stored value itself.
                if (orientation == 0x0) {
                    prefs.setScreenOrientation(SettingsKeys.Setting.SCREEN_ORIENTATION.intValue);
                } else {
                    prefs.setScreenOrientation(orientation);
                }

                if (prefs.getString(R.string.prefEMAILID, "").isEmpty())
                    prefs.setStringPref(R.string.prefEMAILID, SettingsKeys.Setting.EMAIL_ID.defaultValue);

                // After the outer test has found 0, the inner comparison rereads the same value
                // and skips the write only when the default is itself 0.
                if (prefs.getIntPref(R.string.prefUserLockDuration, 0x0) == 0x0)
                    if (SettingsKeys.Setting.USER_LOCK_DURATION.intValue != prefs.getIntPref(R.string.prefUserLockDuration, 0x0))
                        prefs.setIntPref(R.string.prefUserLockDuration, SettingsKeys.Setting.USER_LOCK_DURATION.intValue);
                if (prefs.getIntPref(R.string.prefLoggerMode, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefLoggerMode, SettingsKeys.Setting.LOG_MODE.intValue);
                if (prefs.getIntPref(R.string.prefAutoLogOffDuration, 0x0) == 0x0)
                    if (SettingsKeys.Setting.AUTO_LOGOFF_DURATION.intValue != prefs.getIntPref(R.string.prefAutoLogOffDuration, 0x0))
                        prefs.setIntPref(R.string.prefAutoLogOffDuration, SettingsKeys.Setting.AUTO_LOGOFF_DURATION.intValue);
                if (prefs.getIntPref(R.string.prefDataRetensionPeriod, 0x0) == 0x0)
                    if (SettingsKeys.Setting.DATA_RETENTION_PERIOD.intValue != prefs.getIntPref(R.string.prefDataRetensionPeriod, 0x0))
                        prefs.setIntPref(R.string.prefDataRetensionPeriod, SettingsKeys.Setting.DATA_RETENTION_PERIOD.intValue);

                // For booleans, false counts as unset, so a stored false is replaced by the
                // default whenever this block runs.
                if (!prefs.getBoolPref(R.string.prefAutoPurgeOptionsWorker))
                    prefs.setBoolPref(R.string.prefAutoPurgeOptionsWorker, SettingsKeys.Setting.AUTO_PURGE_OPTIONS_WORKER.intValue != 0);
                if (!prefs.getBoolPref(R.string.prefAutoPurgeOptionsAssets))
                    prefs.setBoolPref(R.string.prefAutoPurgeOptionsAssets, SettingsKeys.Setting.AUTO_PURGE_OPTIONS_ASSETS.intValue != 0);
                if (prefs.getIntPref(R.string.prefAutoDataSyncInterval, 0x0) == 0x0)
                    if (SettingsKeys.Setting.AUTO_DB_SYNC_INTERVAL.intValue !=
                            prefs.getIntPref(R.string.prefAutoDataSyncInterval, 0x0))
                        prefs.setIntPref(R.string.prefAutoDataSyncInterval, SettingsKeys.Setting.AUTO_DB_SYNC_INTERVAL.intValue);
                if (prefs.getIntPref(R.string.prefManadatorySyncDuration, 0x0) == 0x0)
                    if (SettingsKeys.Setting.MANDATORY_DB_SYNC_INTERVAL.intValue !=
                            prefs.getIntPref(R.string.prefManadatorySyncDuration, 0x0))
                        prefs.setIntPref(R.string.prefManadatorySyncDuration, SettingsKeys.Setting.MANDATORY_DB_SYNC_INTERVAL.intValue);

                if (prefs.getIntPref(R.string.prefSyncOption, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefSyncOption, SettingsKeys.Setting.SYNC_OPTION.intValue);
                if (prefs.getIntPref(R.string.prefSyncStatus, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefSyncStatus, SettingsKeys.Setting.SYNC_STATUS.intValue);

                if (prefs.getString(R.string.prefSyncSiteName, "").isEmpty())
                    prefs.setStringPref(R.string.prefSyncSiteName, SettingsKeys.Setting.SITE_NAME.defaultValue);

                // Uses -1 as the unset marker, so a stored inspection-due value of 0 is kept,
                // unlike the other int preferences.
                if (-1 == prefs.getIntPref(R.string.prefInspectionDue, -1))
                    if (SettingsKeys.Setting.INSPECTION_DUE.intValue !=
                            prefs.getIntPref(R.string.prefInspectionDue, -1))
                        prefs.setIntPref(R.string.prefInspectionDue, SettingsKeys.Setting.INSPECTION_DUE.intValue);
                if (prefs.getString(R.string.loginservermode, "").isEmpty())
                    prefs.setStringPref(R.string.loginservermode, SettingsKeys.Setting.SERVER_3S_MODE.defaultValue);

                // The sync service URL is set only on this path, that is, only while no server
                // user name is stored.
                Setup.setServiceUrl(MIMUtilities.getMimUrl());

                if (prefs.getString(R.string.prefForgotPasswordUrl, "").isEmpty())
                    prefs.setForgotPasswordUrl(SettingsKeys.Setting.FORGOT_PASSWORD_URL_DEV.defaultValue);
                if (prefs.getString(R.string.prefHSEportalUrl, "").isEmpty())
                    prefs.setHseportalUrl(SettingsKeys.Setting.HSE_PORTAL_DEV.defaultValue);
                if (prefs.getString(R.string.prefToreionUrl, "").isEmpty())
                    prefs.setToreionUrl(SettingsKeys.Setting.TOREION_URL_DEV.defaultValue);

                if (prefs.getIntPref(R.string.prefSoftwareUpdateCheck, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefSoftwareUpdateCheck, SettingsKeys.Setting.SOFTWARE_UPDATE_CHECK.intValue);
                if (prefs.getIntPref(R.string.prefCriticalUpdateDue, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefCriticalUpdateDue, SettingsKeys.Setting.CRITICAL_UPDATE_DUE.intValue);
                if (prefs.getIntPref(R.string.prefInvalidLoginAttempt, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefInvalidLoginAttempt, SettingsKeys.Setting.INVALID_LOGIN_ATTEMPS.intValue);
                if (prefs.getIntPref(R.string.prefServerConfigCheckInterval, 0x0) == 0x0)
                    prefs.setIntPref(R.string.prefServerConfigCheckInterval, SettingsKeys.Setting.SERVER_CONFIG_CHECK_INTERVAL.intValue);

                if (prefs.getString(R.string.prefFirstLogin, "").isEmpty()) {
                    prefs.setStringPref(R.string.prefFirstLogin, SettingsKeys.Setting.IS_FIRST.defaultValue);
                }

                // Records the first start time once; later runs find a non-zero value and keep it.
                if (0L == prefs.getLongPref(R.string.prefApplicationFirstStartTime, 0L)) {
                    prefs.setLongPref(R.string.prefApplicationFirstStartTime, System.currentTimeMillis());
                }

            } catch (Exception e) {
                // An exception skips the remaining defaults in this block, but initialize still
                // carries on below.
                e.printStackTrace();
            }
        }

        String firstTime = components.settings.getLabel("First_Time", "");
        // An empty "First_Time" label, including the empty fallback when the key is absent, loads
        // the English labels.
        if (firstTime.equalsIgnoreCase("")) {
            MIMUtilities.loadLanguageForLocale("en");
        }
        // Assigned only here, after the preferences are seeded, so getStateManager returns null
        // until the first initialize call gets this far.
        stateManager = StateManager.getInstance();
        // Directory setup runs on every initialize call, not only the first.
        FileStorage.initDirectories();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static SerializableHolder getConfig() {
        return appConfig;
    }
}
