/*
 * Robolectric test of assigning every open step of an inspection to one person while offline. It
 * finds the dashboard row for NW-0103, goes offline, opens the assign screen from that row, taps
 * assign-all, picks Rob from the filtered name list and saves. It then reads the steps table and
 * the sync queue through PerformInspectionJobTest.rows to check both the new assignee and the
 * queued changes.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AssignInspectionJobTest {
	private AppSession session;

	@Before
	public void setUp() throws Exception {
		session = new AppSession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	@Test
	public void assignAllGivesTheOpenStepsToThePersonChosenFromTheFilteredList() throws Exception {
		MIMFragmentsActivity activity = session.logInToDashboard("mia", "Manager#1");
		DashboardFragment dashboard = (DashboardFragment) activity.getFragmentManager().findFragmentByTag("DashboardFragment");
		// The inspection list loads asynchronously, so the row scan waits for it first.
		AppSession.waitFor(() -> dashboard.inspections != null);
		int row = 0;
		// Scans column 0 for the asset name; getJSONArray past the last row throws, so a missing
		// asset fails the test instead of looping on.
		while (!dashboard.inspections.getJSONArray(row).getString(0).equals("NW-0103")) {
			row++;
		}
		// Going offline only after the dashboard has loaded makes the save write locally.
		AppSession.goOffline();
		dashboard.listAdapter.getView(row, null, new FrameLayout(activity)).findViewById(R.id.buttonAssign).performClick();
		AppSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("AssignInspection") != null);
		AssignInspectionFragment assign = (AssignInspectionFragment) activity.getFragmentManager().findFragmentByTag("AssignInspection");
		AppSession.waitFor(() -> assign.stepAdapter != null);

		assign.getView().findViewById(R.id.button_assign_all).performClick();
		AutoCompleteTextView names = (AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.autocomplete_view);
		names.setText("Ro");
		// Filtering is asynchronous; with "Ro" exactly one name must remain before its popup is
		// opened.
		AppSession.waitFor(() -> names.getAdapter().getCount() == 1);
		names.performClick();
		// The popup is a private field of the view, so reflection reaches its list to click the
		// one row.
		ListView shown = ((ListPopupWindow) ReflectionHelpers.getField(names, "mPopup")).getListView();
		shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);
		assign.getView().findViewById(R.id.button_save).performClick();
		// Saving removes the assign screen, which marks the write as done.
		AppSession.waitFor(() -> !assign.isAdded());

		String rob = "2";
		// rows joins columns with a space and ends each row with ';'; all three steps of
		// inspection 603 must now hold Rob's id, in sequence order.
		assertEquals("1007 " + rob + ";1008 " + rob + ";1009 " + rob + ";", PerformInspectionJobTest.rows(
				"SELECT InspectionStepId, ServiceTechinician_PersonId FROM SS_AM_InspectionSteps WHERE InspectionId = 603 ORDER BY Sequence"));
		// One dirty entry per changed step, three in all, waits in the sync queue.
		assertEquals("3;", PerformInspectionJobTest.rows("SELECT COUNT(*) FROM _sync_dirty WHERE tbl = 'SS_AM_InspectionSteps'"));
	}
}
