/*
 * Checks that building the launcher activity after FreshProcess.clear() stores the default
 * settings, loads the labels and leaves the database openable. The test also builds a labelled
 * auto-complete field to check that the label text becomes its hint.
 */
package com.dravotro.inspectionmanager.utilities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomAutoCompleteTextView;
import com.dravotro.inspectionmanager.uidisplay.LoginFragmentActivity;

import app.inspection.FreshProcess;
import app.inspection.SettingsKeys;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void launcherInitializesSettingsLabelsAndDatabase() throws Exception {
		// The Robolectric application must be the project's Application class, whose static
		// getters the checks below use.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		FreshProcess.clear();

		LoginFragmentActivity launcher = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();

		// 0 is only the fallback for a missing preference, so a match shows that the launcher
		// stored each SettingsKeys default.
		assertEquals(SettingsKeys.Setting.INVALID_LOGIN_ATTEMPS.intValue,
				Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0));
		assertEquals(SettingsKeys.Setting.CRITICAL_UPDATE_DUE.intValue,
				Application.getPreferences().getIntPref(R.string.prefCriticalUpdateDue, 0));
		assertFalse(Application.getPreferences().getLabel("NOTIFICATION_LABLE", "").isEmpty());
		// a labelled auto-complete field shows the label as its hint, leaving no text to delete
		CustomAutoCompleteTextView field = new CustomAutoCompleteTextView(launcher,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.hint, "NOTIFICATION_LABLE").build());
		assertEquals(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), field.getHint().toString());
		assertEquals("", field.getText().toString());
		assertTrue(Application.getDatabaseAdapter().open());
	}
}
