/*
 * Drives a bulk inspection end to end through the UI under Robolectric. The manager account logs
 * in, selects every dashboard inspection, and walks the step pager for the first product while
 * offline. It then opens the product popup to reach the review screen and saves. Each screen is
 * found by its fragment tag and waited for with AppSession.waitFor, because transactions and loads
 * finish asynchronously. The final assertions query the database through
 * PerformInspectionJobTest.rows to check the saved steps, the rows marked in _sync_dirty, the
 * inspection statuses and the pending-sync preference.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

@RunWith(RobolectricTestRunner.class)
public class BulkInspectionJobTest {
	/**
	 * Created fresh in setUp and stopped in tearDown, so no session state carries from one test to
	 * the next.
	 */
	private AppSession session;
	/**
	 * Assigned inside the test and read by untilButtonsShow, which needs it to draw frames; it
	 * must be set before that helper is first called.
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

	/**
	 * Polls until the pass icon is shown, drawing a frame on each poll so that visibility reflects
	 * the current layout; the test calls it after each step click to wait for the pager to settle
	 * on the next page.
	 */
	private void untilButtonsShow(PerformInspectionFragment perform) throws Exception {
		AppSession.waitFor(() -> {
			AppSession.drawFrame(activity);
			return perform.getView().findViewById(R.id.inspection_pass_icon).isShown();
		});
	}

	/**
	 * Reads the text of a TextView inside a list row; a ClassCastException follows if the id is
	 * not a TextView, and a NullPointerException if the row has no view with that id.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void bulkInspectionOfSeveralProductsIsReviewedAndSavedForEveryAsset() throws Exception {
		activity = session.logInToDashboard("mia", "Manager#1");
		FragmentManager fm = activity.getFragmentManager();
		DashboardFragment dashboard = (DashboardFragment) fm.findFragmentByTag("DashboardFragment");
		// Select only has something to act on once the dashboard has filled its inspections, so
		// the test waits for that field first.
		AppSession.waitFor(() -> dashboard.inspections != null);
		dashboard.getView().findViewById(R.id.select_button).performClick();
		AppSession.waitFor(() -> fm.findFragmentByTag("MultiselectScreenFragment") instanceof MultiSelectFragment);
		MultiSelectFragment multi = (MultiSelectFragment) fm.findFragmentByTag("MultiselectScreenFragment");
		multi.getView().findViewById(R.id.select_all).performClick();
		multi.getView().findViewById(R.id.multiple_inspect).performClick();
		AppSession.waitFor(() -> fm.findFragmentByTag("BulkInspectionPerformFragment") != null);
		PerformInspectionFragment perform = (PerformInspectionFragment) fm.findFragmentByTag("BulkInspectionPerformFragment");
		untilButtonsShow(perform);
		// Going offline before answering the steps makes the save land in the local database, and
		// the sync-dirty and preference checks at the end depend on that.
		AppSession.goOffline();
		// the four harnesses 101-104 first: three steps and the finalize page, then the gas monitor follows
		for (int page = 0; page < 4; page++) {
			((EditText) perform.stepPager.findViewWithTag("comments" + page)).setText(page == 1 ? "buckles worn" : "");
			// Page 1 is failed and given a comment, while pages 0, 2 and 3 are passed with empty
			// comments. The grouped query below expects exactly this pattern: sequence 2 with
			// Passed 0 and the comment, and the other sequences with Passed 1.
			perform.getView().findViewById(page == 1 ? R.id.inspection_fail_icon : R.id.inspection_pass_icon).performClick();
			untilButtonsShow(perform);
		}
		assertEquals("Gas Monitor G-5", perform.productNameText.getText().toString());

		perform.productNameText.performClick();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_up_holder_listview);
		// Once its pages are done, the first product's row ends in the confirmed marker; the
		// product now in progress shows its bare name.
		assertEquals("Harness H-200( confirmed )", text(popup.getAdapter().getView(0, null, popup), R.id.pop_up_product));
		assertEquals("Gas Monitor G-5", text(popup.getAdapter().getView(1, null, popup), R.id.pop_up_product));
		popup.findViewById(R.id.pop_up_product_review).performClick();
		AppSession.waitFor(() -> fm.findFragmentByTag("BulkInspectionReviewFragment") != null);
		BulkInspectionReviewFragment review = (BulkInspectionReviewFragment) fm.findFragmentByTag("BulkInspectionReviewFragment");
		View harness = review.reviewList.getAdapter().getView(0, null, review.reviewList);
		View monitor = review.reviewList.getAdapter().getView(1, null, review.reviewList);
		// The harness row counts its four assets; the monitor row reports no updates because none
		// of its pages were answered.
		assertEquals("4 Review Assets", text(harness, R.id.review_asset_name));
		assertEquals("No Updates", text(monitor, R.id.review_product_status));

		review.getView().findViewById(R.id.review_save).performClick();
		AppSession.waitFor(() -> fm.findFragmentByTag("DashboardFragment") != null && fm.findFragmentByTag("DashboardFragment").isVisible());
		// every harness step answered on each of the four assets
		assertEquals("1 4 1 ;2 4 0 buckles worn;3 4 1 ;", PerformInspectionJobTest.rows("SELECT Sequence, COUNT(*), Passed, Comment"
				+ " FROM SS_AM_InspectionSteps WHERE InspectionId BETWEEN 601 AND 604 AND Completed = 1 GROUP BY Sequence, Passed, Comment"));
		// Twelve dirty step rows, four assets times three steps, with ids running from 1001 to
		// 1012, are what the offline save queued for sync.
		assertEquals("1001 1012 12;", PerformInspectionJobTest.rows("SELECT MIN(s.InspectionStepId), MAX(s.InspectionStepId), COUNT(*)"
				+ " FROM SS_AM_InspectionSteps s JOIN _sync_dirty d ON d.tbl = 'SS_AM_InspectionSteps' AND d.row_id = s.rowid"));
		// Only the four harness inspections become Completed Pass; 605, in the same id range, is
		// left Pending with a null result.
		assertEquals("601 Completed Pass;602 Completed Pass;603 Completed Pass;604 Completed Pass;605 Pending null;",
				PerformInspectionJobTest.rows("SELECT InspectionId, ServiceStatus, ServiceResults FROM SS_AM_Inspections"
						+ " WHERE InspectionId BETWEEN 601 AND 605 ORDER BY 1"));
		// The preference reads true after the offline save.
		assertTrue(Application.getPreferences().getBoolPref(R.string.prefnonsyncdata));
	}
}
