package app.inspection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONObject;

/**
 * The logged-in user's session data, shared through Application.getSyncManager(). The login fills
 * it in and save() keeps it in a private preference file that create() reads back.
 */
public final class SyncCoordinator {

    private static final String PREF_FILENAME = "SyncCoordinator";

    public String loginName;
    /** The logged-in person's id, used as the person id of every query and update. */
    public String personGuid;
    public String userGuid;
    public String fullName;
    public boolean active;
    public boolean isManager;
    public String managerGuid;
    public String companyId;
    public String role;
    public String location;
    public String groupId;
    public String groupName;
    public String workerId;
    public String supervisorId;
    public UserStatus loginStatus;
    public JSONObject extraInfo;
    /** Sync by the person of the login (true) or by selectedPersonId. */
    public boolean fromLogin = true;
    public String selectedPersonId;
    public String siteId;

    public enum UserStatus {
        USER_VALID, USER_LOCKED, USER_INVALID, USER_INACTIVE, USER_UNKNOWN
    }

    /**
     * Takes an enum name or the server's form without the prefix ("VALID" is USER_VALID). Returns
     * null for any other text.
     */
    public static UserStatus userStatusFromName(String name) {
        for (UserStatus status : UserStatus.values()) {
            if (status.name().equals(name) || status.name().equals("USER_" + name)) {
                return status;
            }
        }
        return null;
    }

    /**
     * A user may work when a role is defined: a manager, or a member of a group.
     */
    public static boolean isValidUserRole(Context context) {
        SyncCoordinator user = Application.getSyncManager();
        return user != null && (user.isManager || (user.groupId != null && !user.groupId.isEmpty()));
    }

    /**
     * Builds the coordinator with the values stored by the last save.
     */
    public static SyncCoordinator create() {
        SyncCoordinator coordinator = new SyncCoordinator();
        SharedPreferences prefs = Application.getAppContext()
                .getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        coordinator.loginName = prefs.getString("loginName", null);
        coordinator.personGuid = prefs.getString("personGuid", null);
        coordinator.userGuid = prefs.getString("userGuid", null);
        coordinator.fullName = prefs.getString("fullName", null);
        coordinator.active = prefs.getBoolean("active", false);
        coordinator.isManager = prefs.getBoolean("isManager", false);
        coordinator.managerGuid = prefs.getString("managerGuid", null);
        coordinator.companyId = prefs.getString("companyId", null);
        coordinator.role = prefs.getString("role", null);
        coordinator.location = prefs.getString("location", null);
        coordinator.groupId = prefs.getString("groupId", null);
        coordinator.groupName = prefs.getString("groupName", null);
        coordinator.workerId = prefs.getString("workerId", null);
        coordinator.supervisorId = prefs.getString("supervisorId", null);
        coordinator.loginStatus = userStatusFromName(prefs.getString("loginStatus", null));
        return coordinator;
    }

    /**
     * Stores the application's coordinator. commit() writes synchronously.
     */
    public static void save(Context context) {
        SyncCoordinator coordinator = Application.getSyncManager();
        Editor editor = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE).edit();
        editor.putString("loginName", coordinator.loginName);
        editor.putString("personGuid", coordinator.personGuid);
        editor.putString("userGuid", coordinator.userGuid);
        editor.putString("fullName", coordinator.fullName);
        editor.putBoolean("active", coordinator.active);
        editor.putBoolean("isManager", coordinator.isManager);
        editor.putString("managerGuid", coordinator.managerGuid);
        editor.putString("companyId", coordinator.companyId);
        editor.putString("role", coordinator.role);
        editor.putString("location", coordinator.location);
        editor.putString("groupId", coordinator.groupId);
        editor.putString("groupName", coordinator.groupName);
        editor.putString("workerId", coordinator.workerId);
        editor.putString("supervisorId", coordinator.supervisorId);
        editor.putString("loginStatus", coordinator.loginStatus != null ? coordinator.loginStatus.name() : null);
        editor.commit();
    }
}
