/*
 * Runs inspections end to end: `inspect` logs in, finds the asset's row on the dashboard, taps
 * Inspect and waits until the perform fragment shows its Pass button. `answer` fills in each page,
 * typing a comment and tapping Pass or Fail, then draws frames until the pager's scroll ends and
 * the buttons show again. Once the fragment is removed, `rows` reads the local database directly
 * to check step results, rows marked as changed, inspection status and asset status. Each test
 * gets a new `AppSession` in `setUp`, and `tearDown` stops its server, so no login state carries
 * over between tests.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PerformInspectionJobTest {
	private AppSession session;
	/**
	 * Set by `inspect` and used by `untilButtonsShow` to draw frames, so `inspect` must run before
	 * any `answer` call.
	 */
	private MIMFragmentsActivity activity;

	@Before
	public void setUp() throws Exception {
		session = new AppSession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	/** Logs in, waits for the dashboard's list and taps Inspect on the row of the asset. */
	private PerformInspectionFragment inspect(String user, String password, String inventoryId) throws Exception {
		activity = session.logInToDashboard(user, password);
		DashboardFragment dashboard = (DashboardFragment) activity.getFragmentManager().findFragmentByTag("DashboardFragment");
		AppSession.waitFor(() -> dashboard.inspections != null);
		// Scans the dashboard's inspections array for the row whose first column equals the
		// inventory id. There is no bound, so an id that is not listed ends in a `JSONException`
		// once the index passes the end.
		int row = 0;
		while (!dashboard.inspections.getJSONArray(row).getString(0).equals(inventoryId)) {
			row++;
		}
		// The row view is built from the adapter with a throwaway parent, so the row need not be
		// laid out or scrolled into view before its Inspect button is clicked.
		View rowView = dashboard.listAdapter.getView(row, null, new FrameLayout(activity));
		rowView.findViewById(R.id.buttonInspect).performClick();
		AppSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment") != null);
		PerformInspectionFragment perform = (PerformInspectionFragment) activity.getFragmentManager()
				.findFragmentByTag("BulkInspectionPerformFragment");
		// The Pass icon becoming visible marks the first page as ready to answer.
		AppSession.waitFor(() -> perform.getView().findViewById(R.id.inspection_pass_icon).getVisibility() == View.VISIBLE);
		return perform;
	}

	/**
	 * Types the comment on the page shown and taps Pass or Fail. The pager then scrolls to the next page,
	 * hiding the buttons until the scroll ends; frames are drawn until they show again.
	 */
	private void answer(PerformInspectionFragment perform, int page, String comment, int button) throws Exception {
		((EditText) perform.stepPager.findViewWithTag("comments" + page)).setText(comment);
		perform.getView().findViewById(button).performClick();
		untilButtonsShow(perform);
	}

	private void untilButtonsShow(PerformInspectionFragment perform) throws Exception {
		AppSession.waitFor(() -> {
			AppSession.drawFrame(activity);
			// A null view counts as done, because after the last answer the fragment is removed
			// and the wait must end instead of throwing.
			return perform.getView() == null || perform.getView().findViewById(R.id.inspection_pass_icon).isShown();
		});
	}

	private void passSteps(PerformInspectionFragment perform, int count) throws Exception {
		for (int page = 0; page < count; page++) {
			answer(perform, page, "", R.id.inspection_pass_icon);
		}
	}

	/**
	 * Joins each row's columns with spaces and ends each row with a semicolon; for example, rows
	 * (1, 1, a) and (0, 1, b) give "1 1 a;0 1 b;", and a SQL NULL appears as the text null.
	 */
	static String rows(String sql) {
		Cursor c = InspectionDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).query(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				s.append(i == 0 ? "" : " ").append(c.getString(i));
			}
			s.append(';');
		}
		c.close();
		return s.toString();
	}

	@Test
	public void answeredStepsAreStoredThroughTheProviderAndAnInspectorsPassCompletesTheInspection() throws Exception {
		PerformInspectionFragment perform = inspect("rob", "Reportee#1", "NW-0101");
		// Going offline after the form has opened lets the later assertions find the changes still
		// marked as unsynced.
		AppSession.goOffline();
		// Both time zones are set before any answer, ahead of the final check that compares the
		// inspection's next service date with the asset's.
		Application.getPreferences().setStringPref(R.string.prefCompanyTimeZone, "America/New_York");
		Application.getPreferences().setStringPref(R.string.prefServerTimeZone, "UTC");
		answer(perform, 0, "webbing fine", R.id.inspection_pass_icon);
		answer(perform, 1, "buckle cracked", R.id.inspection_fail_icon);
		answer(perform, 2, "label fine", R.id.inspection_pass_icon);
		// This fourth page is answered with Pass and no comment; only three step rows are expected
		// below, so this page is the finalize page rather than a step.
		answer(perform, 3, "", R.id.inspection_pass_icon);
		AppSession.waitFor(() -> !perform.isAdded());

		// The failed second page is stored as Passed 0 but still Completed 1, in step sequence
		// order.
		assertEquals("1 1 webbing fine;0 1 buckle cracked;1 1 label fine;", rows(
				"SELECT Passed, Completed, Comment FROM SS_AM_InspectionSteps WHERE InspectionId = 601 ORDER BY Sequence"));
		// Joining with `_sync_dirty` keeps only step rows recorded as changed; exactly the three
		// answered steps are expected.
		assertEquals("1001;1002;1003;", rows("SELECT s.InspectionStepId FROM SS_AM_InspectionSteps s JOIN _sync_dirty d"
				+ " ON d.tbl = 'SS_AM_InspectionSteps' AND d.row_id = s.rowid ORDER BY 1"));
		assertTrue(Application.getPreferences().getBoolPref(R.string.prefnonsyncdata));
		assertEquals("Completed Pass;", rows("SELECT ServiceStatus, ServiceResults FROM SS_AM_Inspections WHERE InspectionId = 601"));
		// The SQL equality yields 1 only when the inspection's and the asset's next service dates
		// match.
		assertEquals("1;", rows("SELECT i.NextServiceDate = a.NextServiceDate FROM SS_AM_Inspections i"
				+ " JOIN SS_AM_Assets a ON a.AssetId = i.AssetId WHERE i.InspectionId = 601"));
	}

	@Test
	public void passOnTheFinalizePageCompletesTheInspection() throws Exception {
		PerformInspectionFragment perform = inspect("mia", "Manager#1", "NW-0102");
		AppSession.goOffline();
		// Three step passes plus Pass on the finalize page; the asset is then expected to carry
		// status id 2.
		passSteps(perform, 4);
		AppSession.waitFor(() -> !perform.isAdded());
		assertEquals("Completed Pass 2;", rows(
				"SELECT i.ServiceStatus, i.ServiceResults, a.AssetStatusId FROM SS_AM_Inspections i JOIN SS_AM_Assets a"
						+ " ON a.AssetId = i.AssetId WHERE i.InspectionId = 602"));
	}

	@Test
	public void failOnTheFinalizePageOffersTheAssetStatusesAndSetsTheChosenOne() throws Exception {
		PerformInspectionFragment perform = inspect("mia", "Manager#1", "NW-0102");
		AppSession.goOffline();
		passSteps(perform, 3);
		answer(perform, 3, "frayed", R.id.inspection_fail_icon);
		// Fail on the finalize page opens an alert dialog, whose custom view is read through its
		// shadow.
		View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("Leave Available", ((TextView) dialog.findViewById(R.id.available_dropdown)).getText().toString());
		assertTrue(dialog.findViewById(R.id.status_cancel_button).isShown());
		// Choosing this entry completes the inspection as failed and sets the asset to status id
		// 3.
		dialog.findViewById(R.id.service_dropdown).performClick();
		AppSession.waitFor(() -> !perform.isAdded());
		assertEquals("Completed Fail 3;", rows(
				"SELECT i.ServiceStatus, i.ServiceResults, a.AssetStatusId FROM SS_AM_Inspections i JOIN SS_AM_Assets a"
						+ " ON a.AssetId = i.AssetId WHERE i.InspectionId = 602"));
	}

	@Test
	public void aSequentialStepOpensOnlyOnceTheStepBeforeIsAnswered() throws Exception {
		PerformInspectionFragment perform = inspect("mia", "Manager#1", "NW-0105");
		View pass = perform.getView().findViewById(R.id.inspection_pass_icon);
		LinearLayout stepList = (LinearLayout) perform.getView().findViewById(R.id.inspection_step_listview);
		// Tapping the second step before the first is answered must leave Pass disabled.
		stepList.getChildAt(1).performClick();
		untilButtonsShow(perform);
		assertFalse(pass.isEnabled());
		stepList.getChildAt(0).performClick();
		untilButtonsShow(perform);
		// After the first step is answered, the pager moves to the next page and Pass becomes
		// enabled.
		answer(perform, 0, "", R.id.inspection_pass_icon);
		assertTrue(pass.isEnabled());
	}
}
