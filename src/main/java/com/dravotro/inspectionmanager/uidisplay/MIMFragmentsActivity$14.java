package com.dravotro.inspectionmanager.uidisplay;

/**
 * Waits briefly, then runs the ping task and reports failure or success to the handler
 */
class MIMFragmentsActivity$14
        extends Thread {

    final MIMFragmentsActivity activity;

    MIMFragmentsActivity$14(MIMFragmentsActivity mimfragmentsactivity) {
        activity = mimfragmentsactivity;
    }

    /**
     * Sleeps 100 ms, then blocks on get() until the ping finishes. A result containing "fail"
     * sends 20, any other sends 4; a null result or exception only prints.
     */
    public void run() {
        try {
            Thread.sleep(100L);
            String s = (String) activity.new ValidateUserTask().execute(null, null, null).get();
            if (s.contains("fail"))
                activity.messageHandler.sendEmptyMessage(20);
            else
                activity.messageHandler.sendEmptyMessage(4);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
