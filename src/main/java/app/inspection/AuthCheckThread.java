/*
 * Re-checks the stored user id and password through AuthManager on a background thread. It reports
 * the outcome to the fragment's handler as message 131: "invalid" when the response text contains
 * "exception", otherwise "valid".
 */
package app.inspection;

import android.os.Message;

import com.dravotro.inspectionmanager.utilities.common.Application;

public class AuthCheckThread extends Thread {

	final PerformInspectionFragment fragment;

	public AuthCheckThread(PerformInspectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			// An interrupt during this pause lands in the catch below, and no message is sent.
			sleep(100);

			AuthManager authManager = new AuthManager(fragment.handler);

			String authResponse = authManager.authenticateCredentials(
					Application.getPreferences().userId,
					Application.getPreferences().password);

			Message message = new Message();
			// handled by the fragment as the re-authentication result
			message.what = 131;
			// A null response throws here and is swallowed by the catch, so no result reaches the
			// handler.
			if (authResponse.contains("exception"))
				message.obj = "invalid";
			else
				message.obj = "valid";
			fragment.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
