/*
 * Checks login without network after mia has logged in once online. setUp completes that online
 * login to the dashboard and then goes offline, so each test depends on what the online login
 * stored. The right password reaches the dashboard, and a wrong one is refused with the same
 * message the server gives.
 */
package com.dravotro.inspectionmanager.uidisplay;

import com.dravotro.inspectionmanager.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineLoginTest {
	private AppSession app;

	@Before
	public void setUp() throws Exception {
		app = new AppSession();
		MIMFragmentsActivity online = app.logIn(app.launch(), "mia", "Manager#1");
		AppSession.waitFor(() -> online.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
		// Goes offline only after the dashboard is shown, so the first login has finished before
		// the network is gone.
		AppSession.goOffline();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void storedRecordLetsTheUserInWithoutNetwork() throws Exception {
		MIMFragmentsActivity main = app.logIn(app.launch(), "mia", "Manager#1");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
	}

	@Test
	public void wrongPasswordIsRefusedWithoutNetwork() throws Exception {
		MIMFragmentsActivity main = app.logIn(app.launch(), "mia", "Manager#2");
		assertEquals("The password is incorrect.", AppSession.alertMessage());
		assertNull(main.getFragmentManager().findFragmentByTag("DashboardFragment"));
	}
}
