/*
 * Drives the login screen's other flows through fragments found by tag: a customer account with a
 * domain, forgot password through the security questions, and external login after a logout. Where
 * a flow succeeds, the test ends by logging in and waiting for DashboardFragment. This proves that
 * the stored domain, the new password or the external token is what the server then accepts. The
 * external login test fetches a token from the test server over HTTP and hands it to the login
 * page's JavaScript bridge, as the sign-in page would.
 */
package com.dravotro.inspectionmanager.uidisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The login side's jobs besides the login itself: customer account, forgot password, external login. */
@RunWith(RobolectricTestRunner.class)
public class LoginSideTest {
	private AppSession app;

	@Before
	public void setUp() throws Exception {
		app = new AppSession();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Throws NullPointerException if no fragment with that tag is added or it has no view yet, so
	 * callers settle or wait before looking views up.
	 */
	private static View view(LoginFragmentActivity login, String tag, int id) {
		return login.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	@Test
	public void customerAccountStoresCodeAndEuropeDomainThatTheLoginUses() throws Exception {
		// Built directly instead of through app.launch(); the steps below expect the customer
		// account screen, not the login box, to be showing.
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		AppSession.settle();
		((EditText) view(login, "CustomerAccountFragment", R.id.customer_name_input)).setText("Northwind");
		view(login, "CustomerAccountFragment", R.id.select_domain).performClick();
		// The domain is picked in the popup that the select_domain click opened, read as the
		// application's latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id_emea_domain).performClick();
		view(login, "CustomerAccountFragment", R.id.customer_input_submit_button).performClick();
		AppSession.settle();

		assertEquals("Northwind", Application.getPreferences().getString(R.string.customer_account_pref, ""));
		assertEquals(View.VISIBLE, view(login, "LoginFragment", R.id.login_box_layout).getVisibility());
		// The Europe domain selects its own base URL, and the login of mia below has to succeed
		// through it.
		assertEquals("http://127.0.0.21:18080/", MIMUtilities.getBaseUrl());
		MIMFragmentsActivity main = app.logIn(login, "mia", "Manager#1");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
	}

	@Test
	public void emptyCustomerCodeIsRefused() throws Exception {
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		AppSession.settle();
		view(login, "CustomerAccountFragment", R.id.select_domain).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id_honeywell_domain_login).performClick();
		view(login, "CustomerAccountFragment", R.id.customer_input_submit_button).performClick();

		assertEquals(login.getString(R.string.EMPTY_FIELDS), AppSession.alertMessage());
		assertNull(login.getFragmentManager().findFragmentByTag("LoginFragment"));
		assertEquals("", Application.getPreferences().getString(R.string.customer_account_pref, ""));
	}

	/** Forgot password up to the security questions; answers the three questions as given. */
	private LoginFragmentActivity answerSecurityQuestions(String user, String a1, String a2, String a3, String newPassword)
			throws Exception {
		// Starts from app.launch(), whose screen already holds LoginFragment, unlike the directly
		// built activity in the customer account tests.
		LoginFragmentActivity login = app.launch();
		view(login, "LoginFragment", R.id.forgot_password).performClick();
		AppSession.settle();
		((EditText) view(login, "ForgotPasswordFragment", R.id.forgot_pass_input)).setText(user);
		view(login, "ForgotPasswordFragment", R.id.forgot_pass_submit_button).performClick();
		// The questions fragment is awaited rather than assumed after one settle, since it follows
		// the request made for the user; the settle afterwards runs pending UI work before the
		// first question is read.
		AppSession.waitFor(() -> login.getFragmentManager().findFragmentByTag("SecurityQuestFragment") != null);
		AppSession.settle();
		assertEquals("What was the name of your first pet?",
				((TextView) view(login, "SecurityQuestFragment", R.id.sec_quest_one)).getText().toString());
		((EditText) view(login, "SecurityQuestFragment", R.id.forgot_pass_input_one)).setText(a1);
		((EditText) view(login, "SecurityQuestFragment", R.id.forgot_pass_input_two)).setText(a2);
		((EditText) view(login, "SecurityQuestFragment", R.id.forgot_pass_input_three)).setText(a3);
		((EditText) view(login, "SecurityQuestFragment", R.id.new_pass_input)).setText(newPassword);
		// Returns right after the submit, leaving the caller to wait for success or to read the
		// error alert.
		view(login, "SecurityQuestFragment", R.id.reset_password_submit).performClick();
		return login;
	}

	@Test
	public void forgotPasswordSetsTheNewPasswordForTheNextLogin() throws Exception {
		LoginFragmentActivity login = answerSecurityQuestions("rob", "Bello", "Bonn", "Green", "Fresh#2");
		// Success shows as the questions fragment going away; only then is the new password tried.
		AppSession.waitFor(() -> login.getFragmentManager().findFragmentByTag("SecurityQuestFragment") == null);
		AppSession.settle();
		MIMFragmentsActivity main = app.logIn(login, "rob", "Fresh#2");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
	}

	@Test
	public void wrongSecurityAnswerShowsTheErrorAndKeepsThePassword() throws Exception {
		LoginFragmentActivity login = answerSecurityQuestions("rob", "Bello", "Paris", "Green", "Fresh#2");
		// The second answer differs from the one the success test gives, so the reset is refused
		// and the questions screen stays.
		assertEquals("Please check what you entered.", AppSession.alertMessage());
		assertNotNull(login.getFragmentManager().findFragmentByTag("SecurityQuestFragment"));
		// a rotation rebuilds the questions screen from its saved state
		Bundle state = new Bundle();
		// State is taken from the live activity by Instrumentation and passed to a new activity
		// through setup(state); the restored SecurityQuestFragment must show the first question
		// again.
		new Instrumentation().callActivityOnSaveInstanceState(login, state);
		LoginFragmentActivity rotated = Robolectric.buildActivity(LoginFragmentActivity.class).setup(state).get();
		assertEquals("What was the name of your first pet?",
				((TextView) view(rotated, "SecurityQuestFragment", R.id.sec_quest_one)).getText().toString());
		MIMFragmentsActivity main = app.logIn(app.launch(), "rob", "Reportee#1");
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
	}

	/** A token that the server stand-in issued, as the external sign-in page hands one to the app. */
	private static String externalToken() throws Exception {
		// Posts the credentials form-encoded, with the # in the password escaped as %23, and
		// returns the accessToken field of the JSON reply; the \A delimiter makes next() read the
		// whole body.
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/Service3S.svc/authenticate").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("username=mia&password=Manager%231".getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(post.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next()).getString("accessToken");
		}
	}

	/**
	 * After a logout the launcher asks the server about the remembered user; the company offers external
	 * login, so the login screen, built once the answer is in, shows its button.
	 */
	@Test
	public void externalLoginOfferedAfterALogoutAndItsTokenLogsTheUserIn() throws Exception {
		MIMFragmentsActivity first = app.logInToDashboard("mia", "Manager#1");
		AppSession.settle();
		first.findViewById(R.id.user_icon).performClick();
		AppSession.settle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_up_logout).performClick();
		// the company has turned external login on since the flag was last stored, and its answer is slow
		Application.getPreferences().setBoolPref(R.string.prefExternalAuthenticationFlag, false);
		LoginFragmentActivity login;
		// The launcher is built and settled while the test holds the monitor of the server's data
		// object. Any server work that synchronizes on that object waits until the block ends, so
		// the answer about the remembered user arrives after the login screen is first built.
		synchronized (ReflectionHelpers.getField(app.server, "data")) {
			login = Robolectric.buildActivity(LoginFragmentActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
			AppSession.settle();
		}
		// Waiting for LoginFragment and then reading the flag shows that the late answer was
		// stored as true and that the login screen offers the button.
		AppSession.waitFor(() -> login.getFragmentManager().findFragmentByTag("LoginFragment") != null);
		AppSession.settle();
		assertTrue(Application.getPreferences().getBoolPref(R.string.prefExternalAuthenticationFlag));
		View external = view(login, "LoginFragment", R.id.exterlauthentication);
		assertEquals(View.VISIBLE, external.getVisibility());
		external.performClick();
		AppSession.settle();
		Fragment page = login.getFragmentManager().findFragmentByTag("CWALoginPage");
		WebView web = (WebView) page.getView().findViewById(R.id.CWAPAGE);
		// Robolectric's WebView loads no page, so onPageFinished is called by hand with the last
		// loaded URL, as a real WebView would call it.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

		((CWALoginPage.JsBridge) shadowOf(web).getJavascriptInterface("app")).callbackHandler(externalToken());
		// The bridge registered under the name app has just received the token; the activity that
		// the login started is built from that intent.
		MIMFragmentsActivity main = Robolectric.buildActivity(MIMFragmentsActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
		assertEquals("1", Application.getSyncManager().personGuid);
	}
}
