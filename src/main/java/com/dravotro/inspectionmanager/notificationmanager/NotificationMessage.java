/*
 * Broadcasts app events as intents limited to the app's own package, using the destination
 * Target's name as the action so receivers can filter by target. An instance wraps one Context,
 * and send packs the event, duration, run mode and a text payload into extras before broadcasting.
 */
package com.dravotro.inspectionmanager.notificationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessage 
{
	final String tag = "NotificationMessage";
	/**
	 * Created empty; the constructor does not add any receivers.
	 */
	public List<BroadcastReceiver> receivers;
	public Context context = null;
	public BroadcastReceiver defaultReceiver;

	public enum NotificationEvent 
	{
		NotificationManagerReady,
        NotificationManagerExit,
        SyncRequired,
        LogOffRequired,
        CriticalUpdateDue,
        SoftwareUpdateAvailble,
        DataPurgeRequired,
        MandatorySyncDue,
        SyncCompleted,
        PurgeCompleted,
        ResetRequest,
        UserActivityFound,
        BatteryNormal,
        BatteryCritical,
        ServerConfigCheckDue,
        InternetConnected,
        SoftwareUpdateCheck,
        ImageCmpnyHeaderDOwnload,
        ImageBannerHeaderDownload,
        ApplicationDownload,
        AssetSearch;
	}
	
	public enum Target
	{
		NotificationManager,
		StateManager,
		Others
	}
	
	public enum RunMode
	{
		RUN_ONCE,			// Run only once
		RUN_REPEATED,		// Run repeatedly
		RUN_DISABLE,
		RUN_RELOAD_ONCE,	// Run only once
		RUN_RELOAD_REPEATED	// Run repeatedly
	}
	
	public NotificationMessage(Context context)
	{
			// Create variables
			this.receivers = new ArrayList<BroadcastReceiver>();
	
			// A no-op receiver that ignores every intent it gets.
			this.defaultReceiver = new BroadcastReceiver()
			{
				@Override
				public final void onReceive(Context receiverContext, Intent intent) {
				}
			};

			// Set the context
			this.context = context;
	}
	
	/**
	 * Requires a non-null context. Receivers read the extras "Message", "Duration", "Mode" and
	 * "Extra", with the two enums stored as Serializable values; e.g. Target.NotificationManager
	 * becomes the action "NotificationManager".
	 */
	public final void send(Target destination, NotificationEvent message, long duration, RunMode mode, String payload)
	{
		// Create an intent and add appropriate properties
		Intent intent = new Intent();
		
		// Set event name as action
		intent.setAction(destination.toString());
		// Limits delivery to receivers inside this app's package.
		intent.setPackage(this.context.getPackageName());
		
		// Set details in intent
		intent.putExtra("Message", message);
		intent.putExtra("Duration", duration);
		intent.putExtra("Mode", mode);
		intent.putExtra("Extra", payload);
		
		// Send event
		this.context.sendBroadcast(intent);
	}
}
