/*
 * Checks that a logged-in user who does nothing is returned to the login screen once the auto
 * logoff duration has passed. The duration preference is set to 1 before logging in. After the
 * dashboard appears, the test looks for a started activity twice: it expects none at 40 seconds,
 * and at 65 seconds it expects LoginFragmentActivity to have been started and the main screen to
 * be finishing.
 */
package com.dravotro.inspectionmanager.uidisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The idle logoff timer (a java.util.Timer, so it runs on real time). */
@RunWith(RobolectricTestRunner.class)
public class IdleLogoffTest {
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
	public void anIdleUserIsLoggedOffAfterTheConfiguredMinute() throws Exception {
		LoginFragmentActivity login = app.launch();
		Application.getPreferences().setIntPref(R.string.prefAutoLogOffDuration, 1);
		MIMFragmentsActivity main = app.logIn(login, "rob", "Reportee#1");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
		// 40000 and then 25000 put the two checks at 40 s and 65 s, one on each side of the
		// one-minute timeout.
		AppSession.settle(40000);
		assertNull(shadowOf(main).getNextStartedActivity());
		AppSession.settle(25000);
		assertEquals(LoginFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
