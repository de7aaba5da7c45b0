/*
 * Robolectric tests that open an asset's details offline and act on them. Each test logs in as the
 * manager through its own AppSession, then detailsOfflineBySerial goes offline, searches the
 * header form by serial number and waits for the single match to open AssetDetailsFragment. One
 * test picks an assignee from the filtered pick list, taps update and reads the asset row back
 * through EspProvider. The other taps the assignee info button on an out-for-service asset and
 * checks the alert's message. tearDown stops the session after each test.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AssetDetailsOfflineTest {
	/**
	 * JUnit builds a fresh instance for each test method, so each test gets its own session, and
	 * tearDown stops it.
	 */
	private final AppSession app = new AppSession();

	/**
	 * A field initializer that throws a checked exception forces every constructor to declare it,
	 * which is the only reason this empty constructor exists.
	 */
	public AssetDetailsOfflineTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void oneMatchOfflineShowsDetailsWhereTheAssigneeIsWrittenThroughTheProvider() throws Exception {
		MIMFragmentsActivity main = app.logInToDashboard("mia", "Manager#1");
		Fragment details = detailsOfflineBySerial(main, "SN-1-0103");
		// The product name confirms that the details of the searched serial opened, not some other
		// asset.
		assertEquals("NW-0103", ((android.widget.TextView) details.getView().findViewById(R.id.assetDetails_productname)).getText().toString());

		// pick Rob from the assignee list filtered by what is typed, then update
		details.getView().findViewById(R.id.assignto_val).performClick();
		// Tapping the assignee field opens a dialog; its autocomplete view filters the people by
		// the typed text.
		AutoCompleteTextView picker = ShadowDialog.getLatestDialog().findViewById(R.id.autocomplete_view);
		picker.setText("Rob");
		// settle lets the filter run on "Rob" before the drop-down is shown, so the popup lists
		// only the filtered names.
		AppSession.settle();
		picker.showDropDown();
		AppSession.settle();
		// The drop-down is the application's newest popup window, and its content view is the list
		// of matches. Exactly one person matches "Rob".
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, choices.getAdapter().getCount());
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		details.getView().findViewById(R.id.assetdetails_update).performClick();

		// Queries asset 103 through the same provider the update writes to, so an offline write is
		// seen without any server round trip. The assignee column is compared as a string and the
		// status as an int.
		try (Cursor asset = main.getContentResolver().query(EspProvider.getDirUri("SS_AM_Assets"),
				new String[] {"AssignedTo_PersonId", "AssetStatusId"}, "AssetId=?", new String[] {"103"}, null)) {
			asset.moveToFirst();
			assertEquals("2", asset.getString(0));
			assertEquals(2, asset.getInt(1));
		}
	}

	@Test
	public void infoOnAnOutForServiceAssetSaysItIsOutForService() throws Exception {
		MIMFragmentsActivity main = app.logInToDashboard("mia", "Manager#1");
		Fragment details = detailsOfflineBySerial(main, "SN-1-0108");
		details.getView().findViewById(R.id.assignto_info).performClick();
		AppSession.settle();
		assertEquals(AppConstants.assetServiceMessage, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Goes offline and searches by serial number from the header; the one match opens its details. */
	private static Fragment detailsOfflineBySerial(MIMFragmentsActivity main, String serial) throws Exception {
		// Going offline first makes the search and the details screen run on local data.
		AppSession.goOffline();
		main.findViewById(R.id.header_search_icon).performClick();
		AppSession.settle();
		Fragment form = main.getFragmentManager().findFragmentByTag("GlobalSearchFragment");
		((EditText) form.getView().findViewById(R.id.search_serialno)).setText(serial);
		form.getView().findViewById(R.id.search_frag_search_button).performClick();
		// The search finishes asynchronously, so this polls until the details fragment has been
		// added before reading it.
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("AssetDetailsFragment") != null);
		return main.getFragmentManager().findFragmentByTag("AssetDetailsFragment");
	}
}
