/*
 * Exercises the dashboard's four tiles and its list for an inspector account and a manager
 * account. dashboardOf logs in and waits until the grid has four tiles and the inspections array
 * is loaded. tile reads a tile's label from the progress bar's text field by reflection. The tests
 * check tile counts, that clicking a tile reloads the inspections for its period, that
 * TextProgressBar redraws when its label changes, and that a tile left with no inspections shows
 * NA and raises an alert when clicked.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.uidisplay.TextProgressBar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {
	private AppSession session;

	@Before
	public void setUp() throws Exception {
		session = new AppSession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	/**
	 * Both conditions are needed because the grid count and the inspections list are filled
	 * separately, and the tests read both.
	 */
	private DashboardFragment dashboardOf(String user, String password) throws Exception {
		MIMFragmentsActivity activity = session.logInToDashboard(user, password);
		DashboardFragment dashboard = (DashboardFragment) activity.getFragmentManager().findFragmentByTag("DashboardFragment");
		AppSession.waitFor(() -> dashboard.gridAdapter.getCount() == 4 && dashboard.inspections != null);
		return dashboard;
	}

	private static String tile(DashboardFragment dashboard, int position) {
		View tile = dashboard.gridAdapter.getView(position, null, dashboard.inspectionGrid);
		// Reads the field named text by reflection; renaming that field breaks this helper at run
		// time, not at compile time.
		return ReflectionHelpers.getField(tile.findViewById(R.id.circularProgressBar), "text");
	}

	/**
	 * Joins the first column of each row with commas. For example, rows starting NW-0101 and
	 * NW-0104 give NW-0101,NW-0104, and an empty array gives an empty string.
	 */
	private static String inventoryIds(JSONArray rows) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			ids.append(i == 0 ? "" : ",").append(rows.getJSONArray(i).getString(0));
		}
		return ids.toString();
	}

	@Test
	public void inspectorTilesCountTheSyncedInspectionsAndATileListsItsPeriod() throws Exception {
		DashboardFragment dashboard = dashboardOf("rob", "Reportee#1");
		// rob's steps: asset 101 due three days ago, 104 at the month's end
		assertTrue(tile(dashboard, 0), tile(dashboard, 0).startsWith("1 "));
		assertTrue(tile(dashboard, 3), tile(dashboard, 3).startsWith("1 "));
		assertEquals("NW-0101,NW-0104", inventoryIds(dashboard.inspections));
		FrameLayout list = new FrameLayout(dashboard.getActivity());
		// Passing row 0's view as the convertView for row 1 checks that the adapter rebinds a
		// recycled view with row 1's asset instead of keeping row 0's.
		View recycled = dashboard.listAdapter.getView(1, dashboard.listAdapter.getView(0, null, list), list);
		assertEquals("NW-0104", ((TextView) recycled.findViewById(R.id.textView_assetname)).getText().toString());

		// Clicking a tile reloads the inspections for that tile's period; waiting on the length
		// keeps the test from reading the list before the reload finishes.
		dashboard.onItemClick(dashboard.inspectionGrid, null, 0, 0);
		AppSession.waitFor(() -> dashboard.inspections.length() == 1);
		assertEquals("NW-0101", inventoryIds(dashboard.inspections));
		dashboard.onItemClick(dashboard.inspectionGrid, null, 3, 0);
		// The wait looks for a change from the previous list, because tile 3 also holds a single
		// inspection and a length check could not tell the two lists apart.
		AppSession.waitFor(() -> !inventoryIds(dashboard.inspections).equals("NW-0101"));
		assertEquals("NW-0104", inventoryIds(dashboard.inspections));
	}

	@Test
	public void managerTilesShowDoneOverTotalOfTheTeam() throws Exception {
		DashboardFragment dashboard = dashboardOf("mia", "Manager#1");
		// overdue: 601 (all steps rob's) and 605 (mia's); the month adds 602 and 604, and 603 with
		// one of its three steps assigned
		assertTrue(tile(dashboard, 0), tile(dashboard, 0).startsWith("2/2 "));
		assertTrue(tile(dashboard, 3), tile(dashboard, 3).startsWith("2/3 "));
		// a new label on a shown tile asks for a redraw even when its progress stays
		TextProgressBar bar = dashboard.gridAdapter.getView(0, null, dashboard.inspectionGrid).findViewById(R.id.circularProgressBar);
		// The invalidation flag is cleared first, so the check below sees only the redraw caused
		// by setText.
		shadowOf(bar).clearWasInvalidated();
		// 3/3 differs from the current label, so setText must request a redraw even though the
		// progress is unchanged.
		bar.setText("3/3");
		assertTrue(shadowOf(bar).wasInvalidated());
	}

	@Test
	public void aTileWithNoInspectionsShowsItsAlert() throws Exception {
		DashboardFragment dashboard = dashboardOf("mia", "Manager#1");
		MIMFragmentsActivity activity = (MIMFragmentsActivity) dashboard.getActivity();
		// mia performs today's only inspection, 602 on NW-0102, which empties the Today tile
		int row = 0;
		// Scans for the row whose asset is NW-0102; a JSONException follows if no such row exists.
		while (!dashboard.inspections.getJSONArray(row).getString(0).equals("NW-0102")) {
			row++;
		}
		dashboard.listAdapter.getView(row, null, new FrameLayout(activity)).findViewById(R.id.buttonInspect).performClick();
		AppSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment") != null);
		Fragment perform = activity.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment");
		// The steps are answered offline, as in the bulk test, so completion is recorded locally.
		AppSession.goOffline();
		for (int page = 0; page < 4; page++) {
			// Each of the four pages is passed only after the pass icon is shown again, because
			// the pager moves asynchronously after each click.
			AppSession.waitFor(() -> {
				AppSession.drawFrame(activity);
				return perform.getView().findViewById(R.id.inspection_pass_icon).isShown();
			});
			perform.getView().findViewById(R.id.inspection_pass_icon).performClick();
		}
		// The perform screen removes itself after the last page; the dashboard is then looked up
		// again by its tag rather than through the earlier reference.
		AppSession.waitFor(() -> !perform.isAdded());
		DashboardFragment again = (DashboardFragment) activity.getFragmentManager().findFragmentByTag("DashboardFragment");
		// the Today tile counts 0/0 and shows NA
		AppSession.waitFor(() -> again.gridAdapter.getCount() == 4 && tile(again, 1).equals("NA"));

		// Clicking the empty tile must raise an alert instead of loading a list; the wait requires
		// the dialog to be showing with its message set before the message is read.
		again.onItemClick(again.inspectionGrid, null, 1, 0);
		AppSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
		assertEquals("This inspection is not available.", AppSession.alertMessage());
	}
}
