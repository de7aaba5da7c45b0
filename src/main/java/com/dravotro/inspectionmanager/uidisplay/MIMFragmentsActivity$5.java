/*
 * Click listener that dismisses its popup and shows screen 10 through
 * MIMFragmentsActivity.showScreen only when the static currentScreen is not already 10, so tapping
 * it there does nothing more.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

final class MIMFragmentsActivity$5
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$5(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        if (MIMFragmentsActivity.currentScreen != 10) {
            MIMFragmentsActivity.showScreen(owner, 10);
        }
    }
}
