/*
 * Groups the shared enums used across the app: screens, action states, notification modes and app
 * events, plus the ModeFlags integer codes and the ProductType values, which
 * AppConstants.productType starts at SS.
 */
package app.inspection;

public final class AppTypes {
    /**
     * Order matters if anything stores ordinal(), because adding a constant in the middle shifts
     * every later value.
     */
    public enum Screen {
        IDLE,
        AUTHENTICATION,
        DASHBOARD,
        SYNCHRONIZATION,
        SOFTWAREDOWNLOAD,
        SOFTWAREUPGRADE,
        DATAPURGE,
        SETTINGS,
        ABOUT,
        INSPECTION,
        ASSETSEARCH,
        ASSETSCAN,
        REGISTRATION,
        REPORTS,
        ASSIGNEDASSETS,
        ASSIGNEDTRAININGS,
        TIMEOUTPENDING,
        SYNCFILTERRESET,
        INITIALIZING,
        ASSETEDIT,
        FORGOTPASSWORD,
        HELP,
        CONTEXTHELP,
        MANUALDATAPURGE,
        EULA

    }

    /**
     * Most requests come paired with their resulting state (START/STARTED, CANCEL/CANCELLED,
     * PAUSE/PAUSED, RESCHEDULE/RESCHEDULED, TERMINATE/TERMINATED), while INPROGRESS and COMPLETED
     * have no request form.
     */
    public enum ActionState {
        START,        //Start
        STARTED,        //Started
        CANCEL,
        CANCELLED,        //Cancelled
        PAUSE,
        PAUSED,        //Paused
        INPROGRESS,        //In Progress
        RESCHEDULE, //Reschedule
        RESCHEDULED, //Rescheduled
        COMPLETED,    //COMPLETED
        TERMINATE,    //TERMINATE
        TERMINATED /// TERMINATED
    }

    public  enum NotificationMode {
        BAR,
        POPUP,
        BARNPOPUP,
        NONE
    }

    public enum AppEvent {
        SESSIONTIMEOUT,              //Session timeout
        AUTODATAPURGE,               //Auto data purge
        AUTOSYNCHRONIZATION,         //Auto synchronization
        CRITICALUPDATEPENDING,       // software update
        SYSTEMUPDATEAVAILABLE,       // software update
        MANDATORYSYNCPENDING,        //syncronization pending
        SYSTEMBATTERYDOWN,
        NETWORKNOTAVAILABLE,
        BATTERYCHARGING,
        USERACTIVITYFOUND,
        FILEDOWNLOAD,
        FILTERRESETREQUIRED,
        UNSYNCHRONIZEDDATAAVAILABLE,
        SAVELASTSESSIONOBJECT,
        DISPLAYLOGINSCREEN,
        DISPLAYSERVERDATASCREEN,
        DISPLAYDASHBOARD,
        SYNCHRONIZATIONFAILED,
        CLOSEAPP,
        KEYBOARD_HIDE,
        KEYBOARD_SHOW,
        INTERNET_CONNECTED

    }
    /**
     * Mode codes are plain int constants, 1 and 2, rather than enum values, and the class holds
     * only statics.
     */
    public static final class ModeFlags
    {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;

        private static final int[] MODES =  new int[]
                {

                        MODE_ONE,
                        MODE_TWO
                };
        protected ModeFlags()
        {
        }

    }

    public enum ProductType
    {
        SS,
        HPS
    };
}
