/*
 * Robolectric tests for the header search's results list and for StateService's asset look-up.
 * searchGasMonitors fills the product-name field, searches and waits until the fragment under the
 * tag MultiselectScreenFragment is an AssetSearchFragment; row then builds row views straight from
 * its adapter. The tests check which row buttons a manager and an inspector see, follow assign,
 * inspect and the asset name to their screens, and check that an unknown asset's answer reaches
 * the asking Handler as ASSET_NOT_FOUND. tearDown stops the session after each test.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetSearchResultsTest {
	/**
	 * JUnit creates an instance per test method, so each test has its own session; main is set by
	 * each test after login.
	 */
	private final AppSession app = new AppSession();
	private MIMFragmentsActivity main;

	/**
	 * Needed only because the field initializer may throw a checked exception.
	 */
	public AssetSearchResultsTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Searches by product name from the header and returns the results list (NW-0105, NW-0106). */
	private ListAdapter searchGasMonitors() throws Exception {
		main.findViewById(R.id.header_search_icon).performClick();
		AppSession.settle();
		Fragment form = main.getFragmentManager().findFragmentByTag("GlobalSearchFragment");
		((EditText) form.getView().findViewById(R.id.search_product_name)).setText("Gas Monitor");
		form.getView().findViewById(R.id.search_frag_search_button).performClick();
		// The test waits for that tag to hold an AssetSearchFragment specifically, not merely for
		// some fragment to be there.
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment") instanceof AssetSearchFragment);
		return results();
	}

	/** An asset that is not stored here is fetched from the server, and the answer reaches the asker. */
	@Test
	public void anUnknownAssetIsFetchedAndTheAnswerSent() throws Exception {
		main = app.logInToDashboard("mia", "Manager#1");
		Object[] answer = new Object[1];
		// The Handler runs on the main looper, so the answer is delivered while waitFor lets the
		// looper run; the one-slot array lets the anonymous class store it.
		Handler asker = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.obj;
			}
		};
		// No request context is passed; only the handler receives the answer.
		new StateService().handleRequest("getassetdata",
				new JSONArray().put(new JSONObject().put("InventoryGUID", "NW-9999")), null, asker);
		AppSession.waitFor(() -> answer[0] != null);
		assertEquals("ASSET_NOT_FOUND", ((JSONObject) answer[0]).getString("value"));
	}

	private ListAdapter results() {
		return ((ListView) main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment").getView()
				.findViewById(R.id.inspectionList)).getAdapter();
	}

	private View row(ListAdapter rows, int position) {
		// A real parent lets the row layout inflate with its layout parameters.
		return rows.getView(position, null, new FrameLayout(main));
	}

	@Test
	public void managerAssignsFromARowSeesFinalizeOnADoneRowAndOpensDetailsOfflineByName() throws Exception {
		main = app.logInToDashboard("mia", "Manager#1");
		AppSession.goOffline();
		// all steps of NW-0106's pending inspection answered here, not yet finalized
		InspectionDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
				.execute("UPDATE SS_AM_InspectionSteps SET Completed = 1 WHERE InspectionId = 606", null);
		ListAdapter rows = searchGasMonitors();

		// Row 1 is the asset whose pending inspection now has every step completed: finalize
		// shows, inspect is gone and assign is disabled.
		View done = row(rows, 1);
		assertEquals(View.VISIBLE, done.findViewById(R.id.buttonFinalize).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.buttonInspect).getVisibility());
		assertFalse(done.findViewById(R.id.buttonAssign).isEnabled());

		// Row 0 has open steps, so the manager sees an active assign button.
		View assign = row(rows, 0).findViewById(R.id.buttonAssign);
		assertEquals(View.VISIBLE, assign.getVisibility());
		assign.performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("AssignInspection") != null);
		AssignInspectionFragment assignScreen = (AssignInspectionFragment) main.getFragmentManager().findFragmentByTag("AssignInspection");
		AppSession.waitFor(() -> assignScreen.stepAdapter != null);
		assertEquals("NW-0105", ((TextView) assignScreen.getView().findViewById(R.id.product_name)).getText().toString());
		// The assign screen lists the two steps of the chosen asset's inspection.
		assertEquals(2, assignScreen.stepAdapter.getCount());

		assignScreen.getView().findViewById(R.id.button_cancel).performClick();
		// After cancel, the results fragment must be back and resumed before its list is read
		// again.
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment") instanceof AssetSearchFragment
				&& main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment").isResumed());
		// The adapter is fetched anew through results() rather than reusing the earlier one.
		row(results(), 1).findViewById(R.id.textView_assetname).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("AssetDetailsFragment") != null);
		assertEquals("NW-0106", ((TextView) main.getFragmentManager().findFragmentByTag("AssetDetailsFragment").getView()
				.findViewById(R.id.assetDetails_productname)).getText().toString());
	}

	@Test
	public void inspectorSeesNoAssignButMayInspectARow() throws Exception {
		main = app.logInToDashboard("rob", "Reportee#1");
		ListAdapter rows = searchGasMonitors();
		View open = row(rows, 0);
		// For an inspector the assign button is INVISIBLE, not GONE, so the row keeps its layout.
		assertEquals(View.INVISIBLE, open.findViewById(R.id.buttonAssign).getVisibility());
		open.findViewById(R.id.buttonInspect).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment") != null);
		// The inspect button hands the bulk screen a one-entry map under the key
		// bulkSelectedInventory.
		assertEquals(new HashMap<>(Collections.singletonMap(1, "105")),
				main.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment").getArguments().getSerializable("bulkSelectedInventory"));
	}
}
