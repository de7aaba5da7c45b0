/*
 * Click listener that dismisses its popup and then branches on
 * ConnectivityUtils.isNetworkConnected before touching navigation state.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.app.FragmentManager;
import android.view.View;
import android.widget.PopupWindow;

import app.inspection.ConnectivityUtils;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

/**
 * Needs a network connection: on screens 14 and 15 hands over to handleBack(),
 * otherwise clears the back stack and notifies the handler.
 */
final class MIMFragmentsActivity$7
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$7(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        if (ConnectivityUtils.isNetworkConnected()) {
            // On screens 14 and 15, the activity's own handleBack decides what happens instead of
            // the back stack being cleared.
            if (MIMFragmentsActivity.currentScreen == 14 || MIMFragmentsActivity.currentScreen == 15) {
                owner.handleBack();
            } else {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the fragment back
                // stack, and then empty message 123 is sent to the messageHandler.
                owner.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                owner.messageHandler.sendEmptyMessage(123);
            }
        } else {
            // Without a network, only an alert built from the NOTIFICATION_LABLE and
            // MESSAGE_NO_NETWORK labels appears, and the screen and back stack are left unchanged.
            String labelNtwkUnavail = Application.getPreferences().getLabel("NOTIFICATION_LABLE", "");
            String msgNtwkUnavail = Application.getPreferences().getLabel("MESSAGE_NO_NETWORK", "");
            MIMUtilities.showAlertDialog(labelNtwkUnavail, msgNtwkUnavail, owner);
        }
    }
}
