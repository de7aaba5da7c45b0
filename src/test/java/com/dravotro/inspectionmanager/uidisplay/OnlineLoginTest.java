/*
 * Checks login with typed credentials against the test server. A right password passes through
 * SplashFragment to DashboardFragment. A wrong password shows the server's error, and an empty
 * user name is refused before the server is asked.
 */
package com.dravotro.inspectionmanager.uidisplay;

import com.dravotro.inspectionmanager.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineLoginTest {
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
	public void typedCredentialsLeadFromSplashToDashboard() throws Exception {
		MIMFragmentsActivity main = app.logIn(app.launch(), "mia", "Manager#1");
		// Checked straight after logIn, while the splash is still up; it must be gone once the
		// dashboard appears.
		assertNotNull(main.getFragmentManager().findFragmentByTag("SplashFragment"));
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
		assertNull(main.getFragmentManager().findFragmentByTag("SplashFragment"));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		MIMFragmentsActivity main = app.logIn(app.launch(), "mia", "wrong");
		assertEquals("The password is incorrect.", AppSession.alertMessage());
		assertNull(main.getFragmentManager().findFragmentByTag("DashboardFragment"));
	}

	@Test
	public void emptyUserNameIsRefusedBeforeTheServer() throws Exception {
		MIMFragmentsActivity main = app.logIn(app.launch(), "", "Manager#1");
		// This text differs from the server's wrong-password message, which tells the two refusals
		// apart.
		assertEquals("Please check what you entered.", AppSession.alertMessage());
		assertNull(main.getFragmentManager().findFragmentByTag("DashboardFragment"));
	}
}
