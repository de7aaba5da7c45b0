/*
 * Stores app settings and per-user login records in Android SharedPreferences. Instance methods
 * read and write the preferences object passed in at construction, mostly under keys resolved from
 * string resource ids through the held context, plus a few literal keys, and most writes commit
 * synchronously. Static methods instead open the login-details and session-object preference files
 * through Application's context and parse each stored value as a JSON string. They decrypt GUID
 * fields with AesCipher, then report, rewrite or remove matching records. StorageKind supplies the
 * integer codes that getStoragePath and setStoragePath switch on.
 */
package app.inspection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences wrapper for the inspection app.
 */
public final class SessionPrefs {

    /**
     * Used only to turn resource ids into preference key strings.
     */
    public final Context context;
    public final SharedPreferences prefs;
    public String userId;
    public String password;

    public SessionPrefs(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Every resource-keyed getter and setter goes through this, so an id and its key stay paired;
     * changing the resource text changes the key and leaves values stored under the old text
     * unreachable.
     */
    private String resourceString(int id) {
        return context.getString(id);
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public final int getIntPref(int resId, int defaultValue) {
        String key = resourceString(resId);
        return this.prefs.getInt(key, defaultValue);
    }

    public final void setIntPref(int resId, int value) {
        String key = resourceString(resId);
        Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here and in the other setters.
        editor.commit();
    }

    /**
     * An absent key reads as false; callers cannot supply another default.
     */
    public final boolean getBoolPref(int resId) {
        String key = resourceString(resId);
        return this.prefs.getBoolean(key, false);
    }

    public final void setBoolPref(int resId, boolean value) {
        String key = resourceString(resId);
        Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * String counterpart of getIntPref; the one-argument getString(String) further down reads a
     * raw key instead of a resource id.
     */
    public final String getString(int resId, String defaultValue) {
        String key = resourceString(resId);
        return this.prefs.getString(key, defaultValue);
    }

    public final void setStringPref(int resId, String value) {
        String key = resourceString(resId);
        Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public final long getLongPref(int resId, long defaultValue) {
        String key = resourceString(resId);
        return this.prefs.getLong(key, defaultValue);
    }

    public final void setLongPref(int resId, long value) {
        String key = resourceString(resId);
        Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Uses a literal key rather than a resource id; getAppVersion reports "1.0" whenever this key
     * is absent, including right after clearAppVersion.
     */
    public final void setAppVersion(String version) {
        Editor editor = this.prefs.edit();
        editor.putString("AppVersionPreference", version);
        editor.commit();
    }

    public final String getAppVersion() {
        return this.prefs.getString("AppVersionPreference", "1.0");
    }

    public final void clearAppVersion() {
        Editor editor = this.prefs.edit();
        editor.remove("AppVersionPreference");
        editor.commit();
    }

    /**
     * apply updates memory at once and writes to disk asynchronously, unlike the commit-based
     * setters; getSchemaChangeFlag reports -1 until this has been called.
     */
    public final void setSchemaChangeFlag(int value) {
        Editor editor = this.prefs.edit();
        editor.putInt("AppVersionHasSchemaChange", value);
        editor.apply();
    }

    public final int getSchemaChangeFlag() {
        return this.prefs.getInt("AppVersionHasSchemaChange", -1);
    }

    /**
     * Stores the orientation under the prefScreenOrientation resource key.
     */
    public final void setScreenOrientation(int orientation) {
        getIntPref(R.string.prefScreenOrientation, 0);
        setIntPref(R.string.prefScreenOrientation, orientation);
    }

    /**
     * getLabel, getStoredString and getSavedString all read a raw key with the given default and
     * behave the same.
     */
    public final String getLabel(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public final String getStoredString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public final String getSavedString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    /**
     * putString and putStoredString both write a raw key and commit; they pair with the raw-key
     * getters above.
     */
    public final void putString(String key, String value) {
        Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public final void putStoredString(String key, String value) {
        Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Removes every stored setting and label.
     */
    public final void clear() {
        Editor editor = this.prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Decrypts only when both the ciphertext and the key string are non-empty. For example, a
     * stored password with an empty key entry returns fallback without calling AesCipher.decrypt.
     */
    public final String decryptServerPassword(String fallback) {
        String encrypted = getString(R.string.prefServerPassword, "");
        String keyBlob = getString(R.string.prefServerPasswordKey, "");
        if (encrypted != null && !encrypted.isEmpty() && keyBlob != null && !keyBlob.isEmpty()) {
            AesCipher cipher = new AesCipher();
            return AesCipher.decrypt(encrypted, keyBlob);
        }
        return fallback;
    }

    /**
     * Same two-entry rule as decryptServerPassword, but returns "" when either entry is empty.
     */
    public final String getServerUserName() {
        String encrypted = getString(R.string.prefServerUserName, "");
        String keyBlob = getString(R.string.prefServerUserNameKey, "");
        if (encrypted != null && !encrypted.isEmpty() && keyBlob != null && !keyBlob.isEmpty()) {
            AesCipher cipher = new AesCipher();
            return AesCipher.decrypt(encrypted, keyBlob);
        }
        return "";
    }

    public final void setForgotPasswordUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                setStringPref(R.string.prefForgotPasswordUrl, url);
            } else {
                setStringPref(R.string.prefForgotPasswordUrl, "");
            }
        } else {
            setStringPref(R.string.prefForgotPasswordUrl, "");
        }
    }

    public final void setHseportalUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                setStringPref(R.string.prefHSEportalUrl, url);
            } else {
                setStringPref(R.string.prefHSEportalUrl, "");
            }
        } else {
            setStringPref(R.string.prefHSEportalUrl, "");
        }
    }

    public final void setToreionUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                setStringPref(R.string.prefToreionUrl, url);
            } else {
                setStringPref(R.string.prefToreionUrl, "");
            }
        } else {
            setStringPref(R.string.prefToreionUrl, "");
        }
    }

    /**
     * A known kind returns the stored path, or fallback when none is stored. An unknown kind
     * returns "" and ignores fallback, so getStoragePath(9, "/x") yields "".
     */
    public final String getStoragePath(int storageKind, String fallback) {
        String path = "";
        switch (storageKind) {
            case StorageKind.downloads:
                path = getString(R.string.prefApplicationDownloadsPath, fallback);
                break;
            case StorageKind.images:
                path = getString(R.string.prefApplicationImagesPath, fallback);
                break;
            case StorageKind.logs:
                path = getString(R.string.prefLogFilesPath, fallback);
                break;
            case StorageKind.temp:
                path = getString(R.string.prefTempFiles, fallback);
                break;
            case StorageKind.notifications:
                path = getString(R.string.prefNotifiFilesPath, fallback);
                break;
        }
        return path;
    }

    /**
     * An unknown kind matches no case and writes nothing.
     */
    public final void setStoragePath(int storageKind, String value) {
        switch (storageKind) {
            case StorageKind.downloads:
                setStringPref(R.string.prefApplicationDownloadsPath, value);
                break;
            case StorageKind.images:
                setStringPref(R.string.prefApplicationImagesPath, value);
                break;
            case StorageKind.logs:
                setStringPref(R.string.prefLogFilesPath, value);
                break;
            case StorageKind.temp:
                setStringPref(R.string.prefTempFiles, value);
                break;
            case StorageKind.notifications:
                setStringPref(R.string.prefNotifiFilesPath, value);
                break;
        }
    }

    /**
     * Reads a raw key with "" as the default and prints the key and value to standard output
     * before returning.
     */
    public final String getString(String key) {
        System.out.println("key : " + key + "value : " + this.prefs.getString(key, ""));
        return this.prefs.getString(key, "");
    }

    /**
     * Returns an object with LoginStatus and LastLoginTime for the stored login record that
     * matches personGuid, or null when the store is empty or nothing matches. It first derives a
     * digest from the database identifier for that person, then scans every record in the
     * login-details file.
     */
    public static JSONObject findLoginStatus(String personGuid) {
        JSONObject result = null;
        String userGuidEnc;
        AesCipher cipher = new AesCipher();
        DatabaseAdapter db = Application.getDatabaseAdapter();
        userGuidEnc = db.getIdentifierByPersonId(personGuid);

        String userGuiddeEnc;
        // The digest is compared later with "Data 1" of records that have no person GUID; with no
        // identifier it stays null and that comparison never matches.
        if (userGuidEnc != null) {
            String lowerGuid = userGuidEnc.toLowerCase();
            // keyed with the lower- and upper-case forms of the value itself
            userGuiddeEnc = AesCipher.hmacSha256(lowerGuid, lowerGuid.toLowerCase().concat(lowerGuid.toUpperCase()));
        } else {
            userGuiddeEnc = null;
        }

        SharedPreferences sharedpreferences = Application
                .getAppContext()
                .getSharedPreferences(
                        Application.getAppContext().getString(R.string.userlogindetails),
                        Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            // Each value is cast to String; a value of another type throws ClassCastException,
            // which the JSONException handler does not catch.
            Map<String, ?> allEntries = sharedpreferences.getAll();
            if (allEntries != null && !allEntries.isEmpty()) {
                try {
                    Set<String> set = allEntries.keySet();
                    // The scan continues after a match, so a later matching record replaces
                    // result; the one returned is whichever match the map's iteration reaches
                    // last.
                    for (String key : set) {
                        JSONObject jsonObject = new JSONObject((String)allEntries.get(key));
                        String salt = jsonObject.optString("Data 20");
                        String encryptedPersonGUID = jsonObject.optString("Data 4");
                        String encryptedUserGUID = jsonObject.optString("Data 1");
                        // optString yields "" rather than null for a missing field, so this branch
                        // is chosen by whether "Data 4" is non-empty; only records without it
                        // reach the digest comparison below.
                        if (salt != null && (encryptedPersonGUID != null &&!encryptedPersonGUID.isEmpty())) {
                            String decryptedPersonGUID = AesCipher.decrypt(encryptedPersonGUID, salt);
                            // An exact, case-sensitive comparison. A record whose decrypted person
                            // GUID differs is skipped outright and never tried against the digest.
                            if (decryptedPersonGUID.equals(personGuid)) {
                                result = new JSONObject();
                                String userStatus = jsonObject.optString("Data 3");
                                if(userStatus != null && !userStatus.isEmpty()) {
                                    // A locked record stays locked only while "Data 22" is 0 and
                                    // "Data 23" is non-zero and later than now. For example, "0"
                                    // and now plus 60000 ms reports USER_LOCKED and leaves the
                                    // record unchanged. A "Data 23" in the past, or a non-zero
                                    // count, unlocks it.
                                    if(userStatus.equals(SyncCoordinator.UserStatus.USER_LOCKED.name())){
                                        // A missing or non-numeric count or lock time throws
                                        // NumberFormatException, which is not caught here.
                                        int invalidCnt = Integer.parseInt(jsonObject.optString("Data 22"));
                                        long lockTime = Long.parseLong(jsonObject.optString("Data 23"));
                                        boolean isCurrentUserlocked = false;
                                        long currentTime = System.currentTimeMillis();
                                        if (((invalidCnt == 0) && (0 != lockTime)) && (lockTime > currentTime)) {
                                            result.put("LoginStatus", userStatus);
                                            isCurrentUserlocked = true;
                                        }

                                        if (!isCurrentUserlocked) {
                                            // Unlocking resets the count to the
                                            // prefInvalidLoginAttempt value held by Application's
                                            // preferences and clears the lock time to "0".
                                            jsonObject.put("Data 3", SyncCoordinator.UserStatus.USER_VALID.name());
                                            jsonObject.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
                                            jsonObject.put("Data 23", "0");

                                            // Writes the updated record back under the same key so
                                            // later calls see it as unlocked.
                                            SharedPreferences.Editor editor = sharedpreferences.edit();
                                            editor.putString(key, jsonObject.toString());
                                            editor.commit();

                                            result.put("LoginStatus", SyncCoordinator.UserStatus.USER_VALID.name());
                                        }
                                    } else {
                                        result.put("LoginStatus", userStatus);
                                    }
                                } else {
                                    // An empty status is reported as "", yet LastLoginTime is
                                    // still filled in below.
                                    result.put("LoginStatus", "");
                                }
                                // "Data 24" must hold epoch milliseconds. hh gives a 12-hour hour,
                                // which is printed alongside the AM/PM marker.
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
                                // "Data 24" is parsed with Long.parseLong; a missing value throws
                                // NumberFormatException instead of leaving the field out.
                                result.put("LastLoginTime",
                                        sdf.format(new Date(Long.parseLong(jsonObject.optString("Data 24")))));
                            }
                        } else if ((userGuiddeEnc != null) && (userGuiddeEnc.equals(encryptedUserGUID))) {
                            // Status, unlock and write-back handling are the same as in the
                            // person-GUID branch.
                            result = new JSONObject();
                            String userStatus = jsonObject.optString("Data 3");
                            if(userStatus != null && !userStatus.isEmpty()) {
                                if(userStatus.equals(SyncCoordinator.UserStatus.USER_LOCKED.name())){
                                    int invalidCnt = Integer.parseInt(jsonObject.optString("Data 22"));
                                    long lockTime = Long.parseLong(jsonObject.optString("Data 23"));
                                    boolean isCurrentUserlocked = false;
                                    long currentTime = System.currentTimeMillis();
                                    if (((invalidCnt == 0) && (0 != lockTime)) && (lockTime > currentTime)) {
                                        result.put("LoginStatus", userStatus);
                                        isCurrentUserlocked = true;
                                    }

                                    if (!isCurrentUserlocked) {
                                        jsonObject.put("Data 3", SyncCoordinator.UserStatus.USER_VALID.name());
                                        jsonObject.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
                                        jsonObject.put("Data 23", "0");

                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                        editor.putString(key, jsonObject.toString());
                                        editor.commit();

                                        result.put("LoginStatus", SyncCoordinator.UserStatus.USER_VALID.name());
                                    }
                                } else {
                                    result.put("LoginStatus", userStatus);
                                }
                            } else {
                                result.put("LoginStatus", "");
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
                            result.put("LastLoginTime",
                                    sdf.format(new Date(Long.parseLong(jsonObject.optString("Data 24")))));
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException on any record stops the scan, and the method returns
                    // whatever result held at that point, which may be a partly filled object.
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns one entry per stored login whose "Data 24" time is strictly earlier than the given
     * timestamp. Each entry holds PersonGUID, UserGUID, LastLoginTime and LoginStatus; null is
     * returned when nothing qualifies.
     */
    public static JSONArray listLoginSessions(String lastLoggedInTimeStamp) {
        JSONArray result = null;
        JSONObject userData = null;
        SharedPreferences sharedpreferences = Application
                .getAppContext()
                .getSharedPreferences(
                        Application.getAppContext().getString(R.string.userlogindetails),
                        Context.MODE_PRIVATE);
        // The input must use this 24-hour pattern; the output times use a 12-hour pattern with an
        // AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        AesCipher cipher = new AesCipher();
        try {
            // A malformed timestamp throws ParseException before result is assigned, so the method
            // returns null.
            Date compareDate = sdf.parse(lastLoggedInTimeStamp);
            if (sharedpreferences != null) {
                final Map<String, ?> allEntries = sharedpreferences.getAll();
                if (allEntries != null && !allEntries.isEmpty()) {
                    // Starts empty and is replaced with null after a completed loop with no match.
                    // A JSONException part-way through instead returns the array as built so far,
                    // possibly empty.
                    result = new JSONArray();
                    Set<String> set = allEntries.keySet();
                    boolean isNewSession = false;
                    for (String key : set) {
                        userData = new JSONObject((String)allEntries.get(key));
                        // "Data 24" holds epoch milliseconds; a missing value throws
                        // NumberFormatException, which is not caught.
                        Date loggedinTime = new Date(Long.parseLong(userData.optString("Data 24")));
                        // after is strict: a login one millisecond before compareDate is included,
                        // and one at exactly compareDate is not.
                        if (compareDate.after(loggedinTime)) {
                            isNewSession = true;
                            JSONObject newUserData = new JSONObject();
                            // Both GUIDs are decrypted with this same "Data 20" value; an empty
                            // encrypted field becomes "" in the output.
                            String salt = userData.optString("Data 20");
                            String encryptedPersonGUID = userData.optString("Data 4");
                            if (salt != null && (encryptedPersonGUID != null && !encryptedPersonGUID.isEmpty())) {
                                String decryptedPersonGUID = AesCipher.decrypt(encryptedPersonGUID, salt);
                                newUserData.put("PersonGUID", decryptedPersonGUID);
                            }
                            else {
                                newUserData.put("PersonGUID", "");
                            }

                            // The user GUID is read from "Data 6" here, whereas findLoginStatus
                            // compares its digest with "Data 1".
                            String encryptedUserGUID = userData.optString("Data 6");
                            if (salt != null && (encryptedUserGUID != null && !encryptedUserGUID.isEmpty())) {
                                String decryptedUserGUID = AesCipher.decrypt(encryptedUserGUID, salt);
                                newUserData.put("UserGUID", decryptedUserGUID);
                            }
                            else {
                                newUserData.put("UserGUID", "");
                            }
                            SimpleDateFormat ssdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
                            newUserData.put("LastLoginTime", ssdf.format(loggedinTime));
                            String userStatus  = userData.optString("Data 3");
                            if (userStatus != null && !userStatus.isEmpty()) {
                                newUserData.put("LoginStatus", userStatus);
                            }
                            else{
                                newUserData.put("LoginStatus", "");
                            }
                            result.put(newUserData);
                        }
                    }
                    if (!isNewSession)
                        result = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every stored entry whose decrypted person GUID or user GUID equals the matching
     * field of any given object. An empty decrypted GUID on a stored entry matches nothing.
     * Elements that are not JSONObjects throw ClassCastException.
     */
    public static boolean removeLoginDetails(JSONArray loginDetails) {
        // Starts as true, so the early returns for an empty request or an empty store report
        // success without touching the store.
        boolean result = true;
        AesCipher cipher = new AesCipher();
        SharedPreferences sharedpreferences = Application
                .getAppContext()
                .getSharedPreferences(
                        Application.getAppContext().getString(R.string.userlogindetails),
                        Context.MODE_PRIVATE);
        try {
            String encryptedPersonGUID;
            String decryptedPersonGUID;
            String encryptedUserGUID;
            String decryptedUserGUID;
            JSONObject userData;
            // Returns true here, for an empty or absent store, and for any pass that reaches the
            // end. A pass that fails on JSON returns false.
            if (loginDetails.length() == 0)
                return result;
            if (sharedpreferences != null) {
                final Map<String, ?> allEntries = sharedpreferences.getAll();
                if (allEntries == null || allEntries.isEmpty())
                    return result;
                SharedPreferences.Editor editor = null;
                // Iterates the snapshot returned by getAll. Removals are staged in one editor and
                // committed once after the loop, so the snapshot is never changed while it is
                // being walked.
                Set<String> set = allEntries.keySet();
                Iterator<String> itr = set.iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    // Each stored record's GUIDs are decrypted once, before being compared with
                    // every request element.
                    userData = new JSONObject((String)allEntries.get(key));
                    String salt = userData.optString("Data 20");
                    encryptedPersonGUID = userData.optString("Data 4");
                    if (salt != null && (encryptedPersonGUID != null && !encryptedPersonGUID.isEmpty())) {
                        decryptedPersonGUID = AesCipher.decrypt(encryptedPersonGUID, salt);
                    } else {
                        decryptedPersonGUID = "";
                    }
                    encryptedUserGUID = userData.optString("Data 6");
                    if (salt != null && (encryptedUserGUID != null && !encryptedUserGUID.isEmpty())) {
                        decryptedUserGUID = AesCipher.decrypt(encryptedUserGUID, salt);
                    } else {
                        decryptedUserGUID = "";
                    }
                    // A key is removed when either GUID matches any request element. For example,
                    // {"UserGUID":"u1"} removes every record whose "Data 6" decrypts to "u1";
                    // removing the same key twice is harmless.
                    for (int i = 0; i < loginDetails.length(); ++i) {
                        userData = (JSONObject) loginDetails.get(i);
                        // Elements with neither field are skipped. For a field the element lacks,
                        // optString gives "", which never matches because empty decrypted GUIDs
                        // are excluded.
                        if ((userData != null) && (userData.has("PersonGUID") || userData.has("UserGUID"))
                                && ((!decryptedPersonGUID.isEmpty() && decryptedPersonGUID.equals(userData.optString("PersonGUID")))
                                || (!decryptedUserGUID.isEmpty() && decryptedUserGUID.equals(userData.optString("UserGUID"))))) {
                            if(editor == null) {
                                editor = sharedpreferences.edit();
                            }
                            editor.remove(key);

                        }
                    }
                }
                // Nothing is written when no record matched.
                if(editor != null)
                    editor.commit();
            }
            // Reports true whatever commit returned.
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Reads one entry from the session-object file and removes it, so a second call with the same
     * key returns null. A missing key or an empty value returns null and removes nothing. A value
     * that fails to parse also returns null, and the entry stays because removal comes after
     * parsing.
     */
    public static JSONObject takeSessionObject(String key) {
        JSONObject sessionObject = null;
        SharedPreferences sharedpreferences = Application
                .getAppContext()
                .getSharedPreferences(
                        Application.getAppContext().getString(R.string.temporarystorageforsessionobjects),
                        Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            try {
                final Map<String, ?> allEntries = sharedpreferences.getAll();
                if (allEntries != null && !allEntries.isEmpty()) {
                    String sessiomObjectStr = (String) allEntries.get(key);
                    Editor editor;
                    if (sessiomObjectStr == null || sessiomObjectStr.isEmpty()) {
                        sessionObject =  null;
                    } else {
                        sessionObject = new JSONObject(sessiomObjectStr);
                        editor = sharedpreferences.edit();
                        editor.remove(key);
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sessionObject =  null;
            }
        }
        return sessionObject;
    }

    /**
     * Codes 1 to 5 match the cases in getStoragePath and setStoragePath; adding a kind means
     * updating allKinds and both switches.
     */
    public static final class StorageKind {
        private static final int[] allKinds;
        public static final int downloads = 1;
        public static final int images = 2;
        public static final int logs = 3;
        public static final int temp = 4;
        public static final int notifications = 5;

        static {
            allKinds = new int[]{downloads, images, logs, temp, notifications};
        }

        /**
         * Returns a clone, so callers cannot alter the shared array.
         */
        public static int[] copyValues() {
            return allKinds.clone();
        }
    }
}
