/*
 * Checks on a background thread that the signed-in person still belongs to the synced company, and
 * reports the result to the fragment's handler as message 124. It sends the person GUID under
 * "Data 4" to AuthManager.fetchLoggedInDetails. The result is "valid" only when "Data 3" equals
 * "VALID" and "companyguid" matches the sync manager's company id. The handler starts a sync only
 * for "valid".
 */
package app.inspection;

import android.os.Message;

import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONObject;

public class CompanyCheckThread extends Thread {

	final PerformInspectionFragment fragment;

	public CompanyCheckThread(PerformInspectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			sleep(100);

			AuthManager authManager = new AuthManager(fragment.handler);

			JSONObject user = new JSONObject();
			user.put("Data 4", Application.getSyncManager().personGuid);
			JSONObject details = authManager.fetchLoggedInDetails(user);
			Message message = new Message();
			// handled by the fragment as the company check result
			message.what = 124;
			// Outcomes: null details give a null obj; a "VALID" status with another company gives
			// "invalid"; any other status carries the "Data 21" text, or a null obj when that key
			// is absent. The handler ignores every result except "valid".
			if (details != null) {
				if (details.has("Data 3")
						&& details.getString("Data 3").equals("VALID")) {
					if (details.has("companyguid")
							&& details.getString("companyguid").equals(
									Application.getSyncManager().companyId))
						message.obj = "valid";
					else
						message.obj = "invalid";
				} else if (details.has("Data 21")) {
					message.obj = details.getString("Data 21");
				}
			} else {
				message.obj = null;
			}

			fragment.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
