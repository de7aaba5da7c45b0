/*
 * Click handler that closes the common menu popup and then passes the static currentScreen back to
 * MIMFragmentsActivity.navigateTo. This shows the active screen again, reloading it.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Close the common menu popup and reload the current screen
 */
final class MIMFragmentsActivity$12
        implements View.OnClickListener {

    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$12(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        MIMFragmentsActivity.navigateTo(owner, MIMFragmentsActivity.currentScreen);
    }
}
