package app.inspection;

import java.lang.reflect.Field;

import com.dravotro.inspectionmanager.customvolley.CustomNetworkManager;
import com.dravotro.inspectionmanager.statemanager.StateManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

/**
 * Test support: Robolectric runs all tests in one JVM and keeps the app's static singletons from
 * test to test. Clearing them lets each test start the app as a new process would.
 */
public final class FreshProcess {

	public static void clear() throws Exception {
		Field[] singletons = {
				AppComponents.class.getDeclaredField("instance"),
				Application.class.getDeclaredField("components"),
				InspectionDatabaseHelper.class.getDeclaredField("mInstance"),
				StateManager.class.getDeclaredField("instance"),
				CustomNetworkManager.class.getDeclaredField("instance") };
		for (Field field : singletons) {
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
