/*
 * Lists app features, each tagged with a ModuleGroup code and two AccessLevel values, primary and
 * secondary. Worker features sit under GROUP_WORKER, most settings under GROUP_SETTINGS, and
 * GENERAL_SETTINGS, DATABASE and REMOTE_HOST under GROUP_CONNECTION. END closes the list with
 * GROUP_END and NA on both levels. It is still a value, so loops over values(), such as the one in
 * SubscriptionStore.saveSubscriptions, include it.
 */
package app.inspection;

public enum FeaturePermission {

    WORKER_LIST(ModuleGroup.GROUP_WORKER,AccessLevel.READ,AccessLevel.NA),
    ASSET_INSPECTION(ModuleGroup.GROUP_WORKER,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    SOFTWARE_UPDATE(ModuleGroup.GROUP_WORKER,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    REPORTS(ModuleGroup.GROUP_WORKER,AccessLevel.READ,AccessLevel.READ),
    ASSET_REGISTRATION(ModuleGroup.GROUP_WORKER,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    UNLOCK_USER(ModuleGroup.GROUP_WORKER,AccessLevel.READ_WRITE,AccessLevel.NA),
    TRAINING_LIST(ModuleGroup.GROUP_WORKER,AccessLevel.READ,AccessLevel.READ),
    INSPECTION_HISTORY(ModuleGroup.GROUP_WORKER,AccessLevel.READ,AccessLevel.READ),
    ADVANCED_ASSET_DETAILS(ModuleGroup.GROUP_WORKER,AccessLevel.READ,AccessLevel.READ),
    RANDOM_INSPECTION(ModuleGroup.GROUP_WORKER,AccessLevel.READ_WRITE,AccessLevel.NA),
    ASSET_EDIT(ModuleGroup.GROUP_WORKER,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),

    GENERAL_SETTINGS(ModuleGroup.GROUP_CONNECTION,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    SCAN_MODE(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    DEVICE_PAIRING(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    LANGUAGE(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    SCREEN_ORIENTATION(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    EMAIL_ID(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    USER_ACCOUNT_LOCK(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    LOG_MODE(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    AUTO_LOG_OFF_IN(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    DATABASE(ModuleGroup.GROUP_CONNECTION,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    DATA_RETENTION_IN_DB(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.NA),
    AUTO_PURGE_OPTIONS(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.NA),
    /**
     * The only feature besides END with NA on both access levels.
     */
    DELETE_DATA_FROM_LOCAL_DB(ModuleGroup.GROUP_SETTINGS,AccessLevel.NA,AccessLevel.NA),
    AUTOMATIC_DB_SYNC(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    MANDATORY_SYNC_IN(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    SYNC_OPTION(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    INSPECTION_DUE(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    REMOTE_HOST(ModuleGroup.GROUP_CONNECTION,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),
    HOST_NAME(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    USER_NAME(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    PASSWORD(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ),
    CONNECT(ModuleGroup.GROUP_SETTINGS,AccessLevel.READ_WRITE,AccessLevel.READ_WRITE),

    END(ModuleGroup.GROUP_END,AccessLevel.NA,AccessLevel.NA);


    /**
     * Declared from no access to full access, so ordinal order also runs NA < READ < READ_WRITE.
     */
    public enum AccessLevel
    {
        NA,
        READ,
        READ_WRITE
    }

    /**
     * Group codes are plain ints starting at 1, and GROUPS lists all four.
     */
    public static final class ModuleGroup
    {
        public static final int GROUP_END = 1;
        public static final int GROUP_WORKER= 2;
        public static final int GROUP_SETTINGS = 3;
        public static final int GROUP_CONNECTION = 4;


        private static final int[] GROUPS =  new int[]
                {
                        GROUP_END,
                        GROUP_WORKER,
                        GROUP_SETTINGS,
                        GROUP_CONNECTION
                };
        protected ModuleGroup()
        {
        }

    }
    /**
     * These fields are package-private and not final, so code in this package can change a
     * constant's group or access. Because each constant is a single shared instance, such a change
     * is seen everywhere.
     */
    int group;
    AccessLevel primaryAccess;
    AccessLevel secondaryAccess;
    FeaturePermission(int Group, AccessLevel primaryAccess,AccessLevel secondaryAccess)
    {
        this.group = Group;
        this.primaryAccess = primaryAccess;
        this.secondaryAccess  = secondaryAccess;
    }
}
