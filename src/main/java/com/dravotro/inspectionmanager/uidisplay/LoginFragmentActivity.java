package com.dravotro.inspectionmanager.uidisplay;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.inspection.AuthManager;
import app.inspection.CustomerAccountFragment;
import app.inspection.ForgotPasswordFragment;
import app.inspection.JsonArrayHelper;
import app.inspection.LoginFragment;
import app.inspection.SecurityQuestFragment;
import app.inspection.StateService;

/**
 * The launcher. Hosts the login side: the customer account screen (while no customer code is
 * stored), the login screen, forgot password with its security questions, and the external login
 * page. Typed credentials go on to MIMFragmentsActivity, which runs the login itself.
 */
public class LoginFragmentActivity extends Activity implements LoginFragment.LoginListener,
		ForgotPasswordFragment.UserNameListener, SecurityQuestFragment.SecurityQuestListener,
		CustomerAccountFragment.CustomerNameListener {

	/** Set to 1 by LoginFragment; handed on to MIMFragmentsActivity as the first message. */
	public static int currentScreen;
	private final JsonArrayHelper requestContext = new JsonArrayHelper();

	/**
	 * The server's answer about the remembered user arrives here as 1. AuthManager posts the
	 * forgot-password results here: 8 carries the security questions, 11 the reset success, and 7,
	 * 10 and 12 a failure as {"error"} or {"exception"}.
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A screen stopped meanwhile may lose this on recreation; onCreate then asks again.
				if (!isDestroyed()) {
					getFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment(), "LoginFragment")
							.commitAllowingStateLoss();
				}
				break;
			case 8:
				showFragment(new SecurityQuestFragment((JSONObject) msg.obj), "SecurityQuestFragment");
				break;
			case 11:
				getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				Toast.makeText(LoginFragmentActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 7:
			case 10:
			case 12:
			{
				JSONObject status = (JSONObject) msg.obj;
				String error = status.optString("error", status.optString("exception"));
				String label = Application.getPreferences().getLabel(error, "");
				MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
						label.length() > 0 ? label : error, LoginFragmentActivity.this);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.initialize(this);
		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			if (Application.getPreferences().getString(R.string.customer_account_pref, "").length() > 0) {
				// Asks the server about the remembered user; its answer sets, among others, the
				// external-login flag that the login screen reads when it is built, so the screen
				// is built when the answer (message 1) is in, or at once when nothing was asked.
				boolean asked = false;
				try {
					asked = new StateService().handleRequest("connecttoserver", new JSONArray().put(new JSONObject()),
							requestContext, messageHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!asked) {
					getFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment(), "LoginFragment").commit();
				}
			} else {
				getFragmentManager().beginTransaction().add(android.R.id.content, new CustomerAccountFragment(), "CustomerAccountFragment").commit();
			}
		}
	}

	private void showFragment(Fragment fragment, String tag) {
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag)
				.addToBackStack(null).commit();
	}

	@Override
	public void getCustomerName(String customerName) {
		Application.getPreferences().setStringPref(R.string.customer_account_pref, customerName);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment(), "LoginFragment").commit();
	}

	@Override
	public void getUserNameAndPassword(String userName, String pass, boolean storePassword) {
		Application.getPreferences().setStringPref(R.string.external_authentication_click, "0");
		MIMFragmentsActivity.currentScreen = currentScreen;
		Intent intent = new Intent(this, MIMFragmentsActivity.class);
		intent.putExtra("userid", userName);
		intent.putExtra("password", pass);
		intent.putExtra("RememberMe", storePassword);
		startActivity(intent);
		finish();
	}

	@Override
	public void onForgotPassword() {
		showFragment(new ForgotPasswordFragment(), "ForgotPasswordFragment");
	}

	/** Opens the external login page; its token comes back through CWALoginPage's bridge. */
	public void onExternalLogin() {
		showFragment(new CWALoginPage(), "CWALoginPage");
	}

	@Override
	public void getUserName(String userName) {
		try {
			JSONArray data = new JSONArray();
			data.put(new JSONObject().put("userid", userName));
			new AuthManager(messageHandler).handleRequest("FORGOT_PASS_USERNAME_VALIDATION", data, requestContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getSecurityQuest(String answer1, String answer2, String answer3, String newPass) {
		try {
			JSONObject credentials = new JSONObject();
			credentials.put("ans1", answer1);
			credentials.put("ans2", answer2);
			credentials.put("ans3", answer3);
			credentials.put("newPassword", newPass);
			JSONArray data = new JSONArray();
			data.put(credentials);
			new AuthManager(messageHandler).handleRequest("FORGOT_PASS_SECURITY_QUEST_VALIDATION", data, requestContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
