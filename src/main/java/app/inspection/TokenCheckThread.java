/*
 * Validates the access token for the synced person and user name on a background thread. It sends
 * code 130 to the fragment handler with "valid", "invalid", or "Exception" when the response has
 * no "valid" key. The handler goes on from there to the company check, re-authentication or a
 * no-network alert.
 */
package app.inspection;

import android.os.Message;

import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONObject;

public class TokenCheckThread extends Thread {

	final PerformInspectionFragment fragment;

	public TokenCheckThread(PerformInspectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			sleep(100);

			AuthManager authManager = new AuthManager(fragment.handler);

			JSONObject tokenValidation = new JSONObject();
			// A thrown exception, including one from a null response, sends no message at all.
			tokenValidation = authManager.validateAccessToken(
					Application.getSyncManager().personGuid, AppConstants.userName);
			Message message = new Message();
			// handled by the fragment as the access token validation result
			message.what = 130;
			if (tokenValidation.has("valid")) {
				if (tokenValidation.getBoolean("valid"))
					message.obj = "valid";
				else
					message.obj = "invalid";
			} else
				message.obj = "Exception";
			fragment.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
