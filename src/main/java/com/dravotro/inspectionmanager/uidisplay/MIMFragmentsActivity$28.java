/*
 * Click listener that dismisses its popup and then calls MIMFragmentsActivity.resetSearch on the
 * owning activity, cancelling the name search in that order.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Cancel the name search
 */
final class MIMFragmentsActivity$28
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$28(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        popup.dismiss();
        MIMFragmentsActivity.resetSearch(owner);
    }
}
