/*
 * Item click listener for the reportee list in a popup. A valid position copies that reportee's
 * guid into owner.userId and its label into owner.userNameLabel, closes the popup and sends empty
 * message 6 to the messageHandler. Any other click closes the popup and resets the search.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import app.inspection.ReporteeListAdapter;

/**
 * Display selected reportee's name and notify the handler
 */
final class MIMFragmentsActivity$26
        implements AdapterView.OnItemClickListener {
    final ReporteeListAdapter reportees;
    final PopupWindow popup;
    final MIMFragmentsActivity owner;

    MIMFragmentsActivity$26(MIMFragmentsActivity mimfragmentsactivity, ReporteeListAdapter adapter, PopupWindow popupwindow2) {
        owner = mimfragmentsactivity;
        reportees = adapter;
        popup = popupwindow2;
    }

    public final void onItemClick(AdapterView adapterview, View view, int pos, long rowId) {
        // Guards against an empty adapter or a position past the end; for example, position 3 with
        // 3 reportees falls to the reset branch.
        if (reportees.getCount() > 0 && pos < reportees.getCount()) {
            owner.userId = reportees.getReportee(pos).guid;
            String fullName = reportees.getReportee(pos).label;
            popup.dismiss();
            owner.userNameLabel.setText(fullName);
            owner.messageHandler.sendEmptyMessage(6);
        } else {
            popup.dismiss();
            MIMFragmentsActivity.resetSearch(owner);
        }
    }
}
