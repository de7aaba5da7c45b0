/*
 * Click listener that dismisses the popup and then selects the logged-in person. When
 * owner.workers holds at least one entry, it sets owner.userId to the sync manager's personGuid,
 * shows the label given to the constructor and sends empty message 6 to the messageHandler.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

import com.dravotro.inspectionmanager.utilities.common.Application;

/**
 * Display logged-in user name and notify the handler
 */
final class MIMFragmentsActivity$27
        implements View.OnClickListener {
    final String label;
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$27(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow, String s) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
        label = s;
    }

    public final void onClick(View view) {
        popup.dismiss();
        // With a null or empty workers list, nothing is selected and no message is sent.
        if (owner.workers == null || owner.workers.size() <= 0)
            popup.dismiss();
        else {
            String myId = Application.getSyncManager().personGuid;
            owner.userId = myId;
            owner.userNameLabel.setText(label);
            owner.messageHandler.sendEmptyMessage(6);
        }
    }
}
