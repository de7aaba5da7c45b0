/*
 * Checks that a search with no matches keeps the inspection list screen visible behind a No
 * inspections found alert, and that dismissing the alert removes the list screen and returns to
 * the dashboard.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inspection list screen stays on screen only while a search runs and when nothing matches. */
@RunWith(RobolectricTestRunner.class)
public class InspectionListTest {
	/**
	 * A field initializer creates the session, so the empty constructor must declare the checked
	 * exception it may throw.
	 */
	private final AppSession app = new AppSession();

	public InspectionListTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void aSearchWithoutMatchesShowsTheEmptyAlertOnTheListScreenAndOkGoesBack() throws Exception {
		MIMFragmentsActivity main = app.logInToDashboard("mia", "Manager#1");
		main.findViewById(R.id.header_search_icon).performClick();
		AppSession.settle();
		android.app.Fragment form = main.getFragmentManager().findFragmentByTag("GlobalSearchFragment");
		((EditText) form.getView().findViewById(R.id.search_product_name)).setText("Ladder");
		form.getView().findViewById(R.id.search_frag_search_button).performClick();

		// ProgressDialog is a subclass of AlertDialog, so it is excluded here; the wait targets
		// the result alert, not the loading one.
		AppSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("No inspections found.", AppSession.alertMessage());
		assertTrue(main.getFragmentManager().findFragmentByTag("InspectionListFragment").isVisible());
		assertEquals(7, MIMFragmentsActivity.currentScreen);

		// The alert's dismiss action sits on its negative button; clicking it must remove the list
		// fragment and leave the dashboard showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("InspectionListFragment") == null);
		assertTrue(main.getFragmentManager().findFragmentByTag("DashboardFragment").isVisible());
	}
}
