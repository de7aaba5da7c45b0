/*
 * Exercises the header's actions after a manager logs into the dashboard. `popupOf` taps an icon
 * and returns the newest popup's content, and `shown` waits for a fragment by tag and returns its
 * view. The reportee test compares the dashboard's inventory ids before and after switching
 * person. The logout test asks the server directly whether the session's token is still valid.
 */
package com.dravotro.inspectionmanager.uidisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.inspection.AppConstants;
import app.inspection.SearchCriteria;

/** The header's jobs after mia's login: about, help, the reportee switch and logout. */
@RunWith(RobolectricTestRunner.class)
public class HeaderMenuTest {
	private AppSession app;
	private MIMFragmentsActivity main;

	@Before
	public void setUp() throws Exception {
		app = new AppSession();
		main = app.logInToDashboard("mia", "Manager#1");
		// Lets posts pending from the login run before any header icon is tapped.
		AppSession.settle();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Taps a header icon and returns the content of the popup that it opens. */
	private View popupOf(int icon) throws Exception {
		main.findViewById(icon).performClick();
		// The popup is taken as the latest one shown, so the wait ensures it belongs to this tap.
		AppSession.settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private View shown(String tag) throws Exception {
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) != null);
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void aboutFromTheMoreMenuShowsVersionNameAndCode() throws Exception {
		popupOf(R.id.more_icon).findViewById(R.id.about_option).performClick();
		View about = shown("AboutFragment");
		assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
		assertEquals("Build: 1", ((TextView) about.findViewById(R.id.version_code)).getText().toString());
	}

	@Test
	public void helpFromTheMoreMenuLoadsTheBundledHelpPage() throws Exception {
		popupOf(R.id.more_icon).findViewById(R.id.help_option).performClick();
		WebView page = (WebView) shown("HelpFragment").findViewById(R.id.webview_help);
		String url = shadowOf(page).getLastLoadedUrl();
		String prefix = "file:///android_asset/";
		assertTrue(url, url.startsWith(prefix + "mim_help/"));
		// The loaded URL minus the asset prefix is an asset path; `open` throws if no such page is
		// bundled.
		main.getAssets().open(url.substring(prefix.length())).close();
	}

	/** The InventoryIDs of the rows that the dashboard's inspection list shows. */
	private List<String> dashboardAssets() throws Exception {
		ListAdapter rows = ((ListView) main.getFragmentManager().findFragmentByTag("DashboardFragment").getView()
				.findViewById(R.id.inspectionList)).getAdapter();
		List<String> ids = new ArrayList<String>();
		// A null adapter gives an empty list, so callers waiting on this keep polling until the
		// rows load.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			ids.add(((JSONArray) rows.getItem(i)).getString(0));
		}
		return ids;
	}

	@Test
	public void choosingAReporteeReloadsTheDashboardForThatPerson() throws Exception {
		AppSession.waitFor(() -> !dashboardAssets().isEmpty());
		assertTrue(dashboardAssets().toString(), dashboardAssets().contains("NW-0102"));
		ListView list = (ListView) popupOf(R.id.user_icon).findViewById(R.id.pop_up_holder_listview);
		List<String> names = new ArrayList<String>();
		int rob = -1;
		// Records the list position of the entry whose label starts with Rob so it can be clicked
		// later.
		for (int i = 0; i < 2; i++) {
			names.add(((SearchCriteria) list.getAdapter().getItem(i)).label);
			rob = names.get(i).startsWith("Rob") ? i : rob;
		}
		// Footer views are left out of the count, leaving exactly two reportees.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(names.toString(), names.contains("Rob Reportee") && names.contains("Eve Newcomer"));

		list.performItemClick(null, rob, 0);
		assertEquals("Rob Reportee", main.userNameLabel.getText().toString());
		// The dashboard must reload with exactly the chosen reportee's two assets, in this order.
		AppSession.waitFor(() -> dashboardAssets().equals(Arrays.asList("NW-0101", "NW-0104")));
	}

	@Test
	public void logoutFromTheUserPopupEndsTheSessionAndReturnsToLogin() throws Exception {
		// Read before logout and sent as the bearer token in the check below.
		String token = AppConstants.userName;
		popupOf(R.id.user_icon).findViewById(R.id.pop_up_logout).performClick();
		assertEquals(LoginFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Calls the local server's validation endpoint directly; the \A delimiter reads the whole
		// response body in one token.
		HttpURLConnection check = (HttpURLConnection) new URL(
				"http://127.0.0.1:18080/api/Service3S.svc/validateAccesstoken/x").openConnection();
		check.setRequestProperty("Authorization", "Bearer " + token);
		try (Scanner in = new Scanner(check.getInputStream(), "UTF-8")) {
			assertEquals("{\"valid\":false}", in.useDelimiter("\\A").next());
		}
	}
}
