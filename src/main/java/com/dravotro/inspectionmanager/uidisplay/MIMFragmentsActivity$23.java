/*
 * Runnable that builds and shows an alert dialog with a custom bold, centered title view and a
 * horizontally centered message view, both created against the activity. Because it creates views
 * and shows a dialog, Android requires it to run on the UI thread.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

class MIMFragmentsActivity$23
        implements Runnable {

    final MIMFragmentsActivity activity;
    final String title;
    final String message;

    MIMFragmentsActivity$23(MIMFragmentsActivity mimfragmentsactivity, String s, String s1) {
        activity = mimfragmentsactivity;
        title = s;
        message = s1;
    }


    public void run() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.create();
        TextView titleTextView = new TextView(activity);
        titleTextView.setGravity(Gravity.CENTER);
        // setHeight takes pixels, so the title row is 100 px tall whatever the screen density.
        titleTextView.setHeight(100);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setText(title);
        TextView msgTextView = new TextView(activity);
        msgTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        msgTextView.setText(message);
        alertBuilder.setCustomTitle(titleTextView);
        alertBuilder.setView(msgTextView);
        alertBuilder.setCancelable(true);
        // The only button is a negative one labeled Ok, and pressing it pops the top entry of the
        // activity's fragment back stack. Cancelling with the back key only closes the dialog,
        // without popping.
        alertBuilder.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialog, int id) {
                        activity.getFragmentManager().popBackStack();
                    }
                });
        alertBuilder.show();
    }

}
