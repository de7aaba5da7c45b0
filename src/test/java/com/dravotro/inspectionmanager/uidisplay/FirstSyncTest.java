/*
 * Checks that a first login fills the local database. After the dashboard shows, the test polls
 * `SS_WM_Persons` through `EspProvider` until it holds a row, then requires the header's user name
 * label to be non-empty. Each test starts with its own session and server.
 */
package com.dravotro.inspectionmanager.uidisplay;

import com.dravotro.inspectionmanager.AppSession;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstSyncTest {
	private AppSession app;

	@Before
	public void setUp() throws Exception {
		app = new AppSession();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void firstLoginFillsTheDatabaseFromTheServer() throws Exception {
		MIMFragmentsActivity main = app.logIn(app.launch(), "mia", "Manager#1");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
		// The sync may finish after the dashboard appears, so the query is repeated on each looper
		// turn.
		AppSession.waitFor(() -> {
			// Try-with-resources closes each polling cursor before the next query.
			try (Cursor persons = main.getContentResolver().query(EspProvider.getDirUri("SS_WM_Persons"), null, null, null, null)) {
				return persons.getCount() > 0;
			}
		});
		assertTrue(main.userNameLabel.getText().length() > 0);
	}
}
