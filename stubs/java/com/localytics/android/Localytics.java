// Stand-in for the Localytics analytics SDK (com.localytics.android), an outside service that is
// not served: it accepts the calls the app makes and does nothing with them.
package com.localytics.android;

import android.app.Application;

import java.util.Map;

public final class Localytics {
    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
    }

    public static void tagEvent(String eventName) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
    }

    public static void tagScreen(String screenName) {
    }
}
