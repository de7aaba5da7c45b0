/*
 * Click handler that first closes its popup and then calls MIMFragmentsActivity.navigateTo with
 * the fixed screen number 11, whatever the current screen is.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

final class MIMFragmentsActivity$22
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$22(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        MIMFragmentsActivity.navigateTo(owner, 11);
    }
}
