/*
 * Answers whether the device has a connected network, and converts timeout values given in named
 * units into seconds; the two methods share no state.
 */
package app.inspection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.Calendar;

public final class ConnectivityUtils {

	/**
	 * Checks wifi first, then mobile data, then whatever network is active.
	 */
	public static boolean isNetworkConnected() {
		boolean connected = false;
		// The connectivity service is reached through Application.getCurrentActivity(), so this
		// call needs that to return a context.
		ConnectivityManager connManager = (ConnectivityManager) Application.getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Each network must report both isConnected and state CONNECTED. A null NetworkInfo, which
		// is returned when that network type is absent, falls through to the next check.
		if (mWifi != null && mWifi.isConnected() && mWifi.getState() == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else {
			NetworkInfo mGprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mGprs != null && mGprs.isConnected() && mGprs.getState() == NetworkInfo.State.CONNECTED) {
				connected = true;
			} else {
				NetworkInfo activeNet = connManager.getActiveNetworkInfo();
				if (activeNet != null && activeNet.isConnected() && activeNet.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				}
			}
		}

		return connected;
	}
	
	
	/**
	 * Converts a value in the given unit to seconds; unknown units give 0.
	 */
	public static long toSeconds(String timeoutType, long timeoutValue) {
		long seconds = 0;
		
		// Units match case-insensitively; a unit string not listed below returns 0.
		if (timeoutType.toLowerCase().equals("seconds")) {
			seconds = timeoutValue;
		} else if (timeoutType.toLowerCase().equals("minutes")) {
			seconds = toSeconds("seconds", timeoutValue * 60);
		} else if (timeoutType.toLowerCase().equals("hours")) {
			seconds = toSeconds("seconds", timeoutValue * 3600);
		} else if (timeoutType.toLowerCase().equals("days")) {
			// Larger units recurse through smaller ones: 2 days becomes toSeconds("hours", 48),
			// then toSeconds("seconds", 172800).
			seconds = toSeconds("hours", timeoutValue * 24);
		} else if (timeoutType.toLowerCase().equals("weeks")) {
			seconds = toSeconds("days", timeoutValue * 7);
		} else if (timeoutType.toLowerCase().equals("months")) {
			final Calendar calendar = Calendar.getInstance();
			int numDays = 0;
			
			// Sum the actual lengths of the coming months
			for (int i = 0;  i < timeoutValue;  i++) {
				numDays += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendar.add(Calendar.MONTH, 1);
			}
			
			seconds = toSeconds("days", numDays);
		} else if (timeoutType.toLowerCase().equals("years")) {
			// Years go through months, so a year is the sum of the next 12 actual month lengths.
			seconds = toSeconds("months", timeoutValue * 12);
		}

		return seconds;
	}
}
