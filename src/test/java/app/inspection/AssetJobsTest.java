/*
 * Robolectric tests for creating, updating and attaching files to assets, and for which users see
 * the dashboard's add-asset button. Each test gets a new AppSession from start, logs in, clicks
 * through the dashboard and the add or update form, then checks the outcome through get(), which
 * GETs the server with the user's token, or through the fragments' own fields. openAddAsset and
 * pick wait until the form's pendingRequests is zero and its progress dialog is hidden, so nothing
 * is typed into a half-loaded form. alert waits for the newest showing alert that is no progress
 * dialog.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest {
	/**
	 * Made in start before each test and stopped in stop after it.
	 */
	private AppSession session;

	@Before
	public void start() throws Exception {
		session = new AppSession();
	}

	@After
	public void stop() {
		session.stop();
	}

	@Test
	public void registerAssetRoleShowsTheAddAssetButton() throws Exception {
		DashboardFragment dashboard = dashboard(session.logInToDashboard("mia", "Manager#1"));
		// Both the button and the logged-in flag are set asynchronously, so the test polls until
		// both hold rather than asserting once.
		AppSession.waitFor(() -> dashboard.addAssetButton.getVisibility() == View.VISIBLE && AppConstants.isLoggedIn);
	}

	@Test
	public void aUserWithoutTheRolesSeesNoAddAssetButton() throws Exception {
		DashboardFragment dashboard = dashboard(session.logInToDashboard("rob", "Reportee#1"));
		// The hidden progress wheel marks the end of the dashboard load. Only after that, and a
		// settle, does a GONE button show that the roles really hid it rather than that loading is
		// unfinished.
		AppSession.waitFor(() -> dashboard.progressWheel.getVisibility() == View.GONE);
		AppSession.settle();
		assertEquals(View.GONE, dashboard.addAssetButton.getVisibility());
		assertFalse(AppConstants.isLoggedIn);
	}

	@Test
	public void createPostsTheAssetAndTheServerKeepsIt() throws Exception {
		AddAssetFragment add = openAddAsset();
		View form = add.getView();
		// The site field comes prefilled before anything is picked.
		assertEquals("Northwind Field Services", ((TextView) form.findViewById(R.id.site_value)).getText().toString());
		// Picking a product reveals the additional-info block, which holds the fields typed below.
		pick(add, R.id.add_asset_product_layout, 0);
		assertEquals(View.VISIBLE, form.findViewById(R.id.additional_info_layout).getVisibility());
		((EditText) form.findViewById(R.id.add_asset_name)).setText("NW-0200");
		((EditText) form.findViewById(R.id.add_asset_serial_no_value)).setText("SN-NEW-0200");
		form.findViewById(R.id.create_add_asset).performClick();
		assertEquals("Asset added successfully.", alert());
		// The serial is searched with its quotes so that only a whole JSON string value matches,
		// not a substring of a longer serial.
		assertTrue(get("api/Service3S.svc/assets").contains("\"SN-NEW-0200\""));
	}

	@Test
	public void createRefusesAMissingSerialAndADuplicateOne() throws Exception {
		AddAssetFragment add = openAddAsset();
		View form = add.getView();
		pick(add, R.id.add_asset_product_layout, 0);
		((EditText) form.findViewById(R.id.add_asset_name)).setText("NW-0201");
		form.findViewById(R.id.create_add_asset).performClick();
		assertEquals("Serial number or inspection number is required.", alert());
		// Dismissing and resetting clears Robolectric's latest-dialog record, so the next alert()
		// waits for a new dialog instead of returning this one again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		((EditText) form.findViewById(R.id.add_asset_serial_no_value)).setText("SN-1-0101");
		form.findViewById(R.id.create_add_asset).performClick();
		assertEquals(add.getString(R.string.ASSET_SERIAL_NUMBER_EXISTS), alert());
	}

	@Test
	public void outForServiceUnchecksRetiredClearsTheAssigneeAndIsTheStatusPosted() throws Exception {
		AddAssetFragment add = openAddAsset();
		View form = add.getView();
		pick(add, R.id.add_asset_product_layout, 0);
		((EditText) form.findViewById(R.id.add_asset_name)).setText("NW-0300");
		((EditText) form.findViewById(R.id.add_asset_serial_no_value)).setText("SN-OUT-0300");
		// An assignee is picked first so that clearing it by out-for-service can be seen in the
		// posted asset.
		pick(add, R.id.add_asset_assign_to_layout, 0);
		form.findViewById(R.id.label_retired).performClick();
		// Retired is checked and then out for service; the second click must uncheck the first, as
		// the next assertion shows.
		form.findViewById(R.id.label_out_for_service).performClick();
		assertFalse(((CheckBox) form.findViewById(R.id.option_retired)).isChecked());
		form.findViewById(R.id.create_add_asset).performClick();
		assertEquals("Asset added successfully.", alert());
		JSONArray assets = new JSONObject(get("api/Service3S.svc/assets")).getJSONArray("assets");
		// The newly posted asset is taken as the last entry of the server's list.
		JSONObject posted = assets.getJSONObject(assets.length() - 1);
		assertEquals("SN-OUT-0300", posted.getString("serial"));
		assertEquals("3", posted.getString("status"));
		// The posted JSON is the failure message, so a non-null user shows what was actually sent.
		assertTrue(posted.toString(), posted.isNull("user"));
	}

	@Test
	public void aPickedFileIsUploadedAndCanBeDeleted() throws Exception {
		AddAssetFragment add = openAddAsset();
		File picked = File.createTempFile("manual", ".txt");
		Files.write(picked.toPath(), "inspection manual".getBytes(StandardCharsets.UTF_8));
		add.getView().findViewById(R.id.attachment_icon).performClick();
		// The attachment icon starts a pick activity for a result; the test only checks its action
		// and does not launch it.
		Intent pick = shadowOf(add.getActivity()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the temp file's Uri straight to onActivityResult with request code 100, as the
		// picker would on success.
		add.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload runs asynchronously; each attachments entry is a map whose first key is used
		// as the file id.
		AppSession.waitFor(() -> add.attachments != null && add.attachments.size() == 1);
		String id = add.attachments.get(0).keySet().iterator().next();
		// The server's file record must name the uploaded temp file.
		assertTrue(get("api/CommonService.svc/files/" + id).contains(picked.getName()));
		ListView list = add.attachmentList;
		list.getAdapter().getView(0, null, list).findViewById(R.id.attachment_delete).performClick();
		// Delete is asynchronous too, so this polls until get() returns the "404 ..." form of an
		// error.
		AppSession.waitFor(() -> get("api/CommonService.svc/files/" + id).startsWith("404"));
	}

	@Test
	public void aDashboardAssetNameOpensUpdateAndUpdatePutsTheChange() throws Exception {
		MIMFragmentsActivity main = session.logInToDashboard("mia", "Manager#1");
		DashboardFragment dashboard = dashboard(main);
		AppSession.waitFor(() -> AppConstants.isLoggedIn && dashboard.listAdapter.getCount() > 0);
		// Column 8 of the first dashboard row is used as the asset id in the server path.
		String id = dashboard.listAdapter.items.getJSONArray(0).getString(8);
		ListView rows = dashboard.inspectionListView;
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView_assetname).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("UpdateAssetFragment") != null);
		View form = main.getFragmentManager().findFragmentByTag("UpdateAssetFragment").getView();
		EditText name = (EditText) form.findViewById(R.id.add_asset_name);
		// The form fills after its own fetch, so the test waits for a name starting with "NW-0"
		// before comparing it with the server.
		AppSession.waitFor(() -> name.getText().toString().startsWith("NW-0"));
		assertTrue(get("api/Service3S.svc/assets/" + id).contains("\"" + name.getText() + "\""));
		name.setText("NW-RENAMED");
		form.findViewById(R.id.create_add_asset).performClick();
		assertEquals("Asset updated successfully.", alert());
		assertTrue(get("api/Service3S.svc/assets/" + id).contains("\"NW-RENAMED\""));
	}

	/** The product look-up no longer holds the asset's product; the form still fills. */
	@Test
	public void updateFillsItsFormWhenTheProductLookUpLacksTheAssetsProduct() throws Exception {
		MIMFragmentsActivity main = session.logInToDashboard("mia", "Manager#1");
		DashboardFragment dashboard = dashboard(main);
		AppSession.waitFor(() -> AppConstants.isLoggedIn && dashboard.listAdapter.getCount() > 0);
		// Reflection reaches the server's table map so the product table can be emptied after
		// login but before the update form loads its look-ups.
		Map<String, Map<String, ?>> tables = ReflectionHelpers.getField(ReflectionHelpers.getField(session.server, "data"), "tables");
		tables.get("SS_AM_Products").clear();
		ListView rows = dashboard.inspectionListView;
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView_assetname).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("UpdateAssetFragment") != null);
		View form = main.getFragmentManager().findFragmentByTag("UpdateAssetFragment").getView();
		AppSession.waitFor(() -> ((EditText) form.findViewById(R.id.add_asset_name)).getText().toString().startsWith("NW-0"));
	}

	private static DashboardFragment dashboard(MIMFragmentsActivity main) {
		return (DashboardFragment) main.getFragmentManager().findFragmentByTag("DashboardFragment");
	}

	/** Taps the dashboard's add-asset button and waits until the screen's look-ups have loaded. */
	private AddAssetFragment openAddAsset() throws Exception {
		MIMFragmentsActivity main = session.logInToDashboard("mia", "Manager#1");
		DashboardFragment dashboard = dashboard(main);
		AppSession.waitFor(() -> dashboard.addAssetButton.getVisibility() == View.VISIBLE);
		dashboard.addAssetButton.performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("AddAssetFragment") != null);
		AddAssetFragment add = (AddAssetFragment) main.getFragmentManager().findFragmentByTag("AddAssetFragment");
		// Returns only after every look-up the screen started has answered and the progress dialog
		// is gone.
		AppSession.waitFor(() -> add.pendingRequests == 0 && !add.progressDialog.isShowing());
		return add;
	}

	/** Opens the pick list of the given field and taps the given row; waits for the look-ups it starts. */
	private static void pick(AddAssetFragment add, int field, int row) throws Exception {
		add.getView().findViewById(field).performClick();
		// The field opens a dialog; clicking its autocomplete view shows the popup list, and the
		// row index is passed both as position and as id.
		Dialog dialog = ShadowDialog.getLatestDialog();
		AutoCompleteTextView choice = (AutoCompleteTextView) dialog.findViewById(R.id.autocomplete_view);
		choice.performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppSession.waitFor(() -> add.pendingRequests == 0 && !add.progressDialog.isShowing());
	}

	/** The message of the newest alert that is no progress dialog. */
	private static String alert() throws Exception {
		// ProgressDialog extends AlertDialog, so the latest alert can be a progress dialog; those
		// are skipped, and only a showing alert counts.
		AppSession.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** GETs a path of the server stand-in with the user's token: the body, or "404 ..." for an error. */
	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
		c.setRequestProperty("Authorization", "Bearer " + AppConstants.userName);
		// HttpURLConnection throws from getInputStream for error codes, so codes of 400 or more
		// are read from the error stream instead.
		boolean ok = c.getResponseCode() < 400;
		try (InputStream in = ok ? c.getInputStream() : c.getErrorStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole stream one token; an empty body has no token and
			// gives "".
			String body = s.useDelimiter("\\A").hasNext() ? s.next() : "";
			return ok ? body : c.getResponseCode() + " " + body;
		}
	}
}
