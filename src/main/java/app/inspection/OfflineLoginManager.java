/*
 * Stores, checks and updates per-user offline login records so that a user can sign in without a
 * server and is locked out after repeated wrong passwords. recordLoginAttempt turns the outcome of
 * an online login, named in Data 3 of the request, into a stored record with a fresh salt, a
 * password verifier and encrypted fields. loginOffline later checks a typed password against that
 * record, while checkUserLock and updateLoginStatus read or force the lock state, and
 * sendUserLockedEmail builds a notice when a lock starts. checkUserLock, loginOffline and
 * recordLoginAttempt find a record by the same key derived from the lower-cased login name, while
 * updateLoginStatus scans all records for a person id, and every write commits the whole JSON
 * string synchronously. The instance methods also copy decrypted fields into the shared userInfo
 * object through updateUserInfo, and addUserInfo flattens that object into a response array, so it
 * reports whatever the last login call left there.
 */
package app.inspection;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-user offline login records in the userlogindetails SharedPreferences file, one JSON
 * string per user, stored under an HMAC of the lower-cased login name. Data 20 holds the salt and
 * Data 2 the password verifier. Data 4 and Data 6–10 are encrypted with the salt. Data 22 holds the
 * remaining failed attempts, Data 23 the lock expiry in epoch ms (0 means none), Data 24 the time
 * of the last attempt and Data 3 the status name.
 */
public final class OfflineLoginManager {
	/************************************** Member variables ****************************************/

	final String className = getClass().getSimpleName();

	/**
	 * Shared object taken from Application.getSyncManager(). updateUserInfo overwrites its login
	 * fields on each counted outcome and addUserInfo reads them back, so it holds whatever the
	 * most recent updateUserInfo call wrote. The static methods do not touch it.
	 */
	public SyncCoordinator userInfo = null;							// Authenticated user information
	private AesCipher cryptoHelper = null;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms. A failed attempt more than this long after the previous
	 * attempt (Data 24) refills the counter before it is decremented, so failures spread far apart
	 * do not add up to a lock.
	 */
	private final long sessionTimeout = 30 * 60 * 1000L;			// Session idle timeout duration

	/**
	 * Display name set by loginOffline only when the stored person GUID is non-empty; otherwise it
	 * keeps its earlier value, or null on a new instance. addUserInfo appends it as UserName.
	 */
	public String userName;

	/********************************* All Constructors *********************************************/

	public OfflineLoginManager() {

		userInfo = Application.getSyncManager();
		cryptoHelper = new AesCipher();
	}


	/************************************** Member functions ****************************************/

	public static boolean checkUserLock(JSONObject userLoginRequest, Context context) {

		// Check if authentication is required from 3rd party app - If yes then skip authentication
		if(! Application.getPreferences().getString((R.string.external_authentication_click), "").equals("1")) {

			// Returns true only when a stored record has status USER_LOCKED, zero remaining
			// attempts and a lock expiry still in the future. In that case it restarts the lock
			// from now, sets Data 21 of the request to ERROR_AUTH_USER_LOCKED and commits. An
			// expired lock, any other status, a missing record or external authentication set to
			// "1" returns false and writes nothing, which leaves the next successful offline login
			// to unlock the user.
			String loginName = userLoginRequest.optString("Data 1").toLowerCase();
			// The key is the HMAC of the lower-cased name keyed with its lower- plus upper-case
			// forms, e.g. "bob" is keyed with "bobBOB". Because the name is lower-cased first,
			// "Bob" and "BOB" reach the same record. loginOffline, recordLoginAttempt and
			// updateLoginStatus derive it the same way, so all four must change together.
			final String userKey = AesCipher.hmacSha256(loginName, loginName.toLowerCase() + loginName.toUpperCase());

			// Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
			SharedPreferences prefs = context.getSharedPreferences(Application.getAppContext().getString(R.string.userlogindetails), 0);
			if (userKey != null && prefs != null) {
				// getAll returns every entry of the file, and each value is cast to String below,
				// so the file must hold only the JSON strings written by this class.
				Map<String, ?> keyMap = prefs.getAll();
				if (keyMap != null && !keyMap.isEmpty() && keyMap.containsKey(userKey)) {
					try {
						JSONObject userInfo = new JSONObject((String) keyMap.get(userKey));

						// optString returns "" for a missing key, so a record without Data 3 is
						// treated as not locked.
						String loginStatus = userInfo.optString("Data 3");
						if (loginStatus != null && !loginStatus.isEmpty() && loginStatus.equals(SyncCoordinator.UserStatus.USER_LOCKED.name())) {

							// If user is locked then check if it's lock duration has expired or not?
							// If expired then allow user to authenticate and on successful offline login/authentication user will be
							// un-locked automatically. But if he fails successive login/authentication then he will be locked again.
							int attemptCount = Integer.parseInt(userInfo.optString("Data 22"));
							// Data 22 and Data 23 must hold decimal strings. parseInt and
							// parseLong throw NumberFormatException on anything else, and only
							// JSONException is caught here.
							long tempLockTime = Long.parseLong(userInfo.optString("Data 23"));
							boolean isLockExpired = false;

							// Locked means no attempts left, a non-zero expiry and an expiry after
							// now. Example: with expiry 1,000,000 and now 900,000 the flag is set;
							// at now 1,100,000 it stays false and the method returns false.
							if (attemptCount == 0 && 0 != tempLockTime && tempLockTime > System.currentTimeMillis()) {
								isLockExpired = true;
							}

							if (isLockExpired) {
								// Each locked check pushes the expiry out again: now plus the
								// configured lock duration converted to seconds, times 1000 for
								// milliseconds. If toSeconds yields 600, the new expiry is now +
								// 600,000 ms.
								tempLockTime = System.currentTimeMillis() + (ConnectivityUtils.toSeconds(SettingsKeys.Setting.USER_LOCK_DURATION.unit, Application.getPreferences().getIntPref(R.string.prefUserLockDuration, 0)) * 1000L);
								userInfo.put("Data 22", "0");
								userInfo.put("Data 23", String.valueOf(tempLockTime));
								userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
								userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_LOCKED.name());
								// Data 21 on the caller's request object carries the error code
								// back; the request is changed in place.
								userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_USER_LOCKED.name());

								// Write back to User Info to SharedPreference
								SharedPreferences.Editor appLoginDetailsEditor = prefs.edit();
								appLoginDetailsEditor.putString(userKey, userInfo.toString());
								// commit writes synchronously, so the extended lock is on disk
								// before true is returned.
								appLoginDetailsEditor.commit();

								return true;
							}
						}
					} catch (JSONException e) {
						// On a malformed record the exception is swallowed and the method falls
						// through to return false.
						e.getMessage();
					}
				}
			}
		}

		// User is not locked
		return false;
	}

	/**
	 * Checks the entered password against the stored verifier and reports failures through Data 21 of
	 * the request. Returns true only when the hash matches and the role check passes. Returns
	 * false without checking when external authentication is "1". Early returns (inactive, unknown
	 * name, empty store) write nothing; every other path saves the record.
	 */
	public final boolean loginOffline(JSONObject userLoginRequest, Context context) {

		// Only the branch where the role check passes sets this to true; every other path,
		// including the external-authentication skip and a caught JSONException, returns false.
		boolean isAuthenticated = false;

		// Check if authentication is required from 3rd party app - If yes then skip authentication
		if(! Application.getPreferences().getString((R.string.external_authentication_click), "").equals("1")) {

			// Collects the decrypted record fields in plain form; updateUserInfo and
			// sendUserLockedEmail read them from here, not from the stored record.
			JSONObject userLoginData = new JSONObject();

			userLoginRequest.toString();
			// Lower-cased so that the key below matches the one recordLoginAttempt stored; the
			// password is used exactly as typed.
			String loginName = userLoginRequest.optString("Data 1").toLowerCase();
			String password = userLoginRequest.optString("Data 2");
			SharedPreferences.Editor appLoginDetailsEditor = null ;
			try {

				// Create hash to get user key
				userLoginData.put("Data 1", loginName);
				// A null key leads to ERROR_UNKNOWN below with nothing written.
				final String userKey = AesCipher.hmacSha256(loginName, loginName.toLowerCase() + loginName.toUpperCase());

				SharedPreferences prefs = context.getSharedPreferences(Application.getAppContext().getString(R.string.userlogindetails), 0);
				if (userKey != null && prefs != null) {
					Map<String, Object> keyMap = (Map<String, Object>) prefs.getAll();
					if(keyMap != null && !keyMap.isEmpty()) {
						if (keyMap.containsKey(userKey)) {
							JSONObject userInfo = new JSONObject((String) keyMap.get(userKey));

							String loginStatus = userInfo.optString("Data 3");
							// The inactive check runs before the lock and password checks, so an
							// inactive user gets ERROR_USER_IS_INACTIVE even while locked, and the
							// record stays unchanged.
							if (loginStatus.equals(SyncCoordinator.UserStatus.USER_INACTIVE.name())) {
								// User is inactive then do not allow to login offline.
								userLoginRequest.put("Data 21", ErrorCode.ERROR_USER_IS_INACTIVE.name());
								return false;
							}

							// User login details found then validate it
							String keySalt = userInfo.optString("Data 20");
							String encryptedPersonGuid = userInfo.optString("Data 4");
							if (keySalt != null && encryptedPersonGuid != null && !encryptedPersonGuid.isEmpty()) {
								userLoginData.put("Data 4", AesCipher.decrypt(encryptedPersonGuid, keySalt));
								// The decrypted person GUID is mapped to a login identifier, which
								// is then resolved to a display name kept in the userName field
								// for addUserInfo.
								String loginId = Application.getDatabaseAdapter().getIdentifierByPersonId(AesCipher.decrypt(encryptedPersonGuid, keySalt));
								userName = Application.getDatabaseAdapter().resolveName(new JSONArray().put(loginId)).optString("name", null);
							} else {
								userLoginData.put("Data 4", "");
							}
							// Data 5 is stored as a plain boolean, not encrypted; a missing value
							// reads as false.
							userLoginData.put("Data 5", userInfo.optBoolean("Data 5"));

							String encryptedUserGuid = userInfo.optString("Data 6");
							// Data 6 to 10 follow the same rule as Data 4: they are decrypted with
							// the record's salt when present, and otherwise "" is passed on.
							if (keySalt != null && encryptedUserGuid != null && !encryptedUserGuid.isEmpty()) {
								userLoginData.put("Data 6", AesCipher.decrypt(encryptedUserGuid, keySalt));
							} else {
								userLoginData.put("Data 6", "");
							}

							String encryptedManagerGuid = userInfo.optString("Data 7");
							if (keySalt != null && encryptedManagerGuid != null && !encryptedManagerGuid.isEmpty()) {
								userLoginData.put("Data 7", AesCipher.decrypt(encryptedManagerGuid, keySalt));
							} else {
								userLoginData.put("Data 7", "");
							}

							String encryptedCompanyGuid = userInfo.optString("Data 8");
							if (keySalt != null && encryptedCompanyGuid != null && !encryptedCompanyGuid.isEmpty()) {
								userLoginData.put("Data 8", AesCipher.decrypt(encryptedCompanyGuid, keySalt));
							} else {
								userLoginData.put("Data 8", "");
							}

							String encryptedGroupId = userInfo.optString("Data 9");
							if (keySalt != null && encryptedGroupId != null && !encryptedGroupId.isEmpty()) {
								userLoginData.put("Data 9", AesCipher.decrypt(encryptedGroupId, keySalt));
							} else {
								userLoginData.put("Data 9", "");
							}

							String encryptedGroupName = userInfo.optString("Data 10");
							if (keySalt != null && encryptedGroupName != null && !encryptedGroupName.isEmpty()) {
								userLoginData.put("Data 10", AesCipher.decrypt(encryptedGroupName, keySalt));
							} else {
								userLoginData.put("Data 10", "");
							}

							// Same lock rule as checkUserLock, but Data 3 is not consulted: any
							// record with zero attempts and a future expiry is treated as locked
							// here.
							int attemptCount = Integer.parseInt(userInfo.optString("Data 22"));
							long tempLockTime = Long.parseLong(userInfo.optString("Data 23"));
							boolean isLockExpired = false;

							if (attemptCount == 0 && 0 != tempLockTime) {
								if (tempLockTime > System.currentTimeMillis()) {
									isLockExpired = true;
								}
							}

							// One editor serves whichever branch runs; the record is written once,
							// after the branches.
							appLoginDetailsEditor = prefs.edit();

							// Check if user login is already locked or not?
							if (!isLockExpired) {
								// User is not already locked
								// Create hash of entered password by comparing it with the user stored password
								String enteredPasswordHash = null;
								String enteredPasswordHmac = null;
								// An empty password leaves the hash null, so it counts as a failed
								// attempt. A record stored before the slow verifier holds the
								// HMAC, which is still accepted until the next online login
								// rewrites it.
								if (password != null && !password.isEmpty()) {
									enteredPasswordHash = AesCipher.passwordHash(password, userInfo.optString("Data 20"));
									enteredPasswordHmac = AesCipher.hmacSha256(password, userInfo.optString("Data 20"));
								}

								// get throws JSONException when Data 2 is absent. That is caught
								// at the end, so the attempt is neither counted nor saved.
								String userPassword = (String) userInfo.get("Data 2");
								if (enteredPasswordHash != null
										&& !enteredPasswordHash.isEmpty()
										&& (enteredPasswordHash.equals(userPassword) || userPassword.equals(enteredPasswordHmac))) {

									// Reset login attempts counter in case of successful login
									userInfo.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
									// A success refills the counter from prefInvalidLoginAttempt
									// and clears the expiry to 0, so the lock rule above can no
									// longer match.
									userInfo.put("Data 23", "0");
									// The shared userInfo object receives the decrypted fields and
									// USER_VALID before the role check. It is therefore updated
									// even when the role check fails, and only Data 21 and the
									// return value differ.
									updateUserInfo(userLoginData, SyncCoordinator.UserStatus.USER_VALID);
									userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
									userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_VALID.name());

									// Check user role
									if (!SyncCoordinator.isValidUserRole(context)) {
										// User manager role not defined
										userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_INVALID_USER_ROLE.name());
									} else {
										isAuthenticated = true;
									}
								} else {

									// Failed wrong password try
									String lastLoginTimeStr = userInfo.optString("Data 24");
									// Check if last login attempt time is defined
									if (lastLoginTimeStr != null && !lastLoginTimeStr.isEmpty()) {

										long lastLoginTime = Long.parseLong(lastLoginTimeStr);
										// If the previous attempt lies more than sessionTimeout
										// back, the counter is refilled first. Example: with 3
										// allowed attempts, Data 22 at "1" and the last attempt 40
										// minutes ago, the counter becomes 3 and this failure
										// leaves 2.
										long currentTime = System.currentTimeMillis();

										// Check if current time is greater than the last login attempt time and the session time has passed since then
										if (currentTime > lastLoginTime && (currentTime - lastLoginTime) > sessionTimeout) {
											// User can now make login attempts as per settings number of attempts again
											// Resetting the login attempts as the time is within new session
											userInfo.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
										}
									}

									// Read after the possible refill. With 3 allowed attempts
									// after a success, failures leave 2, 1 and 0, and the fourth
									// failure in a row finds 0 and locks. With 0 allowed, the
									// first failure locks.
									int remainingAttempt = Integer.parseInt((String) userInfo.get("Data 22"));
									if (remainingAttempt == 0) {
										// User failed login attempt and user now reached maximum allowed attempts
										tempLockTime = System.currentTimeMillis() + (ConnectivityUtils.toSeconds(SettingsKeys.Setting.USER_LOCK_DURATION.unit, Application.getPreferences().getIntPref(R.string.prefUserLockDuration, 0)) * 1000L);
										// A zero counter with a future expiry is exactly what the
										// lock rule checks, so later attempts land in the locked
										// branch until the expiry passes.
										userInfo.put("Data 22", "0");
										userInfo.put("Data 23", String.valueOf(tempLockTime));
										// The lock notice that follows receives the decrypted
										// person and manager GUIDs, the manager flag, the
										// configured prefEMAILID address and the lower-cased login
										// name.
										updateUserInfo(userLoginData, SyncCoordinator.UserStatus.USER_LOCKED);
										userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
										userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_LOCKED.name());
										userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_USER_LOCKED.name());

										// Sending email to user for notification
										sendUserLockedEmail(userLoginData.optString("Data 4"), userLoginData.optString("Data 7"),
												userLoginData.optBoolean("Data 5"),
												Application.getPreferences().getString(R.string.prefEMAILID, ""),
												userLoginData.optString("Data 1"));
									} else {
										// User failed login attempt count is still less then max allowed attempt
										remainingAttempt--;
										// Stored back as a string with no expiry; Data 24 below
										// records this attempt for the next session-timeout
										// comparison.
										userInfo.put("Data 22", String.valueOf(remainingAttempt));
										userInfo.put("Data 23", "0");
										updateUserInfo(userLoginData, SyncCoordinator.UserStatus.USER_INVALID);
										userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
										userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_INVALID.name());
										userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_INCORRECT_PASSWORD_ENTERED.name());
									}
								}
							} else {
								// Failed to login as already locked User
								tempLockTime = System.currentTimeMillis() + (ConnectivityUtils.toSeconds(SettingsKeys.Setting.USER_LOCK_DURATION.unit, Application.getPreferences().getIntPref(R.string.prefUserLockDuration, 0)) * 1000L);
								// While locked, the password is not checked at all; even a correct
								// one restarts the lock from now and returns
								// ERROR_AUTH_USER_LOCKED.
								userInfo.put("Data 22", "0");
								userInfo.put("Data 23", String.valueOf(tempLockTime));
								updateUserInfo(userLoginData, SyncCoordinator.UserStatus.USER_LOCKED);
								userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
								userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_LOCKED.name());
								userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_USER_LOCKED.name());
							}

							// Write back User Info to SharedPreference
							keyMap.put(userKey, userInfo.toString());
							// The whole record is rewritten as one string and committed
							// synchronously before the result is returned.
							appLoginDetailsEditor.putString(userKey, userInfo.toString());
							appLoginDetailsEditor.commit();

						} else {
							// User not found
							userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_INVALID_USER_NAME.name());
							// recordLoginAttempt creates a record for an unknown name, but an
							// offline attempt with an unknown name is not counted anywhere.
							return false;
						}
					}else {
						// No records at all means this device has no stored login to check
						// against.
						userLoginRequest.put("Data 21", ErrorCode.ERROR_OFFLINE_INVALID_USER.name());
						return false;
					}
				}
				else {
					// Reached when the key derivation returns null or no preferences object is
					// available.
					userLoginRequest.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
					return false;
				}
			} catch (JSONException e) {
				// A JSONException raised before the commit skips the save. The method then returns
				// the current result, which is false on every path that can throw.
				e.getMessage();
			}
		}
		return isAuthenticated;
	}

	// Update the user login data object
	private void updateUserInfo(JSONObject userLoginData, SyncCoordinator.UserStatus status) {

		// Copies the eight plain fields into the shared object. optString and optBoolean turn
		// missing keys into "" and false, so this method leaves no string field null.
		userInfo.loginName = userLoginData.optString("Data 1");
		userInfo.personGuid = userLoginData.optString("Data 4");
		userInfo.isManager = userLoginData.optBoolean("Data 5");
		userInfo.userGuid = userLoginData.optString("Data 6");
		userInfo.managerGuid = userLoginData.optString("Data 7");
		userInfo.companyId = userLoginData.optString("Data 8");
		userInfo.groupId = userLoginData.optString("Data 9");
		userInfo.groupName = userLoginData.optString("Data 10");
		userInfo.loginStatus = status;
	}

	public final boolean recordLoginAttempt(JSONObject userLoginRequest, Context context) {

		// Turns the outcome of an online login, named in Data 3 of the request, into the stored
		// record. "VALID" stores a new salt, verifier and encrypted fields; "INVALIDPASSWORD"
		// counts a failure or creates an empty record; "INACTIVEUSER" clears the record and marks
		// it inactive; any other value writes nothing. A record that is still locked is relocked
		// from now instead, whatever the outcome. Returns true only on the "VALID" path when the
		// salt is generated, and reports failures in Data 21.
		JSONObject userLoginData = new JSONObject();

		String loginName = userLoginRequest.optString("Data 1").toLowerCase();
		String password = userLoginRequest.optString("Data 2");
		// optString gives "" when Data 3 is missing, and that falls to the default case of the
		// switch rather than throwing.
		String loginStatus = userLoginRequest.optString("Data 3");
		String personGuid = userLoginRequest.optString("Data 4");
		boolean isManager = userLoginRequest.optBoolean("Data 5");
		String userGuid = userLoginRequest.optString("Data 6");
		String managerGuid = userLoginRequest.optString("Data 7");
		String companyGuid = userLoginRequest.optString("Data 8");
		String groupId = userLoginRequest.optString("Data 9");
		String groupName = userLoginRequest.optString("Data 10");

		SharedPreferences prefs ;
		boolean isLoginValid = false;
		try {
			userLoginData.put("Data 1", loginName);
			final String userKey = AesCipher.hmacSha256(loginName, loginName.toLowerCase() + loginName.toUpperCase());
			// A null key returns before the file is opened, so nothing is written.
			if (userKey == null) {
				userLoginRequest.put("Data 21", ErrorCode.ERROR_USER_NOT_AUTHORIZED.name());
				return false;
			}

			prefs = context.getSharedPreferences(Application.getAppContext().getString(R.string.userlogindetails), 0);
			if (prefs == null) {
				userLoginRequest.put("Data 21", ErrorCode.ERROR_SAVING_LOGIN_DETAILS.name());
				return false;
			}

			Map<String, Object> keyMap = (Map<String, Object>) prefs.getAll();
			JSONObject userInfo;
			boolean keyFound = false;

			// With an empty file the record starts empty and keyFound stays false, so the lock
			// test is skipped and only a new record can be written.
			if (keyMap == null || keyMap.isEmpty()) {
				keyMap = new HashMap<>();
				userInfo = new JSONObject();
			} else {
				if (keyMap.containsKey(userKey)) {
					keyFound = true;
					// Existing fields are decrypted up front so that the failure and lock branches
					// can pass readable GUIDs to updateUserInfo and to the lock notice.
					userInfo = new JSONObject((String) keyMap.get(userKey));

					String keySalt = userInfo.optString("Data 20");
					String encryptedPersonGuid = userInfo.optString("Data 4");
					if (keySalt != null && encryptedPersonGuid != null && !encryptedPersonGuid.isEmpty()) {
						userLoginData.put("Data 4", AesCipher.decrypt(encryptedPersonGuid, keySalt));
					} else {
						userLoginData.put("Data 4", "");
					}
					userLoginData.put("Data 5", userInfo.optBoolean("Data 5"));

					String encryptedUserGuid = userInfo.optString("Data 6");
					if (keySalt != null && encryptedUserGuid != null && !encryptedUserGuid.isEmpty()) {
						userLoginData.put("Data 6", AesCipher.decrypt(encryptedUserGuid, keySalt));
					} else {
						userLoginData.put("Data 6", "");
					}

					String encryptedManagerGuid = userInfo.optString("Data 7");
					if (keySalt != null && encryptedManagerGuid != null && !encryptedManagerGuid.isEmpty()) {
						userLoginData.put("Data 7", AesCipher.decrypt(encryptedManagerGuid, keySalt));
					} else {
						userLoginData.put("Data 7", "");
					}

					String encryptedCompanyGuid = userInfo.optString("Data 8");
					if (keySalt != null && encryptedCompanyGuid != null && !encryptedCompanyGuid.isEmpty()) {
						userLoginData.put("Data 8", AesCipher.decrypt(encryptedCompanyGuid, keySalt));
					} else {
						userLoginData.put("Data 8", "");
					}

					String encryptedGroupId = userInfo.optString("Data 9");
					if (keySalt != null && encryptedGroupId != null && !encryptedGroupId.isEmpty()) {
						userLoginData.put("Data 9", AesCipher.decrypt(encryptedGroupId, keySalt));
					} else {
						userLoginData.put("Data 9", "");
					}

					String encryptedGroupName = userInfo.optString("Data 10");
					if (keySalt != null && encryptedGroupName != null && !encryptedGroupName.isEmpty()) {
						userLoginData.put("Data 10", AesCipher.decrypt(encryptedGroupName, keySalt));
					} else {
						userLoginData.put("Data 10", "");
					}
				} else {
					userInfo = new JSONObject();
				}
			}

			// Check if user is account is locked?
			boolean isLocked = false;
			// Same lock rule as loginOffline; a new record can never start out locked.
			if (keyFound) {
				int attemptCount = Integer.parseInt(userInfo.optString("Data 22"));
				long tempLockTime = Long.parseLong(userInfo.optString("Data 23"));

				if (attemptCount == 0 && 0 != tempLockTime) {
					if (tempLockTime > System.currentTimeMillis()) {
						isLocked = true;
					}
				}
			}

			SharedPreferences.Editor appLoginDetailsEditor = prefs.edit();
			boolean commit = false;

			// Check if user login is already locked or not?
			if (!isLocked) {

				// The case labels are the online outcome names, not the UserStatus names that
				// records store in Data 3.
				switch (loginStatus) {

					case "VALID":

						// Every valid login generates a new salt from the key, and the verifier
						// and every encrypted field are rewritten with it in the same record.
						// Changing the salt without re-encrypting all of them would make
						// loginOffline decrypt the old values with the wrong salt. This write also
						// replaces an older HMAC verifier with the passwordHash form.
						String keySalt = AesCipher.generateKeyAndIv(userKey);
						if (keySalt != null && !keySalt.isEmpty()) {
							userInfo.put("Data 20", keySalt);
							// Data 1 keeps the key hash rather than the name; updateLoginStatus
							// compares against it when a record has no person GUID.
							userInfo.put("Data 1", userKey);
							userInfo.put("Data 2", AesCipher.passwordHash(password, keySalt));
							if (personGuid != null && !personGuid.isEmpty()) {
								userInfo.put("Data 4", AesCipher.encrypt(personGuid, keySalt));
								// The plain value goes to userLoginData for updateUserInfo, while
								// the record keeps only the ciphertext.
								userLoginData.put("Data 4", personGuid);
							} else {
								userInfo.put("Data 4", "");
								userLoginData.put("Data 4", "");
							}
							userInfo.put("Data 5", isManager);
							userLoginData.put("Data 5", isManager);

							if (userGuid != null && !userGuid.isEmpty()) {
								userInfo.put("Data 6", AesCipher.encrypt(userGuid, keySalt));
								userLoginData.put("Data 6", userGuid);
							} else {
								userInfo.put("Data 6", "");
								userLoginData.put("Data 6", "");
							}

							if (managerGuid != null && !managerGuid.isEmpty()) {
								userInfo.put("Data 7", AesCipher.encrypt(managerGuid, keySalt));
								userLoginData.put("Data 7", managerGuid);
							} else {
								userInfo.put("Data 7", "");
								userLoginData.put("Data 7", "");
							}

							if (companyGuid != null && !companyGuid.isEmpty()) {
								userInfo.put("Data 8", AesCipher.encrypt(companyGuid, keySalt));
								userLoginData.put("Data 8", companyGuid);
							} else {
								userInfo.put("Data 8", "");
								userLoginData.put("Data 8", "");
							}

							if (groupId != null && !groupId.isEmpty()) {
								userInfo.put("Data 9", AesCipher.encrypt(groupId, keySalt));
								userLoginData.put("Data 9", groupId);
							} else {
								userInfo.put("Data 9", "");
								userLoginData.put("Data 9", "");
							}

							if (groupName != null && !groupName.isEmpty()) {
								userInfo.put("Data 10", AesCipher.encrypt(groupName, keySalt));
								userLoginData.put("Data 10", groupName);
							} else {
								userInfo.put("Data 10", "");
								userLoginData.put("Data 10", "");
							}

							// A valid login refills the counter and clears any expiry, which
							// unlocks a record whose lock had run out.
							userInfo.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
							userInfo.put("Data 23", "0");

							// If the name lookup yields null, updateUserInfo still stores that
							// null status, while Data 3 falls back to USER_UNKNOWN.
							SyncCoordinator.UserStatus status = SyncCoordinator.userStatusFromName(loginStatus);
							updateUserInfo(userLoginData, status);
							userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
							if (status != null) {
								userInfo.put("Data 3", status.name());
							} else {
								userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_UNKNOWN.name());
							}

							// Role check result is not used for recording the login
							SyncCoordinator.isValidUserRole(context);

							// The role check above does not affect this result; a valid online
							// login is recorded and reported true either way.
							isLoginValid = true;
							commit = true;
						} else {
							// Failed key generation
							userLoginRequest.put("Data 21", ErrorCode.ERROR_SAVING_LOGIN_DETAILS.name());
							// Returning here skips the commit, so the previous record, if any,
							// stays as it was.
							return false;
						}
						break;

					case "INVALIDPASSWORD":

						// An existing record counts the failure with the same session-timeout
						// refill and lock rules as loginOffline, including the lock notice when
						// the counter is already 0.
						if (keyFound) {

							// Failed wrong password try
							String lastLoginTimeStr = userInfo.optString("Data 24");

							// Check if last login attempt time is defined
							if (lastLoginTimeStr != null && !lastLoginTimeStr.isEmpty()) {
								long lastLoginTime = Long.parseLong(lastLoginTimeStr);
								long currentTime = System.currentTimeMillis();

								// Check if current time is greater than the last login attempt time and the session time has passed since then
								if (currentTime > lastLoginTime && (currentTime - lastLoginTime) > sessionTimeout) {
									// User can now make login attempts as per settings number of attempts again
									// Resetting the login attempts as the time is within new session
									userInfo.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
								}
							}
							// A record without Data 22 makes get throw JSONException, which is
							// caught below, and nothing is saved.
							int remainingAttempt = Integer.parseInt((String) userInfo.get("Data 22"));

							if (remainingAttempt == 0) {

								// User failed login attempt and user now reached maximum allowed attempts
								long tempLockTime = System.currentTimeMillis() + (ConnectivityUtils.toSeconds(SettingsKeys.Setting.USER_LOCK_DURATION.unit, Application.getPreferences().getIntPref(R.string.prefUserLockDuration, 0)) * 1000L);
								userInfo.put("Data 22", "0");
								userInfo.put("Data 23", String.valueOf(tempLockTime));
								updateUserInfo(userLoginData, SyncCoordinator.UserStatus.USER_LOCKED);
								userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
								userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_LOCKED.name());
								userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_USER_LOCKED.name());

								// Sending email to user for notification
								sendUserLockedEmail(userLoginData.optString("Data 4"), userLoginData.optString("Data 7"),
										userLoginData.optBoolean("Data 5"),
										Application.getPreferences().getString(R.string.prefEMAILID, ""),
										userLoginData.optString("Data 1"));
							} else {

								// User failed login attempt count is still less then max allowed attempt
								remainingAttempt--;
								userInfo.put("Data 22", String.valueOf(remainingAttempt));
								userInfo.put("Data 23", "0");
								updateUserInfo(userLoginData, SyncCoordinator.UserStatus.USER_INVALID);
								userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
								userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_INVALID.name());
								userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_INCORRECT_PASSWORD_ENTERED.name());
							}

							commit = true;

						} else {
							// User login details not found then create it

							userInfo.put("Data 1", userKey);
							// The new record gets an empty verifier and a full counter, so this
							// first failure is not deducted. Example: with 3 allowed attempts,
							// Data 22 is "3" afterwards.
							userInfo.put("Data 2", "");
							userInfo.put("Data 4", "");
							userInfo.put("Data 5", false);
							userInfo.put("Data 6", "");
							userInfo.put("Data 7", "");
							userInfo.put("Data 8", "");
							userInfo.put("Data 9", "");
							userInfo.put("Data 10", "");

							userInfo.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
							userInfo.put("Data 23", "0");
							// The record itself is passed here, so the shared loginName receives
							// the key hash stored in Data 1, and every other field is "" or false.
							updateUserInfo(userInfo, SyncCoordinator.UserStatus.USER_INVALID);
							userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
							userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_INVALID.name());
							userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_INCORRECT_PASSWORD_ENTERED.name());
							commit = true;
						}
						break;

					case "INACTIVEUSER":

						// An inactive outcome clears the verifier and all encrypted fields of any
						// existing record and keeps only its salt if one was stored. loginOffline
						// then refuses the name until a valid outcome is recorded.
						userInfo.put("Data 1", userKey);
						userInfo.put("Data 2", "");
						userInfo.put("Data 3", loginStatus);
						userInfo.put("Data 4", "");
						userInfo.put("Data 5", false);
						userInfo.put("Data 6", "");
						userInfo.put("Data 7", "");
						userInfo.put("Data 8", "");
						userInfo.put("Data 9", "");
						userInfo.put("Data 10", "");

						userInfo.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
						userInfo.put("Data 23", "0");
						updateUserInfo(userInfo, SyncCoordinator.UserStatus.USER_INACTIVE);
						userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
						userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_INACTIVE.name());
						userLoginRequest.put("Data 21", ErrorCode.ERROR_USER_IS_INACTIVE.name());
						commit = true;
						break;

					default:
						// An unrecognised outcome saves nothing, leaves Data 21 unset and returns
						// false.
						break;
				}
			} else {

				// User is already locked and user lock time is not yet expired
				long tempLockTime = System.currentTimeMillis() + (ConnectivityUtils.toSeconds(SettingsKeys.Setting.USER_LOCK_DURATION.unit, Application.getPreferences().getIntPref(R.string.prefUserLockDuration, 0)) * 1000L);
				// While a lock runs, every outcome, even "VALID", extends it from now and returns
				// false with ERROR_AUTH_USER_LOCKED.
				userInfo.put("Data 22", "0");
				userInfo.put("Data 23", String.valueOf(tempLockTime));
				updateUserInfo(userLoginData, SyncCoordinator.UserStatus.USER_LOCKED);
				userInfo.put("Data 24", String.valueOf(System.currentTimeMillis()));
				userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_LOCKED.name());
				userLoginRequest.put("Data 21", ErrorCode.ERROR_AUTH_USER_LOCKED.name());
				commit = true;
			}

			if (commit) {

				// Only branches that set commit reach the write, which replaces the whole record
				// under the key.
				keyMap.put(userKey, userInfo.toString());
				appLoginDetailsEditor.putString(userKey, userInfo.toString());
				appLoginDetailsEditor.commit();
			}

		} catch (JSONException e) {
			// A JSONException raised before the commit leaves the record unwritten, and the result
			// is false.
			e.getMessage();
			isLoginValid = false;
		}
		return isLoginValid;
	}


	/**
	 * Picks a recipient and builds one EMAIL message about the lock. The configured address wins.
	 * Otherwise a manager's own business address is used, or else the manager GUID's address,
	 * falling back to the user's own. With no recipient it returns false and builds nothing.
	 * Example: an empty configured address, isManager false and no address found for the manager
	 * GUID lead to the user's own address. The message array is passed to
	 * DatabaseAdapter.emptyResult, and true is returned after that call.
	 */
	private static boolean sendUserLockedEmail(String notiyFrom, String managerId, boolean isManager, String loginUserEmailId, String userName) {

		// Nulls become "" so that the isEmpty checks below cannot throw.
		if(notiyFrom == null) {notiyFrom = "";}
		if(managerId == null) {managerId = "";}
		if(loginUserEmailId == null) {loginUserEmailId = "";}
		if(userName == null) {userName = "";}

		String ToIDs=loginUserEmailId ;
		if(ToIDs.isEmpty()) {
			if (isManager && !notiyFrom.isEmpty()) {
				ToIDs = Application.getDatabaseAdapter().getBusinessEmailByPersonId(notiyFrom);
			} else if(!managerId.isEmpty()) {
				ToIDs = Application.getDatabaseAdapter().getBusinessEmailByPersonId(managerId);
				if(ToIDs == null || ToIDs.isEmpty()) {
					// Fall back to the locked user's own address
					if(!notiyFrom.isEmpty()) {
						ToIDs = Application.getDatabaseAdapter().getBusinessEmailByPersonId(notiyFrom);
					}else {
						ToIDs = "";
					}
				}
			}else {
				ToIDs = "";
			}
		}

		// The login name passed in is replaced by the resolved display name when one is found;
		// otherwise the login name appears in the text.
		if (!userName.isEmpty()) {
			String userFullName = Application.getDatabaseAdapter().resolveName(new JSONArray().put(userName)).optString("name", null);
			if (userFullName != null && !userFullName.isEmpty()) {
				userName = userFullName;
			}
		}

		// The address lookups may return null; treating that as "" sends the case to return false.
		if(ToIDs == null) {ToIDs = "";}

		if(!ToIDs.isEmpty()) {
			JSONObject messageObj = new JSONObject();
			try {
				messageObj.putOpt("UserID", notiyFrom);
				messageObj.putOpt("FromID", "Inspection Manager Mobile Application");
				messageObj.putOpt("ToIDs", ToIDs);
				messageObj.putOpt("ccIDs", "");
				messageObj.putOpt("type", "EMAIL");
				messageObj.putOpt("subject", "User Locked Notification - Do Not Reply");

				// Get Date and time
				Date date = new Date();
				// Uses a twelve-hour clock with an AM/PM marker in the device's default locale, so
				// the text varies with device settings.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
				String dateTime = dateFormat.format(date);
				if (dateTime == null) dateTime = "";

				messageObj.putOpt("text", userName + " is locked due to invalid password entry attempts. At - " + dateTime);

				JSONArray messageArray = new JSONArray();
				// The message is the single element of the array.
				messageArray.put(0, messageObj);
				DatabaseAdapter.emptyResult(messageArray);
				return true;

			} catch (JSONException e) {
				e.getMessage();
			}
		}
		return false;
	}

	/**
	 * Locks or unlocks the record of the person with id upn. It first derives the usual key from
	 * the login name found for upn, then scans every record. A record matches if its decrypted
	 * person GUID equals upn, or if it has no person GUID and its Data 1 equals that key. Locking
	 * sets zero attempts and a fresh expiry. Returns ERROR_AUTH_INVALID_USER when nothing matches,
	 * ERROR_UNKNOWN on a JSONException, and NO_ERROR otherwise, including for an empty file, where
	 * nothing is written.
	 */
	public static ErrorCode updateLoginStatus(String upn, boolean lockUser) {

		ErrorCode returnCode = ErrorCode.NO_ERROR;
		new AesCipher();

		// Get the user login name from UPN
		String loginName = Application.getDatabaseAdapter().getIdentifierByPersonId(upn);
		String userKey = null;
		// With no login name for upn the key stays null, so only the person GUID comparison can
		// find the record.
		if (loginName != null) {

			loginName = loginName.toLowerCase();
			userKey = AesCipher.hmacSha256(loginName, loginName.toLowerCase() + loginName.toUpperCase());
		}
		boolean keyFound = false;
		SharedPreferences prefs = Application.getAppContext().getSharedPreferences(Application.getAppContext().getString(R.string.userlogindetails), 0);
		try {
			if (prefs != null) {

				Map<String, Object> keyMap = (Map<String, Object>) prefs.getAll();
				boolean commit = false;

				if (keyMap != null && !keyMap.isEmpty()) {
					JSONObject userInfo = null;
					String key = "";

					// Find the stored user entry by its decrypted person GUID, or else by the hashed login name
					for (String k : keyMap.keySet()) {
						// userInfo keeps the last parsed record, and after a break it is the
						// match. Map iteration order is not defined, so if two records match, the
						// first one met wins.
						String val = (String) keyMap.get(k);
						userInfo = new JSONObject(val);

						String keySalt = userInfo.optString("Data 20");
						String encryptedPersonGuid = userInfo.optString("Data 4");
						String loginNameHashed = userInfo.optString("Data 1");
						if (encryptedPersonGuid != null && !encryptedPersonGuid.isEmpty()) {

							if ((AesCipher.decrypt(encryptedPersonGuid, keySalt).equals(upn))) {
								// The stored key k replaces the derived one, so the write below
								// goes to the record actually found.
								userKey = k;
								keyFound = true;
								break;
							}
						} else if (userKey != null && userKey.equals(loginNameHashed)) {

							userKey = k;
							keyFound = true;
							break;
						}
					}
					if (keyFound) {
						// Get the user info object in case if key found

						if (lockUser) {
							userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_LOCKED.name());
							// Same expiry formula as the other lock paths: now plus the configured
							// duration in seconds, times 1000.
							long tempLockTime = System.currentTimeMillis() + (ConnectivityUtils.toSeconds(SettingsKeys.Setting.USER_LOCK_DURATION.unit, Application.getPreferences().getIntPref(R.string.prefUserLockDuration, 0)) * 1000L);
							userInfo.put("Data 22", "0");
							userInfo.put("Data 23", String.valueOf(tempLockTime));
						} else {
							// Unlocking sets USER_VALID, refills the counter from
							// prefInvalidLoginAttempt and clears the expiry, matching what a
							// successful login writes.
							userInfo.put("Data 3", SyncCoordinator.UserStatus.USER_VALID.name());
							userInfo.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
							userInfo.put("Data 23", "0");
						}
						commit = true;
					} else {
						// Returns without writing, so the file is left unchanged.
						return ErrorCode.ERROR_AUTH_INVALID_USER;
					}

					if (commit) {
						SharedPreferences.Editor appLoginDetailsEditor = prefs.edit();
						keyMap.put(userKey, userInfo.toString());
						appLoginDetailsEditor.putString(userKey, userInfo.toString());
						appLoginDetailsEditor.commit();
					}
				}
			}
		} catch (JSONException e) {
			// A record that fails to parse ends the search and reports ERROR_UNKNOWN; nothing is
			// written in that case.
			returnCode = ErrorCode.ERROR_UNKNOWN;
		}
		return returnCode;
	}

	/**
	 * Appends ten entries to the response in a fixed order: nine single-key objects built from the
	 * shared userInfo object and the userName field, with userInfo.extraInfo inserted as it is
	 * just before UserName. Any reader that takes them by position depends on that order. Returns
	 * false without appending when userInfo is null; a JSONException part-way through leaves the
	 * entries already appended in place.
	 */
	public final boolean addUserInfo(JSONArray response) {

		if (userInfo != null) {
			try {

				JSONObject userStatus = new JSONObject();
				// loginStatus must have been set by updateUserInfo; its enum name is stored as the
				// value.
				userStatus.put("loginStatus", userInfo.loginStatus.name());
				response.put(userStatus);

				JSONObject userPerson = new JSONObject();
				userPerson.put("PersonGUID", userInfo.personGuid);
				response.put(userPerson);

				JSONObject isManager = new JSONObject();
				isManager.put("IsManager", userInfo.isManager);
				response.put(isManager);

				JSONObject user = new JSONObject();
				user.put("UserGUID", userInfo.userGuid);
				response.put(user);

				JSONObject manager = new JSONObject();
				manager.put("ManagerGUID", userInfo.managerGuid);
				response.put(manager);

				JSONObject userCompany = new JSONObject();
				userCompany.put("CompanyGUID", userInfo.companyId);
				response.put(userCompany);

				JSONObject group = new JSONObject();
				group.put("GroupId", userInfo.groupId);
				response.put(group);

				JSONObject groupName = new JSONObject();
				groupName.put("GroupName", userInfo.groupName);
				response.put(groupName);

				response.put(userInfo.extraInfo);

				JSONObject userName = new JSONObject();
				// org.json drops a key that is put with a null value, so with userName unset this
				// entry is an empty object.
				userName.put("UserName", this.userName);
				response.put(userName);

				return true;

			} catch (JSONException e) {
				e.getMessage();
			}
		}
		return false;
	}
}
