/*
 * Click listener that closes its popup and calls showScreen for screen 9 only when currentScreen
 * differs from 9, so the screen already shown is never reopened.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

final class MIMFragmentsActivity$6
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$6(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        if (MIMFragmentsActivity.currentScreen != 9) {
            MIMFragmentsActivity.showScreen(owner, 9);
        }
    }
}
