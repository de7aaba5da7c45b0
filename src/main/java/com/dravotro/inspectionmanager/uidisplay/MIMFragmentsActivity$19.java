/*
 * Click handler that closes its popup and then navigates to screen 7 through
 * MIMFragmentsActivity.navigateTo, without checking currentScreen, so tapping it on screen 7
 * navigates again.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

final class MIMFragmentsActivity$19
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$19(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        MIMFragmentsActivity.navigateTo(owner, 7);
    }
}
