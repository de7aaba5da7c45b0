/*
 * Tests offline login against the record that OfflineLoginManager stores after a successful online
 * login. Before each test, startApp clears the static singletons, initializes Application with a
 * fresh activity and records a valid login for one user. The tests check that the right password
 * logs in offline and sets the sync manager's person and group. They also check that the stored
 * password field differs from an HMAC keyed by the record's Data 20 and that equal values are
 * encrypted differently. Finally, repeated wrong passwords lock the user, after which even the
 * right password is refused.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dravotro.inspectionmanager.R;

import com.dravotro.inspectionmanager.utilities.common.Application;

@RunWith(RobolectricTestRunner.class)
public class OfflineLoginManagerTest {

	private Context context;
	private OfflineLoginManager loginService;

	@Before
	public void startApp() throws Exception {
		// Clearing the singletons before initializing keeps this test's Application and database
		// from reusing another test's instances.
		FreshProcess.clear();
		Application.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		context = Application.getAppContext();
		loginService = new OfflineLoginManager();
		// what the online login hands over for a valid user (AuthManager.authenticate)
		JSONObject online = login("Inspector.One", "s3cret");
		online.put("Data 3", "VALID");
		online.put("Data 4", "person-1");
		online.put("Data 9", "group-7");
		// Every test starts with this user's record already stored.
		assertTrue(loginService.recordLoginAttempt(online, context));
	}

	private static JSONObject login(String name, String password) throws Exception {
		return new JSONObject().put("Data 1", name).put("Data 2", password);
	}

	@Test
	public void recordedLoginAcceptsTheRightPasswordOffline() throws Exception {
		// The name is given in lower case but was recorded with capitals, so this passes only if
		// name matching ignores case.
		assertTrue(loginService.loginOffline(login("inspector.one", "s3cret"), context));
		assertEquals("person-1", Application.getSyncManager().personGuid);
		assertEquals("group-7", Application.getSyncManager().groupId);
	}

	/** The one stored record: a slow verifier, and equal values encrypted apart; an older HMAC record still logs in. */
	@Test
	public void storedRecordKeepsNoFastVerifierAndNoRepeatedCiphertext() throws Exception {
		JSONObject online = login("Inspector.Two", "s3cret").put("Data 3", "VALID").put("Data 4", "person-2")
				.put("Data 6", "same").put("Data 7", "same").put("Data 9", "group-7");
		assertTrue(loginService.recordLoginAttempt(online, context));
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.userlogindetails), 0);
		// Recomputes the key under which the record is stored, derived from the lower-cased name,
		// so the test can read the record directly.
		String key = AesCipher.hmacSha256("inspector.two", "inspector.twoINSPECTOR.TWO");
		JSONObject record = new JSONObject(prefs.getString(key, ""));
		String hmac = AesCipher.hmacSha256("s3cret", record.getString("Data 20"));
		// The stored password field must not equal an HMAC of the password keyed by the record's
		// Data 20 value.
		assertNotEquals(hmac, record.getString("Data 2"));
		// Data 6 and Data 7 were given equal values, so unequal stored texts show that each
		// encryption differs.
		assertNotEquals(record.getString("Data 6"), record.getString("Data 7"));

		// Overwrites the password field with that HMAC to build the older record form, which must
		// still log in.
		prefs.edit().putString(key, record.put("Data 2", hmac).toString()).commit();
		assertTrue(loginService.loginOffline(login("Inspector.Two", "s3cret"), context));
	}

	@Test
	public void wrongPasswordsAreRefusedAndLockTheUserAfterTheAllowedAttempts() throws Exception {
		// The loop makes exactly the allowed number of wrong attempts; each is refused, with the
		// incorrect-password code written to Data 21 of the request object.
		int allowed = SettingsKeys.Setting.INVALID_LOGIN_ATTEMPS.intValue;
		for (int i = 0; i < allowed; i++) {
			JSONObject wrong = login("Inspector.One", "guess" + i);
			assertFalse(loginService.loginOffline(wrong, context));
			assertEquals(ErrorCode.ERROR_AUTH_INCORRECT_PASSWORD_ENTERED.name(), wrong.getString("Data 21"));
		}
		// checkUserLock still returns false after the allowed failures; it returns true only after
		// the next attempt has reported the lock.
		assertFalse(OfflineLoginManager.checkUserLock(login("Inspector.One", ""), context));

		JSONObject last = login("Inspector.One", "guess");
		assertFalse(loginService.loginOffline(last, context));
		assertEquals(ErrorCode.ERROR_AUTH_USER_LOCKED.name(), last.getString("Data 21"));

		JSONObject right = login("Inspector.One", "s3cret");
		// Once the user is locked, even the correct password is refused with the lock code.
		assertFalse(loginService.loginOffline(right, context));
		assertEquals(ErrorCode.ERROR_AUTH_USER_LOCKED.name(), right.getString("Data 21"));
		assertTrue(OfflineLoginManager.checkUserLock(login("Inspector.One", ""), context));
	}
}
