// Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult, which is not
// served: only the result code the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {
    /** The services are available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
