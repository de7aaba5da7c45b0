/*
 * Checks the bulk inspection preview opened through onBulkUpdate. Its product list shows each
 * product's selected count and whether the product's template is sequential. Its step list shows
 * per-step updatable counts for the chosen product. Selecting a product refills the step list, and
 * deleting a step row shows how a sequential template blocks later steps. Finally the preview is
 * rebuilt from its class and arguments, and the test checks that Update still hands the same
 * selection on to the perform screen.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InspectionPreviewJobTest {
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
	 * Joins the texts of a row's direct children with " | ", so three children a, b and c give "a
	 * | b | c". It assumes the row is a ViewGroup whose children are all TextViews.
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			s.append(i == 0 ? "" : " | ").append(((TextView) ((ViewGroup) row).getChildAt(i)).getText());
		}
		return s.toString();
	}

	@Test
	public void previewListsTheProductsAndPerStepCountsAndUpdateStartsTheInspection() throws Exception {
		MIMFragmentsActivity activity = session.logInToDashboard("mia", "Manager#1");
		// Keys are list positions and values are asset ids as strings, the same shape the perform
		// screen later receives under bulkSelectedInventory.
		HashMap<Integer, String> selection = new HashMap<>();
		selection.put(0, "101");
		selection.put(1, "102");
		selection.put(2, "105");
		selection.put(3, "106");
		// the list screen's "Update" button hands its selection on like this
		activity.onBulkUpdate(selection);
		AppSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("BulkInspectionPreviewFragment") != null);
		Fragment preview = activity.getFragmentManager().findFragmentByTag("BulkInspectionPreviewFragment");
		ListView products = (ListView) preview.getView().findViewById(R.id.prodcut_review_list);
		ListView steps = (ListView) preview.getView().findViewById(R.id.status_review_list);
		// Waiting for the step adapter means the first product's steps are loaded before any rows
		// are read.
		AppSession.waitFor(() -> steps.getAdapter() != null);
		assertEquals(16, MIMFragmentsActivity.currentScreen);
		assertEquals("Harness H-200 [ H-200 ] | 2 inspections selected | Non-sequential", row(products, 0));
		assertEquals("Gas Monitor G-5 [ G-5 ] | 2 inspections selected | Sequential", row(products, 1));
		// The harness template is non-sequential, so step 1 counts both harness assets as
		// updatable.
		assertEquals("1. Webbing | 2 Inspection steps updatable:  0 Already completed | Step updatable", row(steps, 0));

		// the gas monitor's template is sequential: no step 2 is updatable before step 1 is done
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 0);
		// The test waits on the first row's text because the step list refills after the click.
		AppSession.waitFor(() -> row(steps, 0).startsWith("1. Power on"));
		assertEquals("1. Power on | 2 Inspection steps updatable:  0 Already completed | Step updatable", row(steps, 0));
		assertEquals("2. Bump test | 0 Inspection steps updatable:  0 Already completed | Step not updatable", row(steps, 1));

		// NW-0106 without its first step: it did not complete it, so its second step is not updatable
		InspectionDatabaseHelper.getInstance(activity).execute("DELETE FROM SS_AM_InspectionSteps WHERE InspectionStepId = 1015", null);
		// The same product is clicked again so the step counts are recomputed from the edited
		// table.
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 0);
		// Step 1 now counts one updatable inspection instead of two.
		AppSession.waitFor(() -> row(steps, 0).startsWith("1. Power on | 1 "));
		assertEquals("2. Bump test | 0 Inspection steps updatable:  0 Already completed | Step not updatable", row(steps, 1));

		// the framework recreates the screen from its class and arguments, and Update hands on the same selection
		Fragment recreated = Fragment.instantiate(activity, InspectionReviewFragment.class.getName(), preview.getArguments());
		// Replaces the preview in its container under the same tag, so the perform screen is
		// reached only through the recreated instance.
		activity.getFragmentManager().beginTransaction().replace(preview.getId(), recreated, "BulkInspectionPreviewFragment").commit();
		AppSession.waitFor(() -> recreated.getView() != null);
		recreated.getView().findViewById(R.id.search_frag_search_button).performClick();
		AppSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment") != null);
		// Map equality compares contents, so this passes when the recreated screen rebuilds a
		// selection with the same entries from its arguments.
		assertEquals(selection, activity.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment")
				.getArguments().getSerializable("bulkSelectedInventory"));
	}
}
