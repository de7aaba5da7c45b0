/*
 * Lists application settings as enum constants. Each constant has a numeric code, an int value, a
 * default string, a description and a unit. Several groups repeat the same four address keys per
 * server environment (no suffix, PROD, UAT, DEV, SI), each with its own default. The static
 * settingsStore field is package-visible for code that works with these settings.
 */
package app.inspection;

public final class            SettingsKeys///Global Settings Handling
{
   /**
    * Starts as null, and nothing in this class assigns it.
    */
   static SessionPrefs      settingsStore = null;
   public enum Setting
   {
      /**
       * The second argument is stored in intValue, and the constructor names it _kind. Entries
       * with a unit pair it with that unit. For example, AUTO_LOGOFF_DURATION gives 30 minutes and
       * MANDATORY_DB_SYNC_INTERVAL gives 48 hours.
       */
      SCAN_MODE(1001, 1, "", "", ""),
      RFID_DEVICENAME(1002, 0, "", "", ""),
      RFID_DEVICEADDR(1003, 0, "", "", ""),
      LANGUAGE(1004, 1, "", "", ""),
      SCREEN_ORIENTATION(1005, 2, "", "", ""),
      EMAIL_ID(1006, 0, "", "", ""),
      USER_LOCK_DURATION(1007, 2,"", "", "hours"),
      LOG_MODE(1008, 3,"", "", ""),
      AUTO_LOGOFF_DURATION(1009, 30, "", "", "minutes"),
      DATA_RETENTION_PERIOD(1020, 2, "", "", "months"),
      AUTO_PURGE_OPTIONS_WORKER(1021, 0, "", "", ""),
      AUTO_PURGE_OPTIONS_ASSETS(1022, 0, "", "", ""),
      AUTO_DB_SYNC_INTERVAL(1023, 20, "","", "minutes"),
      MANDATORY_DB_SYNC_INTERVAL(1024, 48, "", "", "hours"),
      SYNC_OPTION(1025, 1, "", "", ""),
      SITE_NAME(1026, 0, "", "", ""),
      INSPECTION_DUE(1027, 1, "", "", "months"),
      SERVER_NAME(1040, 0, "", "", ""),
      SERVER_USER_NAME(1041, 0, "", "", ""),
      SERVER_PASSWORD(1042, 0, "", "", ""),
		LOAD_SETTINGS(1050, 0, "", "", ""),
      SOFTWARE_UPDATE_CHECK(1051, 1, "", "", "days"),
      /**
       * Non-empty defaults appear only here, on IS_FIRST, on the environment address entries and
       * on the three server mode entries. Every other default is empty.
       */
      INVALID_LOGIN_ATTEMPS(1052, 4, "4", "", ""),
      CRITICAL_UPDATE_DUE(1053, 30, "", "", "days"),
      APPLICATION_VERSION (1054, 0, "", "", ""),
      ANDROID_VERSION(1055, 0, "", "", ""),
      COPYRITE_NOTICE(1056, 0, "", "", ""),
      SERVER_CONFIG_CHECK_INTERVAL(1057, 1, "", "", "days"),
      ASSET_REGISTRATION_DATA(1058, 0, "", "", ""),
      SYNC_STATUS(1059, 0, "", "", ""),
      IS_FIRST(1063, 0, "0", "", ""),
      /**
       * Host defaults are written without a scheme, unlike the other address entries, which start
       * with https.
       */
      HOST_NAME(1060, 0, "qa-sync.example/mim/", "", ""),
      FORGOT_PASSWORD_URL(1043, 0, "https://qa-login.example/profile/ForgotPassword.jsp", "", ""),
      HSE_PORTAL(1072, 0, "https://qa-portal.example/shse/", "", ""),
      TOREION_URL(1073, 0, "https://qa-hse.example/", "", ""),
      HOST_NAME_PROD(1090,0,"sync.example/mimsyncservice", "", ""),
      FORGOT_PASSWORD_URL_PROD(1093,0,"https://login.example/profile/ForgotPassword.jsp", "", ""),
      HSE_PORTAL_PROD(1092,0,"https://portal.example/shse/", "", ""),
      TOREION_URL_PROD(1093,0,"https://hse.example/", "", ""),
      HOST_NAME_UAT(11090,0,"uat-sync.example/mimsyncservice", "", ""),
      FORGOT_PASSWORD_URL_UAT(11093,0,"https://login.example/profile/ForgotPassword.jsp", "", ""),
      HSE_PORTAL_UAT(11092,0,"https://portal.example/shse/", "", ""),
      TOREION_URL_UAT(11093,0,"https://uat-hse.example/", "", ""),
      HOST_NAME_DEV(1080,0,"dev-sync.example/mim", "", ""),
      FORGOT_PASSWORD_URL_DEV(1081,0,"https://dev-login.example/profile/ForgotPassword.jsp", "", ""),
      HSE_PORTAL_DEV(1082,0,"https://dev-portal.example/shse/", "", ""),
      TOREION_URL_DEV(1083,0,"https://dev-hse.example/", "", ""),

      /**
       * Codes are not unique: the DEV and SI groups both use 1080 to 1083, so a code alone does
       * not pick one entry; the enum constant does.
       */
      HOST_NAME_SI(1080,0,"si-sync.example/mim", "", ""),
      FORGOT_PASSWORD_URL_SI(1081,0,"https://dev-login.example/profile/ForgotPassword.jsp", "", ""),
      HSE_PORTAL_SI(1082,0,"https://dev-portal.example/shse/", "", ""),
      TOREION_URL_SI(1083,0,"https://dev-hse.example/", "", ""),



      /**
       * The three mode entries default to text labels rather than addresses, with int value 0 and
       * no unit.
       */
      LOGIN_SERVER_MODE(1100, 0, "Safety", "", ""),
      SERVER_3S_MODE(1101, 0, "Safety", "", ""),
      SERVER_CWA_MODE(1102, 0, "CWA Login", "", "");


      /**
       * code and description are private and have no getter here, so only intValue, defaultValue
       * and unit can be read from outside. Those public fields are not final, so assigning one
       * changes it for every user of that constant.
       */
      private int code;
      public int intValue;
      public String defaultValue;
      private String description;
      public String unit;

      Setting(final int _code, final int _kind, final String _defValue, final String _desc, final String _unit)
      {
         code = _code;
         intValue = _kind;
         defaultValue = _defValue;
         description = _desc;
         unit = _unit;
      }

   };
}
