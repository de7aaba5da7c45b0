package com.dravotro.inspectionmanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the device's launcher does, against the server stand-in: the launcher
 * activity is found from the manifest, started, and the screen it shows is printed. Run it with
 * the README's start command; the ordinary test run leaves it out (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(18080);
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = activity.getFragmentManager().findFragmentById(android.R.id.content);
			System.out.println("Started " + launcher.getSimpleName() + ", showing "
					+ (shown == null ? "no fragment" : shown.getClass().getSimpleName()));
		} finally {
			server.stop();
		}
	}
}
