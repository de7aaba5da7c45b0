/*
 * Background thread that sleeps 100 ms, then sends the sync manager's personGuid under the key
 * "Data 4" to AuthManager.fetchLoggedInDetails. It posts a message with what set to 124 to the
 * activity's messageHandler, with an obj that describes the reply. Exceptions are printed and
 * suppress the message.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.os.Message;

import app.inspection.AuthManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONObject;

/**
 * Waits briefly, then fetches the logged-in user's details and checks the company id
 */
class MIMFragmentsActivity$4
        extends Thread {

    final MIMFragmentsActivity activity;

    MIMFragmentsActivity$4(MIMFragmentsActivity mimfragmentsactivity) {
        activity = mimfragmentsactivity;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            AuthManager auth = new AuthManager(activity.messageHandler);
            JSONObject parms = new JSONObject();
            parms.put("Data 4", Application.getSyncManager().personGuid);
            parms = auth.fetchLoggedInDetails(parms);
            Message objMsg = new Message();
            objMsg.what = 124;
            if (parms != null) {
                // A reply whose "Data 3" equals "VALID" yields "valid" only when its companyguid
                // matches the sync manager's companyId, and "invalid" otherwise. Without that, a
                // "Data 21" string is passed through as obj. With neither, obj stays null, the
                // same as for a null reply.
                if (parms.has("Data 3") && parms.getString("Data 3").equals("VALID")) {
                    if (parms.has("companyguid") && (parms.getString("companyguid")).equals(Application.getSyncManager().companyId))
                        objMsg.obj = "valid";
                    else
                        objMsg.obj = "invalid";
                } else if (parms.has("Data 21") == true)
                    objMsg.obj = parms.getString("Data 21");
            } else
                objMsg.obj = null;
            activity.messageHandler.sendMessage(objMsg);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
