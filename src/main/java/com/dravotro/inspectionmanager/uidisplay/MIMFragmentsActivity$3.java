/*
 * Background thread that sleeps 100 ms, then asks AuthManager to validate the access token for the
 * sync manager's personGuid and AppConstants.userName. It posts message 130 to the messageHandler
 * with obj "valid" or "invalid" from the reply's boolean "valid" field, or "Exception" when that
 * field is absent.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.os.Message;

import app.inspection.AppConstants;
import app.inspection.AuthManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONObject;

/**
 * Waits briefly, then validates the access token and reports the result to the handler
 */
class MIMFragmentsActivity$3
        extends Thread {

    final MIMFragmentsActivity activity;

    MIMFragmentsActivity$3(MIMFragmentsActivity mimfragmentsactivity) {
        activity = mimfragmentsactivity;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            AuthManager auth = new AuthManager(activity.messageHandler);
            JSONObject parms = new JSONObject();
            parms = auth.validateAccessToken(Application.getSyncManager().personGuid, AppConstants.userName);
            Message uiMessage = new Message();
            uiMessage.what = 130;
            if (parms.has("valid")) {
                if (parms.getBoolean("valid"))
                    uiMessage.obj = "valid";
                else
                    uiMessage.obj = "invalid";
            } else
                uiMessage.obj = "Exception";
            // A null reply or a non-boolean "valid" value throws before this line, so the
            // exception is printed and no message is posted.
            activity.messageHandler.sendMessage(uiMessage);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
