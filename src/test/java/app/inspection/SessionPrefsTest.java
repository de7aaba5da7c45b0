/*
 * Checks that `SessionPrefs` stores and returns strings, ints and booleans under resource-id keys,
 * and strings under a plain label key. Singletons from earlier tests are cleared first, then
 * `Application` is initialised with a fresh activity. A key that was never set returns the default
 * passed in.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

@RunWith(RobolectricTestRunner.class)
public class SessionPrefsTest {

	@Test
	public void valuesRoundTripByResourceKeyAndByLabelKey() throws Exception {
		FreshProcess.clear();
		Application.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		SessionPrefs prefs = Application.getPreferences();

		prefs.setStringPref(R.string.prefSyncSiteName, "North yard");
		prefs.setIntPref(R.string.prefScanMode, 7);
		prefs.setBoolPref(R.string.prefAutoPurgeOptionsAssets, true);
		// A label key is written with `putString` and read back with `getLabel`, apart from the
		// resource-id keys.
		prefs.putString("NOTIFICATION_LABLE", "Notice");

		assertEquals("North yard", prefs.getString(R.string.prefSyncSiteName, ""));
		assertEquals(7, prefs.getIntPref(R.string.prefScanMode, 0));
		assertTrue(prefs.getBoolPref(R.string.prefAutoPurgeOptionsAssets));
		assertEquals("Notice", prefs.getLabel("NOTIFICATION_LABLE", ""));
		// `prefSyncUserID` is never set here, so the supplied default comes back.
		assertEquals("", prefs.getString(R.string.prefSyncUserID, ""));
	}
}
