/*
 * Runnable that shows a confirmation dialog on the host activity. Ok deletes step files, clears
 * the provider through its clear URI, clears preferences, sets sync status 1 and resets the
 * activity, then sends message 1 carrying the user id and password to the messageHandler. Cancel
 * finishes the host activity.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;

import app.inspection.FileStorage;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONObject;

class MIMFragmentsActivity$31
        implements Runnable {

    final MIMFragmentsActivity activity;
    final Activity host;
    final String title, message;

    MIMFragmentsActivity$31(MIMFragmentsActivity mimfragmentsactivity, Activity activity1, String s, String s1) {
        activity = mimfragmentsactivity;
        host = activity1;
        title = s;
        message = s1;
    }

    public void run() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(host);
        alertBuilder.create();
        alertBuilder.setTitle(title).setMessage(message);
        // Not cancelable, so the back key cannot dismiss it; the user must pick Ok or Cancel.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialog, int id) {
                        FileStorage.cleanupStepFiles();
                        Uri uri = EspProvider.getClearUri();
                        host.getContentResolver().delete(uri, null, null);
                        // Preferences are cleared before sync status is set, so the value 1
                        // survives the clear; swapping the two lines would lose it.
                        Application.getPreferences().clear();
                        Application.getPreferences().setIntPref(R.string.prefSyncStatus, 1);
                        MIMFragmentsActivity.resetAfterClear(activity);
                        JSONObject parms = new JSONObject();
                        try {
                            // userId and password are read from the preferences object after
                            // clear() has run, so they carry whatever values those fields hold at
                            // that point.
                            parms.put("userid", Application.getPreferences().userId);
                            parms.put("password", Application.getPreferences().password);
                            Message syncMessage = new Message();
                            syncMessage.what = 1;
                            syncMessage.obj = parms;
                            // An exception while building the JSON leaves the handler without
                            // message 1, since the catch does nothing.
                            activity.messageHandler.sendMessage(syncMessage);
                        } catch (Exception exception) {
                        }
                    }
                });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                host.finish();

            }

        });
        alertBuilder.show();
    }


}
