package com.dravotro.inspectionmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.dravotro.inspectionmanager.uidisplay.LoginFragmentActivity;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.inspection.FreshProcess;
import standin.StandInServer;

/** Starts the server stand-in and the launcher, and drives the login screens as a user does. */
public final class AppSession {
	public final StandInServer server = new StandInServer(18080);

	/** Starts the server (waiting while another run holds the port) and forgets the last test's singletons. */
	public AppSession() throws Exception {
		for (int i = 0; ; i++) {
			try {
				server.start();
				break;
			} catch (java.net.BindException busy) {
				if (i == 600) throw busy;
				Thread.sleep(100);
			}
		}
		FreshProcess.clear();
		MIMFragmentsActivity.currentScreen = 1;
		app.inspection.AppConstants.isSyncing = false;
		app.inspection.AppConstants.isLoggedIn = false;
	}

	/** Launches the app and, on its first start, names the customer account and picks the global domain. */
	public LoginFragmentActivity launch() throws Exception {
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		settle();
		Fragment account = login.getFragmentManager().findFragmentByTag("CustomerAccountFragment");
		if (account != null) {
			((EditText) account.getView().findViewById(R.id.customer_name_input)).setText("Northwind");
			account.getView().findViewById(R.id.select_domain).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.id_honeywell_domain_login).performClick();
			account.getView().findViewById(R.id.customer_input_submit_button).performClick();
			settle();
		}
		// with a remembered customer the login screen comes with the server's answer
		waitFor(() -> login.getFragmentManager().findFragmentByTag("LoginFragment") != null);
		settle();
		return login;
	}

	/** Types the credentials on the login screen, taps Login and starts the activity that the launcher asks for. */
	public MIMFragmentsActivity logIn(LoginFragmentActivity login, String user, String password) throws Exception {
		Fragment form = login.getFragmentManager().findFragmentByTag("LoginFragment");
		((EditText) form.getView().findViewById(R.id.username_edit)).setText(user);
		((EditText) form.getView().findViewById(R.id.password_edit)).setText(password);
		form.getView().findViewById(R.id.login).performClick();
		return Robolectric.buildActivity(MIMFragmentsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	public static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** The message of the newest alert dialog, once one shows. */
	public static String alertMessage() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Draws the activity's window once, as each frame on a device does, so that running scrolls move on. */
	public static void drawFrame(android.app.Activity activity) {
		android.view.View root = activity.getWindow().getDecorView();
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
	}

	public static void settle() throws InterruptedException {
		settle(250);
	}

	/** Runs the main looper for about the given time, letting background threads post back. */
	public static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Runs the main looper while background threads post back, until the condition holds or 60 s pass. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Logs in through the launcher and waits until the dashboard shows. */
	public MIMFragmentsActivity logInToDashboard(String user, String password) throws Exception {
		MIMFragmentsActivity main = logIn(launch(), user, password);
		waitFor(() -> main.getFragmentManager().findFragmentByTag("DashboardFragment") != null);
		return main;
	}

	/** Opens the RFID search from the more menu and submits the text a keyboard-wedge reader types. */
	public static void searchRfid(MIMFragmentsActivity main, String wedgeText) throws Exception {
		main.findViewById(R.id.more_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rfid_option).performClick();
		settle();
		Fragment rfid = main.getFragmentManager().findFragmentByTag("RFIDSearchFragment");
		((EditText) rfid.getView().findViewById(R.id.rfid_search_asset)).setText(wedgeText);
		rfid.getView().findViewById(R.id.search_frag_search_button).performClick();
	}

	public void stop() {
		server.stop();
	}
}
