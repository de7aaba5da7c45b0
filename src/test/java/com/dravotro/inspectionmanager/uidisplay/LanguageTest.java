/*
 * Checks that the logout label in the user popup follows the language the server gives for each
 * user. One user's language yields the German label. The other user's language is refused with an
 * alert, and the English label is kept.
 */
package com.dravotro.inspectionmanager.uidisplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The labels follow the preferred language that the server names for the user. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	private AppSession app;

	@Before
	public void setUp() throws Exception {
		app = new AppSession();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The logout label of the user popup, which a user without reportees sees. */
	private static String logoutLabel(MIMFragmentsActivity main) throws Exception {
		// Clicking the icon and then settling makes this popup the application's latest popup
		// window, which is where the label is read from.
		main.findViewById(R.id.user_icon).performClick();
		AppSession.settle();
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_up_logout)).getText().toString().trim();
	}

	@Test
	public void aSupportedPreferredLanguageLoadsItsLabels() throws Exception {
		assertEquals("Abmelden", logoutLabel(app.logInToDashboard("rob", "Reportee#1")));
	}

	@Test
	public void anUnsupportedPreferredLanguageRevertsToEnglishWithAnAlert() throws Exception {
		// The alert is checked before the popup is opened, so the message read is the one the
		// login itself raised.
		MIMFragmentsActivity main = app.logInToDashboard("ivo", "Lang#1");
		assertEquals("Prefered lanuage is not supported", AppSession.alertMessage());
		assertEquals("Logout", logoutLabel(main));
	}
}
