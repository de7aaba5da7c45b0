/*
 * Checks syncs after login by playing two devices against one test server. The app writes a step
 * comment locally while a second client, posting over HTTP, changes asset 102 on the server. A
 * sync counts as done once the server holds the comment and the local database holds the new
 * serial number. This is checked for a sync started from the more menu, one run by the auto sync
 * timer, and one run after the access token was logged out. A separate test checks that the
 * download manager's queue empties again for a second request.
 */
package com.dravotro.inspectionmanager.uidisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.downlaodmanager.DownloadManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.inspection.AppConstants;

/** Syncs after the first one: from the more menu, on the auto sync timer, and with an expired token; queued server requests. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
	private static final String SERVER = "http://127.0.0.1:18080/";
	private AppSession app;
	/**
	 * Set by changeBothSides and used afterwards by the helpers that click menus and query the
	 * local database.
	 */
	private MIMFragmentsActivity main;

	@Before
	public void setUp() throws Exception {
		app = new AppSession();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A queued server request that finds the queue emptied by an earlier batch is run too. */
	@Test
	public void aSecondBatchOfQueuedRequestsRunsAfterTheFirst() throws Exception {
		app.launch();
		DownloadManager downloads = new DownloadManager();
		// The first request drains the queue before the second is made, so the second meets an
		// empty queue and must still be run.
		downloads.requestJson(SERVER + "none", "", "", new JSONObject(), true);
		AppSession.waitFor(() -> ((List<?>) ReflectionHelpers.getField(downloads, "queue")).isEmpty());
		downloads.requestJson(SERVER + "none", "", "", new JSONObject(), true);
		AppSession.waitFor(() -> ((List<?>) ReflectionHelpers.getField(downloads, "queue")).isEmpty());
	}

	/** Another device's sync with the server: uploads changes and returns the server's tables. */
	private static JSONObject otherDeviceSync(JSONObject changes) throws Exception {
		// Authenticates afresh on each call, so this other client never uses the app's own token.
		String token = new JSONObject(post(SERVER + "api/Service3S.svc/authenticate", "username=mia&password=Manager%231"))
				.getString("accessToken");
		String body = new JSONObject().put("anchor", JSONObject.NULL).put("changes", changes).toString();
		return new JSONObject(post(SERVER + "mim/Other/AssetInspectionManagerScope/sync?accessToken=" + token, body))
				.getJSONObject("tables");
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(post.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** The server's Comment of inspection step 1001. */
	private static Object serverComment() throws Exception {
		JSONArray steps = otherDeviceSync(new JSONObject()).getJSONArray("SS_AM_InspectionSteps");
		for (int i = 0; i < steps.length(); i++) {
			// opt gives JSONObject.NULL for a JSON null, which is why callers compare the result
			// with JSONObject.NULL rather than with null.
			if (steps.getJSONObject(i).getInt("InspectionStepId") == 1001) {
				return steps.getJSONObject(i).opt("Comment");
			}
		}
		throw new AssertionError("no step 1001 on the server");
	}

	private String localSerialNumber() {
		try (Cursor asset = main.getContentResolver().query(EspProvider.getDirUri("SS_AM_Assets"),
				new String[] { "SerialNumber" }, "AssetId = 102", null, null)) {
			asset.moveToFirst();
			return asset.getString(0);
		}
	}

	/**
	 * Logs mia in with the given auto sync interval, writes a step comment locally and lets another
	 * device change asset 102 on the server.
	 */
	private void changeBothSides(int autoSyncMinutes) throws Exception {
		LoginFragmentActivity login = app.launch();
		Application.getPreferences().setIntPref(R.string.prefAutoDataSyncInterval, autoSyncMinutes);
		main = app.logIn(login, "mia", "Manager#1");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
		ContentValues comment = new ContentValues();
		comment.put("Comment", "Frayed edge");
		// Exactly one changed row proves that step 1001 exists locally before any sync.
		assertEquals(1, main.getContentResolver().update(EspProvider.getDirUri("SS_AM_InspectionSteps"), comment,
				"InspectionStepId = 1001", null));
		// After the other device uploads only the asset change, the server's comment must still be
		// null, so a later comment on the server can only come from the app's sync.
		otherDeviceSync(new JSONObject().put("SS_AM_Assets",
				new JSONArray().put(new JSONObject().put("AssetId", 102).put("SerialNumber", "SN-CHANGED"))));
		assertEquals(JSONObject.NULL, serverComment());
	}

	private void syncFromTheMoreMenu() throws Exception {
		main.findViewById(R.id.more_icon).performClick();
		AppSession.settle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sync_option).performClick();
	}

	private void awaitBothSidesSynced() throws Exception {
		// Each side is checked through its own path: the server through a fresh other-device sync,
		// and the app through its content provider.
		AppSession.waitFor(() -> "Frayed edge".equals(serverComment()));
		AppSession.waitFor(() -> "SN-CHANGED".equals(localSerialNumber()));
	}

	@Test
	public void manualSyncUploadsLocalChangesAndDownloadsServerChanges() throws Exception {
		changeBothSides(20);
		syncFromTheMoreMenu();
		awaitBothSidesSynced();
	}

	@Test
	public void autoSyncRunsWhenItsIntervalHasPassed() throws Exception {
		changeBothSides(2);
		// With a 2-minute interval, 100 s of main-looper time is short of 120 s, so the comment
		// must still be missing; 30 s more reaches 130 s, past the interval, and the sync must
		// follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		AppSession.settle(1500);
		assertEquals(JSONObject.NULL, serverComment());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		awaitBothSidesSynced();
	}

	@Test
	public void expiredTokenIsRenewedFromTheStoredLoginBeforeTheManualSync() throws Exception {
		changeBothSides(20);
		// AppConstants.userName is sent as the bearer token here; logging it out below makes the
		// server refuse it.
		String expired = AppConstants.userName;
		HttpURLConnection logout = (HttpURLConnection) new URL(SERVER + "api/Service3S.svc/logout").openConnection();
		logout.setRequestMethod("POST");
		logout.setRequestProperty("Authorization", "Bearer " + expired);
		assertEquals(200, logout.getResponseCode());
		syncFromTheMoreMenu();
		awaitBothSidesSynced();
		// A changed value shows that a new token was obtained from the stored login before the
		// sync ran.
		assertNotEquals(expired, AppConstants.userName);
	}
}
