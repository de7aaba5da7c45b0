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
import com.dravotro.inspectionmanager.uidisplay.LoginFragmentActivity;

import app.inspection.FreshProcess;
import app.inspection.SettingsKeys;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void launcherInitializesSettingsLabelsAndDatabase() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		FreshProcess.clear();

		Robolectric.buildActivity(LoginFragmentActivity.class).setup();

		assertEquals(SettingsKeys.Setting.INVALID_LOGIN_ATTEMPS.intValue,
				Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0));
		assertFalse(Application.getPreferences().getLabel("NOTIFICATION_LABLE", "").isEmpty());
		assertTrue(Application.getDatabaseAdapter().open());
	}
}
