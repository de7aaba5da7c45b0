/*
 * Click listener that dismisses its popup and, unless the static currentScreen is already 3, calls
 * MIMFragmentsActivity.enableBluetooth and then shows screen 3 through showScreen. When screen 3
 * is current, neither call is made.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

final class MIMFragmentsActivity$8
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$8(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        if (MIMFragmentsActivity.currentScreen != 3) {
            MIMFragmentsActivity.enableBluetooth();
            MIMFragmentsActivity.showScreen(owner, 3);
        }
    }
}
