/*
 * Covers the EULA step of login for an account that has not accepted it. `setUp` logs in, waits
 * for the EULA fragment and checks that the HTML loaded into its WebView contains both the accept
 * and cancel links. Each test then passes one link straight to the WebView's client, as a tap
 * would: accepting leads to the dashboard, and declining starts the login activity.
 */
package com.dravotro.inspectionmanager.uidisplay;

import com.dravotro.inspectionmanager.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;

import com.dravotro.inspectionmanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EulaLoginTest {
	private AppSession app;
	private MIMFragmentsActivity main;
	/**
	 * Kept from `setUp` so each test can call the same WebView's client.
	 */
	private WebView page;

	/** Eve has not accepted the app's EULA: her login ends on the EULA page, which offers both links. */
	@Before
	public void setUp() throws Exception {
		app = new AppSession();
		main = app.logIn(app.launch(), "eve", "Eula#1");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("EULAFragment") != null);
		Fragment eula = main.getFragmentManager().findFragmentByTag("EULAFragment");
		page = (WebView) eula.getView().findViewById(R.id.eula_webview);
		ShadowWebView.LoadData html = shadowOf(page).getLastLoadData();
		assertTrue(html.data.contains("http://acceptandcontinue"));
		assertTrue(html.data.contains("http://cancel"));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void acceptLogsIn() throws Exception {
		// The client is called directly, since the shadow records the loaded HTML but no rendered
		// link exists to tap.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://acceptandcontinue");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
	}

	@Test
	public void declineReturnsToLogin() throws Exception {
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cancel");
		// `getNextStartedActivity` returns the intent `main` started, whose component must be the
		// login activity.
		assertEquals(LoginFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
