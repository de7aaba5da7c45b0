/*
 * Background thread that sleeps 100 ms, then authenticates the user id and password kept in the
 * application preferences through an AuthManager bound to the activity's messageHandler. It posts
 * a message with what set to 131 whose obj is "invalid" when the result contains "exception"
 * anywhere, otherwise "valid". Any exception, including an interrupted sleep, is only printed, and
 * no message is sent.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.os.Message;

import app.inspection.AuthManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

/**
 * Waits briefly, then checks the stored credentials and reports the result to the handler
 */
class MIMFragmentsActivity$2
        extends Thread {

    final MIMFragmentsActivity activity;

    MIMFragmentsActivity$2(MIMFragmentsActivity mimfragmentsactivity) {
        activity = mimfragmentsactivity;
    }

    public void run() {
        try {
            Thread.sleep(100L);
            AuthManager auth = new AuthManager(activity.messageHandler);
            String authResult = auth.authenticateCredentials(Application.getPreferences().userId, Application.getPreferences().password);
            Message uiMessage = new Message();
            uiMessage.what = 131;
            if (authResult.contains("exception")) {
                uiMessage.obj = "invalid";
            } else {
                uiMessage.obj = "valid";
            }
            activity.messageHandler.sendMessage(uiMessage);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
