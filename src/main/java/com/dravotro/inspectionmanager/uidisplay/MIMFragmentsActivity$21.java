/*
 * Click handler that dismisses its popup and navigates to screen 10 through navigateTo, with no
 * check that screen 10 is already current.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

final class MIMFragmentsActivity$21
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$21(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        MIMFragmentsActivity.navigateTo(owner, 10);
    }
}
