/*
 * Runnable whose run method is empty, so running it has no effect beyond holding the activity.
 */
package com.dravotro.inspectionmanager.uidisplay;

class MIMFragmentsActivity$16
        implements Runnable {

    final MIMFragmentsActivity activity;

    MIMFragmentsActivity$16(MIMFragmentsActivity mimfragmentsactivity) {
        activity = mimfragmentsactivity;
    }

    public void run() {
    }
}
