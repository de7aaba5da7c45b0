/*
 * Decides which screens and background jobs may run, and applies the resulting state changes.
 * requestState and handleStateEvent first call checkCompatibility, which reads the static
 * StateStack of active screens and the events registered in NotificationRegistry; only when that
 * check passes do they call onStateChanged to update the stack and possibly start a worker thread.
 * Broadcasts addressed to Target.StateManager reach the receiver, which maps each
 * NotificationEvent to an AppEvent for handleStateEvent, which re-arms timers through
 * notificationMessage. The sync, purge and filter-reset workers report back by calling
 * onStateChanged with COMPLETED. The search, server-connect and inspection-date workers read their
 * inputs from pendingInspection and pendingCallback and post results to responseHandler.
 */
package com.dravotro.inspectionmanager.statemanager;

import static com.dravotro.inspectionmanager.notificationmanager.NotificationMessage.Target.NotificationManager;
import static com.dravotro.inspectionmanager.notificationmanager.NotificationMessage.RunMode.RUN_DISABLE;
import static com.dravotro.inspectionmanager.notificationmanager.NotificationMessage.RunMode.RUN_ONCE;
import static com.dravotro.inspectionmanager.notificationmanager.NotificationMessage.RunMode.RUN_RELOAD_ONCE;
import static com.dravotro.inspectionmanager.notificationmanager.NotificationMessage.RunMode.RUN_RELOAD_REPEATED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.datapurger.DataPurgeManager;
import com.dravotro.inspectionmanager.datapurger.DataPurgeManager.PurgeMode;
import com.dravotro.inspectionmanager.downlaodmanager.DownloadManager;
import com.dravotro.inspectionmanager.notificationmanager.NotificationMessage;
import com.dravotro.inspectionmanager.notificationmanager.NotificationMessage.NotificationEvent;
import com.dravotro.inspectionmanager.notificationmanager.NotificationMessage.Target;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvin.android.syncframework.Setup;

import app.inspection.SyncCoordinator;
import app.inspection.AppTypes;
import app.inspection.AppTypes.ActionState;
import app.inspection.AppTypes.AppEvent;
import app.inspection.AppTypes.ModeFlags;
import app.inspection.AppTypes.Screen;
import app.inspection.JsonArrayHelper;
import app.inspection.DataDownloader;
import app.inspection.NotificationRegistry;
import app.inspection.StateStack;
import app.inspection.StateNotificationInfo;
import app.inspection.ConnectivityUtils;
import app.inspection.SessionPrefs;

/**
 * The screen stack and the synchronizing flag are static, while the handlers, flags and pending
 * request fields belong to the instance that the inner worker classes read.
 */
public final class StateManager {
	private static StateManager instance = null;
	/**
	 * Creates the instance on the first call and returns it afterwards. The constructor has side
	 * effects, registering the receiver and activating INITIALIZING, so reusing one instance keeps
	 * those from repeating.
	 */
	public static StateManager getInstance()
	{
		if(instance == null)
		{
			instance = new StateManager();
		}
		return instance;
	}
	/**
	 * Static, so every instance and the static helpers such as activateState and update work on
	 * the same screen stack.
	 */
	private static StateStack stateStore = new StateStack();
	private static NotificationRegistry eventStore = new NotificationRegistry();
	final String tag = "StateManager";
	/**
	 * Refers to a new worker only between its creation and start, because each start site sets it
	 * back to null right after start().
	 */
	public Thread workerThread = null;
	
	/**
	 * Receives the empty messages sent when a sync filter reset completes: what 20 after a failed
	 * sync, and what 4 when the dashboard is activated. It is dereferenced without a null check,
	 * so it must be set before that completion runs.
	 */
	public Handler messageHandler;
	/** receives the results of the background asset search */
	public Handler responseHandler;
	
	/**
	 * checkCompatibility reads this first: while it is false, every request is refused with
	 * INITIALIZING as the reason. It starts true, and resetToLogin sets it to true again.
	 */
	private boolean initialized = true;
	/**
	 * Set when authentication or a filter reset ends on DASHBOARD, and cleared on IDLE START.
	 * While it is true, user activity reloads the log-off timer. After a failed filter reset, its
	 * value decides whether the login prefs are cleared and IDLE shown, or DASHBOARD kept.
	 */
	private boolean dashboardVisible = false;
	/**
	 * Written by the sync and filter-reset workers just before they call onStateChanged COMPLETED.
	 * It is read there to decide whether the mandatory-sync and unsynchronized-data flags are
	 * cleared, and which screen a filter reset ends on.
	 */
	public boolean syncFailed = false;
	
	/**
	 * Created once in the constructor. Every timer arm, reload and disable in this class goes
	 * through its send method, so it must exist before any event is handled.
	 */
	private NotificationMessage notificationMessage = null;
	
	/**
	 * Entry point for a screen request. It runs checkCompatibility and starts the destination with
	 * onStateChanged START only when the check passes. Either way the caller gets
	 * buildPrerequisiteResponse, whose status is the compatibility result, not the result of
	 * onStateChanged. Example: requesting SYNCHRONIZATION while DATAPURGE is on the stack returns
	 * status false with noncompatible DATAPURGE, and the stack is unchanged.
	 */
	public final JSONObject requestState(AppTypes.Screen destination, final JSONArray param)
	{
		StateNotificationInfo compatibleInfo = checkCompatibility(destination);
		
		if(compatibleInfo.enabled == false)
			return buildPrerequisiteResponse(compatibleInfo,destination);
		
		onStateChanged(destination,AppTypes.ActionState.START,param,destination.name());
		return buildPrerequisiteResponse(compatibleInfo,destination);
		
	}
	
	/**
	 * Activates the screen on the shared stack with setState(..., true). The calls that record
	 * SYNCHRONIZATION, DATAPURGE and SOFTWAREDOWNLOAD inside onStateChanged pass false instead.
	 */
	public static void activateState(Screen destination)
	{
		stateStore.setState(destination, true);
	}
	
	/**
	 * The check has two stages. Stage one compares the requested screen with screens already on
	 * the stack and stops at the first conflict, returning a MODE_ONE result whose state names
	 * that screen. Stage two runs only if stage one passed. It checks runtime conditions (network,
	 * plus registered events such as low battery, a critical update or a mandatory sync) and
	 * returns a MODE_TWO result whose notification names the blocking event and whose state is
	 * null.
	 */
	@SuppressWarnings("incomplete-switch")
	private StateNotificationInfo checkCompatibility(Screen nextState)
	{
		boolean bRet = true;
		boolean bEnabled = false;
		boolean checkBlockingEvents = false;
		Screen itemReason = null;
		AppEvent notififcationReason = null;
		
		// Before initialization, every request fails with INITIALIZING, whatever screen is
		// requested.
		if(initialized == false)
		{
			// disable everything until we are fully initialized!
			itemReason = Screen.INITIALIZING;
			bRet = false;
		}
		else
		{
			// Each case tests its blocking screens in priority order, and the break inside each if
			// stops at the first match, so the reported reason is the first listed conflict.
			// Example: SYNCHRONIZATION with both DATAPURGE and SYNCFILTERRESET on the stack
			// reports DATAPURGE.
			switch(nextState)
			{
			case IDLE:  
				if(stateStore.hasState(Screen.SOFTWAREUPGRADE))
				{
					itemReason = Screen.SOFTWAREUPGRADE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SYNCFILTERRESET))
				{
					itemReason = Screen.SYNCFILTERRESET;
					bRet = false;
					break;
				}
				break;
			case SYNCHRONIZATION:
				if(stateStore.hasState(Screen.SOFTWAREUPGRADE))
				{
					itemReason = Screen.SOFTWAREUPGRADE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.DATAPURGE))
				{
					itemReason = Screen.DATAPURGE;
					bRet = false;
					break;
				}
				
				// A second sync is refused while one is running. An AUTOSYNCHRONIZATION or
				// INTERNET_CONNECTED event arriving during a sync therefore starts no second
				// worker and re-arms nothing.
				if(stateStore.hasState(Screen.SYNCHRONIZATION))
				{
					itemReason = Screen.SYNCHRONIZATION;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SYNCFILTERRESET))
				{
					itemReason = Screen.SYNCFILTERRESET;
					bRet = false;
					break;
				}
				break;
			// A software upgrade is also refused while IDLE is on the stack, not only during a
			// sync or purge.
			case SOFTWAREUPGRADE:
				if(stateStore.hasState(Screen.SYNCHRONIZATION))
				{
					itemReason = Screen.SYNCHRONIZATION;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.DATAPURGE))
				{
					itemReason = Screen.DATAPURGE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.IDLE))
				{
					itemReason = Screen.IDLE;
					bRet = false;
					break;
				}
				break;
			// A purge is refused while another purge is active. AUTODATAPURGE relies on this,
			// because it marks DATAPURGE before starting its worker.
			case DATAPURGE:
				if(stateStore.hasState(Screen.SYNCHRONIZATION))
				{
					itemReason = Screen.SYNCHRONIZATION;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SOFTWAREUPGRADE))
				{
					itemReason = Screen.SOFTWAREUPGRADE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.DATAPURGE))
				{
					itemReason = Screen.DATAPURGE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SYNCFILTERRESET))
				{
					itemReason = Screen.SYNCFILTERRESET;
					bRet = false;
					break;
				}
				break;
			case INSPECTION:
				if(stateStore.hasState(Screen.SOFTWAREUPGRADE))
				{
					itemReason = Screen.SOFTWAREUPGRADE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SYNCFILTERRESET))
				{
					itemReason = Screen.SYNCFILTERRESET;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SYNCHRONIZATION))
				{
					itemReason = Screen.SYNCHRONIZATION;
					bRet = false;
					break;
				}
				break;
			// A scan is refused while IDLE is on the stack, as well as during an upgrade, a filter
			// reset or a sync.
			case ASSETSCAN:
				if(stateStore.hasState(Screen.IDLE))
				{
					itemReason = Screen.IDLE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SOFTWAREUPGRADE))
				{
					itemReason = Screen.SOFTWAREUPGRADE;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SYNCFILTERRESET))
				{
					itemReason = Screen.SYNCFILTERRESET;
					bRet = false;
					break;
				}
				if(stateStore.hasState(Screen.SYNCHRONIZATION))
				{
					itemReason = Screen.SYNCHRONIZATION;
					bRet = false;
					break;
				}
				break;
			// These screens are blocked in stage one only by a running filter reset.
			case REGISTRATION:
			case REPORTS:
			case ASSETSEARCH:
			case SETTINGS:
			case SOFTWAREDOWNLOAD:
			case AUTHENTICATION:
			case DASHBOARD: 
				if(stateStore.hasState(Screen.SYNCFILTERRESET))
				{
					itemReason = Screen.SYNCFILTERRESET;
					bRet = false;
					break;
				}
				break;
				
			// Screens with no case here, for example ABOUT or HELP, pass stage one without any
			// check.
			default:
				break;
			}
			
			
		}
		
		// check if the new item can get active! (means no conflict with the active item)
		StateNotificationInfo compatibleInfo = new StateNotificationInfo(bRet,ModeFlags.MODE_ONE,itemReason,notififcationReason);
		// Stage two runs only when no conflicting screen was found. Otherwise the stage-one
		// result, carrying the blocking screen, is returned unchanged.
		if(compatibleInfo.enabled == true)
		{
			// bEnabled starts false, so each case sets it explicitly. The default case enables
			// screens that have no runtime prerequisites.
			switch(nextState)
			{
			// The network is checked first, but checkBlockingEvents later lets low battery or a
			// critical update replace that reason. Example: SYNCHRONIZATION with no network and
			// SYSTEMBATTERYDOWN registered first records NETWORKNOTAVAILABLE, then ends disabled
			// with SYSTEMBATTERYDOWN.
			case SYNCHRONIZATION:
			case SOFTWAREDOWNLOAD:
				checkBlockingEvents = true;
				if(ConnectivityUtils.isNetworkConnected() == false)
				{
					notififcationReason = AppEvent.NETWORKNOTAVAILABLE;
					bEnabled= false;
					break;
				}
                if(NotificationRegistry.isRegistered(AppEvent.SYSTEMBATTERYDOWN))
                {
                    notififcationReason = AppEvent.SYSTEMBATTERYDOWN;
                    bEnabled= false;
                    break;
                }
				if(NotificationRegistry.isRegistered(AppEvent.CRITICALUPDATEPENDING))
				{
					notififcationReason = AppEvent.CRITICALUPDATEPENDING;
					bEnabled = false;
					break;
				}
				bEnabled = true;
				break;
			// An upgrade or an inspection waits for a pending mandatory sync first, then for low
			// battery. These cases do not set checkBlockingEvents, so a pending critical update
			// alone does not block them here.
			case SOFTWAREUPGRADE:
			case INSPECTION:
				if(NotificationRegistry.isRegistered(AppEvent.MANDATORYSYNCPENDING))
				{
					notififcationReason = AppEvent.MANDATORYSYNCPENDING;
					bEnabled = false;
					break;		
				}
				if(NotificationRegistry.isRegistered(AppEvent.SYSTEMBATTERYDOWN))
				{
					notififcationReason = AppEvent.SYSTEMBATTERYDOWN;
					bEnabled = false;
					break;		
				}
				bEnabled = true;
				break; 
			// Purge and scan have no prerequisites of their own, but they still go through the
			// battery and critical-update check below.
			case DATAPURGE: 
			case ASSETSCAN:
				notififcationReason = null;
				bEnabled = true;
				checkBlockingEvents = true;
				break;
			// These screens are blocked in stage two only by a pending critical update.
			case REGISTRATION:
			case REPORTS:
			case ASSETSEARCH:
			case SETTINGS:
				if(NotificationRegistry.isRegistered(AppEvent.CRITICALUPDATEPENDING))
				{
					notififcationReason = AppEvent.CRITICALUPDATEPENDING;
					bEnabled = false;
					break;
				}
				bEnabled = true;
				break;
			default:
				bEnabled = true;
				break;
			}
			
            if(checkBlockingEvents) /* a low battery or a pending critical update takes precedence */
            {
                // Low battery wins over a critical update, and either one replaces whatever reason
                // the switch chose. Example: ASSETSCAN with both events registered ends disabled
                // with SYSTEMBATTERYDOWN.
                if(NotificationRegistry.isRegistered(AppEvent.SYSTEMBATTERYDOWN))
                {
                    notififcationReason = AppEvent.SYSTEMBATTERYDOWN;
                    bEnabled= false;
                }
                else if(NotificationRegistry.isRegistered(AppEvent.CRITICALUPDATEPENDING))
                {
                    notififcationReason = AppEvent.CRITICALUPDATEPENDING;
                    bEnabled = false;
                }
            }
			// The stage-two result never carries a screen, so callers such as handleStateEvent can
			// tell a runtime refusal (notification set) from a screen conflict (state set).
			compatibleInfo = new StateNotificationInfo(bEnabled,ModeFlags.MODE_TWO,null,notififcationReason);
		}
		return compatibleInfo;	
	}
	
	
	/**
	 * Reacts to one AppEvent, usually mapped from a broadcast by the receiver. Events that start a
	 * job re-run checkCompatibility, then either start the job or re-arm a timer through
	 * notificationMessage. Flag-like events only register or unregister in NotificationRegistry,
	 * which checkCompatibility reads later. extra is event-specific: a boolean string for
	 * SYSTEMUPDATEAVAILABLE, or the text that FILEDOWNLOAD passes on to the download completion.
	 * The result is true for every event.
	 */
	public final boolean handleStateEvent(AppEvent eventType,String extra)
	{
		switch(eventType)
		{
		// A timer-driven sync and regained connectivity both try to start a sync with an empty
		// parameter array.
		case AUTOSYNCHRONIZATION:
		case INTERNET_CONNECTED:
			{
				StateNotificationInfo compatibleInfo = checkCompatibility(Screen.SYNCHRONIZATION);
				// If compatible, the sync starts. If blocked by DATAPURGE, INITIALIZING or low
				// battery, SyncRequired is re-armed RUN_ONCE after 10 × 60 × 1000 = 600000 ms. If
				// blocked by a missing network, SyncRequired is re-sent with RUN_RELOAD_ONCE and
				// zero delay. Any other refusal, such as a sync already running or a pending
				// critical update, re-arms nothing.
				if(compatibleInfo.enabled) /* all prerequisites have been met */
				{
					JSONArray jsonArray = new JSONArray();
					onStateChanged(Screen.SYNCHRONIZATION,AppTypes.ActionState.START,jsonArray,"");
				}
				else if((compatibleInfo.state != null && (compatibleInfo.state.equals(Screen.DATAPURGE) || compatibleInfo.state.equals(Screen.INITIALIZING))) || (compatibleInfo.notification != null && compatibleInfo.notification.equals(AppEvent.SYSTEMBATTERYDOWN)))
				{
				    // defer the sync request again 
					notificationMessage.send(NotificationManager, NotificationEvent.SyncRequired,10L * 60L * 1000L, RUN_ONCE, "");
				}
				else if(compatibleInfo.notification != null && compatibleInfo.notification.equals(AppEvent.NETWORKNOTAVAILABLE))
				{
                    notificationMessage.send(NotificationManager, NotificationEvent.SyncRequired,0L * 60L * 1000L, RUN_RELOAD_ONCE, "");
				}
				
			}
			break;
		case AUTODATAPURGE:
			{
				StateNotificationInfo compatibleInfo = checkCompatibility(Screen.DATAPURGE);
				// When allowed, DATAPURGE is marked before the worker starts, so a second purge
				// request is refused until the worker's COMPLETED call removes it, and
				// DataPurgeRequired is re-sent with RUN_RELOAD_REPEATED. When refused, the timer
				// is re-armed to try again in 10 minutes.
				if(compatibleInfo.enabled)
				{
					stateStore.setState(Screen.DATAPURGE, false);
					notificationMessage.send(NotificationManager, NotificationEvent.DataPurgeRequired,0L * 60L * 1000L, RUN_RELOAD_REPEATED, "");
					workerThread = new Thread(new BackgroundDataPurge());
					workerThread.start();
					workerThread = null;
				}
				else
				{
					/* re arm the timer */
					notificationMessage.send(NotificationManager, NotificationEvent.DataPurgeRequired,10L * 60L * 1000L, RUN_ONCE, "");
				}
			}
			break;
		case SESSIONTIMEOUT:					
			{
				// The timeout has two steps. The first LogOffRequired registers SESSIONTIMEOUT and
				// arms a one-minute timer (60000 ms). If user activity has not unregistered it by
				// the second one, IDLE is checked: when allowed, the timer is disabled and the
				// flag cleared; when blocked, LogOffRequired is reloaded for 10 minutes.
				if(NotificationRegistry.isRegistered(AppTypes.AppEvent.SESSIONTIMEOUT))
				{
					StateNotificationInfo compatibleInfo = checkCompatibility(Screen.IDLE);
					if(compatibleInfo.enabled)
					{
						notificationMessage.send(NotificationManager, NotificationEvent.LogOffRequired, 0L * 60L * 1000L, RUN_DISABLE,"");
						NotificationRegistry.unregister(AppTypes.AppEvent.SESSIONTIMEOUT);
					}
					else
					{
						notificationMessage.send(NotificationManager, NotificationEvent.LogOffRequired, 10L * 60L * 1000L, RUN_RELOAD_ONCE, "");
					}
				}
				else
				{
					NotificationRegistry.register(AppTypes.AppEvent.SESSIONTIMEOUT);
					notificationMessage.send(NotificationManager, NotificationEvent.LogOffRequired, 1L * 60L * 1000L, RUN_ONCE, "");
				}
			}
			break;
		case SYSTEMUPDATEAVAILABLE:
			{
				NotificationRegistry.register(AppEvent.SYSTEMUPDATEAVAILABLE);
				
				// Boolean.parseBoolean is true only for the text "true" in any letter case, so an
				// empty or other extra only registers the update without sending
				// CriticalUpdateDue.
				if(Boolean.parseBoolean(extra) == true)
					notificationMessage.send(NotificationManager, NotificationEvent.CriticalUpdateDue,0L * 60L * 1000L, RUN_RELOAD_ONCE, "");
			}
			break;
		case CRITICALUPDATEPENDING:
			{
				NotificationRegistry.register(AppEvent.CRITICALUPDATEPENDING);
			}
			break;
		case MANDATORYSYNCPENDING:
			{
				NotificationRegistry.register(AppEvent.MANDATORYSYNCPENDING);
			}
			break;
		case SYSTEMBATTERYDOWN:
			{
				NotificationRegistry.register(AppEvent.SYSTEMBATTERYDOWN);
			}
			break;
		case BATTERYCHARGING:
			{
				// Only matters if low battery was registered. takeSessionObject is then called for
				// the current user GUID with its result discarded, and clearing the flag lets
				// checkCompatibility allow sync, upgrade and inspection again.
				if(NotificationRegistry.isRegistered(AppTypes.AppEvent.SYSTEMBATTERYDOWN))
				{
					SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
					NotificationRegistry.unregister(AppTypes.AppEvent.SYSTEMBATTERYDOWN);
				}
			}
			break;
		case USERACTIVITYFOUND:
			{
				// Activity while the dashboard is shown reloads the LogOffRequired timer.
				// Unregistering SESSIONTIMEOUT means the next timeout starts again from its first
				// step.
				if(dashboardVisible == true)
				{
					notificationMessage.send(NotificationManager, NotificationEvent.LogOffRequired, 0L * 60L * 1000L, RUN_RELOAD_ONCE, "");
				}
				if(NotificationRegistry.isRegistered(AppTypes.AppEvent.SESSIONTIMEOUT))
				{
					NotificationRegistry.unregister(AppTypes.AppEvent.SESSIONTIMEOUT);
				}
			}
			break;
		case UNSYNCHRONIZEDDATAAVAILABLE:
			{
				// The guard keeps repeated reports from registering the event more than once.
				if(NotificationRegistry.isRegistered(AppTypes.AppEvent.UNSYNCHRONIZEDDATAAVAILABLE) == false)
					NotificationRegistry.register(AppTypes.AppEvent.UNSYNCHRONIZEDDATAAVAILABLE);
			}
			break;
		case FILEDOWNLOAD:
			{
				// extra becomes the single array element for the SOFTWAREDOWNLOAD completion,
				// which registers FILEDOWNLOAD only when that element is non-empty.
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(extra);
				onStateChanged(Screen.SOFTWAREDOWNLOAD,AppTypes.ActionState.COMPLETED,jsonArray,"");
			}
			break;
		default:
			break;
		}
		return true;
		
	}


	
	/**
	 * Applies one transition (START, STARTED, COMPLETED, CANCELLED or TERMINATED) of one screen to
	 * the shared stack, with any side effects such as starting a worker or changing timers. Action
	 * states a screen has no case for are ignored. It does not call checkCompatibility, so
	 * workers, handleStateEvent and other direct callers skip those checks. The response has
	 * status false only for a null screen, echoes requestType, and has an empty value.
	 */
	@SuppressWarnings("incomplete-switch")
	public final JSONObject onStateChanged(final AppTypes.Screen currentState,AppTypes.ActionState actionState,final JSONArray jsonArray,final String requestType)
	{
		boolean bEnabled = true;
		JSONObject statusResponse = new JSONObject();
		
		if(currentState == null)
			bEnabled = false;
		else
		{
			switch(currentState)
			{
			case IDLE:
				{
					switch(actionState)
					{
					case COMPLETED:
						stateStore.removeState(Screen.IDLE);
						break;
					case START:
						{
							// Returning to login disables the log-off timer, hides the dashboard
							// and drops any pending timeout. The active screen is popped with true
							// only when it is one of the background job states (sync, purge,
							// download), and with false otherwise, before IDLE is activated.
							notificationMessage.send(NotificationManager, NotificationEvent.LogOffRequired, 0L * 60L * 1000L, RUN_DISABLE,"");
							dashboardVisible = false;
							NotificationRegistry.unregister(AppTypes.AppEvent.SESSIONTIMEOUT);
							Screen activeState = stateStore.getActiveState();		                
							if(Screen.SYNCHRONIZATION == activeState || Screen.DATAPURGE == activeState || Screen.SOFTWAREDOWNLOAD == activeState)
								stateStore.popActiveState(true);
							else
								stateStore.popActiveState(false);
							
							activateState(Screen.IDLE);
						}
						break;
					}
					
				}
				break;
			case SYNCHRONIZATION:
				{
					switch(actionState)
					{
					case COMPLETED:
						{	
							// Runs on the BackgroundDataSync thread. SyncRequired is reloaded and
							// the running sync removed. Only a successful sync (syncFailed false)
							// reloads MandatorySyncDue and clears the mandatory-sync and
							// unsynchronized-data flags; a failed sync leaves them registered, so
							// a pending mandatory sync still blocks inspections.
							notificationMessage.send(NotificationManager, NotificationEvent.SyncRequired, 0L * 60L * 1000L, RUN_RELOAD_ONCE, "");
							stateStore.removeState(Screen.SYNCHRONIZATION);
							if(syncFailed == false) {
					            notificationMessage.send(NotificationManager, NotificationEvent.MandatorySyncDue, 0L * 60L * 1000L, RUN_RELOAD_ONCE, "");
					            NotificationRegistry.unregister(AppEvent.MANDATORYSYNCPENDING);
                                NotificationRegistry.unregister(AppTypes.AppEvent.UNSYNCHRONIZEDDATAAVAILABLE);
							}
						}
						break;
					case START:
						// SYNCHRONIZATION is marked before the thread starts, so any sync
						// requested meanwhile is refused. The worker's COMPLETED call removes it.
						stateStore.setState(Screen.SYNCHRONIZATION, false);
						workerThread = new Thread(new BackgroundDataSync());
				        workerThread.start();
				        workerThread = null;
				        
						break;
					case CANCELLED:
						stateStore.removeState(Screen.SYNCHRONIZATION);
						break;
					}
				}
				break;
			case SOFTWAREUPGRADE:
				{
					switch(actionState)
					{
					case COMPLETED:
						stateStore.removeState(Screen.SOFTWAREUPGRADE);
						NotificationRegistry.unregister(AppEvent.CRITICALUPDATEPENDING);
						break;
					case START:
						// Replaces the active screen with SOFTWAREUPGRADE and opens the newest
						// application file that DownloadManager reports. COMPLETED later also
						// clears the critical-update flag.
						stateStore.popActiveState(false);
						activateState(Screen.SOFTWAREUPGRADE);
						DownloadManager dwnMngr = new DownloadManager();
						dwnMngr.openFile(dwnMngr.getLatestApplicationFile());
						break;
					case CANCELLED:
						stateStore.removeState(Screen.SOFTWAREUPGRADE);
						break;
					}
				}
				break;
			case DATAPURGE:
				{
					switch(actionState)
					{
					case START:
						// A manual purge runs synchronously on the caller's thread, with jsonArray
						// as purge input. The state is removed afterwards whether purge returned
						// or threw a JSONException, which is only printed.
						stateStore.setState(Screen.DATAPURGE, false);
						try {
							Application.getDataPurgeManager().purge(jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						stateStore.removeState(Screen.DATAPURGE);
						break;
					case CANCELLED:
						stateStore.removeState(Screen.DATAPURGE);
						break;
					case COMPLETED:
						stateStore.removeState(Screen.DATAPURGE);
						break;
                    case STARTED:
                        activateState(Screen.SETTINGS);
                        // falls through
                    case TERMINATED:
                        activateState(Screen.SETTINGS);
                    break;
					}
				}
				break;
			case INSPECTION:
				{
					switch(actionState)
					{
					case START:
						// An inspection replaces the active screen. ASSETSEARCH later pauses
						// INSPECTION by name.
						stateStore.popActiveState(false);
						activateState(Screen.INSPECTION);
						
						break;
					case COMPLETED:
						stateStore.removeState(Screen.INSPECTION);
						break;
					}
				}
				break;
			case ASSETSCAN:
				{
					switch(actionState)
					{
					case START:
						// A scan is layered over the current screen: that screen is paused rather
						// than popped, and CANCELLED or COMPLETED removes the scan and resumes it.
						stateStore.pauseActiveState();
						activateState(Screen.ASSETSCAN);
						
						break;
					case CANCELLED:
						stateStore.removeState(Screen.ASSETSCAN);
						stateStore.resumeActiveState();
						break;
					case COMPLETED:
						stateStore.removeState(Screen.ASSETSCAN);
						stateStore.resumeActiveState();
						break;
					}
				}
				break;
			case ASSETSEARCH:
				{
					switch(actionState)
					{
					case START:
						// A search pauses INSPECTION by name, not whatever screen is active, and
						// when it ends it resumes whichever screen is then active.
						stateStore.pauseState(Screen.INSPECTION);
						activateState(Screen.ASSETSEARCH);
						
						break;
					case CANCELLED:
						stateStore.removeState(Screen.ASSETSEARCH);
						stateStore.resumeActiveState();
						break;
					case COMPLETED:
						stateStore.removeState(Screen.ASSETSEARCH);
						stateStore.resumeActiveState();
						break;
					}
				}
				break;
			// This and the plain screens after it follow one pattern: START pops the active screen
			// and activates the new one, and other action states are ignored.
			case ABOUT:
				{
					switch(actionState)
					{
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.ABOUT);
						
						break;
					}
				}
				break;
			case FORGOTPASSWORD:
                 {
                    switch(actionState)
                    {
                    case START:
                        stateStore.popActiveState(false);
                        activateState(Screen.FORGOTPASSWORD);
                    break;
                    }
                 }
				break;
			case HELP:
				{
					switch(actionState)
					{
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.HELP);
						
						break;
					}
				}
				break;
			case CONTEXTHELP:
				{
					switch(actionState)
					{
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.CONTEXTHELP);
						
						break;
					}
				}
				break;
			case EULA:
				{
					switch(actionState)
					{
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.EULA);
						
						break;
					}
				}
				break;
			case REPORTS:
				{
					switch(actionState)
					{
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.REPORTS);
						break;
					}
				}
				break;
			case REGISTRATION:
				{
					switch(actionState)
					{
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.REGISTRATION);
						break;
					}
				}
				break;
			case SETTINGS:
				{
					switch(actionState)
					{
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.SETTINGS);
						break;
					}
				}
				break;
			case AUTHENTICATION:
				{
					switch(actionState)
					{
					// Cancelling or terminating login removes AUTHENTICATION and activates IDLE
					// without popping anything else first.
					case START:
						stateStore.popActiveState(false);
						activateState(Screen.AUTHENTICATION);
						
						break;
					case CANCELLED:
					case TERMINATED:
						{
							stateStore.removeState(Screen.AUTHENTICATION);
							activateState(Screen.IDLE);
						}
						break;
					case COMPLETED:
						{
							// authData is filled from the session object stored for the user GUID
							// and is later handed out once by consumeLoginValue. Stored session
							// notifications, when present, are restored into NotificationRegistry
							// so that checkCompatibility sees them.
							stateStore.removeState(Screen.AUTHENTICATION);
							authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            Application.getDatabaseAdapter().isFilterResetRequired();
							if(authData == null) authData = SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						    sessionNotifications = SessionPrefs.takeSessionObject(Application.getAppContext().getString(R.string.sessionNotifications));
						    if(sessionNotifications != null)
						        NotificationRegistry.restoreFromJson(sessionNotifications);
                            sessionNotifications = null;
                            // The dashboard is activated, the log-off timer reloaded and
                            // dashboardVisible set only when no sync filter reset is required;
                            // otherwise this case activates no screen.
                            if(Application.getDatabaseAdapter().isFilterResetRequired() == false) /* Filter reset */
                            {
                                activateState(Screen.DASHBOARD);
                                notificationMessage.send(NotificationManager, NotificationEvent.LogOffRequired, 0L * 60L * 1000L, RUN_RELOAD_ONCE, "");
                                dashboardVisible = true;
                            }
						}
						break;
					}
				}
				break;
			case DASHBOARD:
				{
					switch(actionState)
					{
                    case START:
					case STARTED:
						// Entering the dashboard from anywhere but the authentication screen calls
						// takeSessionObject for the user GUID with its result discarded. Then the
						// active screen is replaced by DASHBOARD; dashboardVisible is not changed
						// here.
						if(stateStore.getActiveState() != Screen.AUTHENTICATION)
						{
							SessionPrefs.takeSessionObject(Application.getSyncManager().userGuid);
						}
						stateStore.popActiveState(false);
						activateState(Screen.DASHBOARD);
						
						break;
					}
				}
				break;
			case SOFTWAREDOWNLOAD:
				{
					switch(actionState)
					{
					case START:
					    // Opens the support download and records SOFTWAREDOWNLOAD with
					    // setState(..., false), alongside the current screen. An IDLE START while
					    // it is the active state therefore pops it with true.
					    DownloadManager dwnMngr = new DownloadManager();
					    dwnMngr.openSupport();
						stateStore.setState(Screen.SOFTWAREDOWNLOAD, false);
						break;					
					case COMPLETED:
						try {
		                    // Element 0 is the text passed by the FILEDOWNLOAD event. A non-empty
		                    // value registers FILEDOWNLOAD and clears SYSTEMUPDATEAVAILABLE. An
		                    // empty array throws JSONException before removeState, which leaves
		                    // SOFTWAREDOWNLOAD on the stack.
		                    if(jsonArray.getString(0).isEmpty() == false) 
	                        {
	                            NotificationRegistry.register(AppEvent.FILEDOWNLOAD);
	                            NotificationRegistry.unregister(AppTypes.AppEvent.SYSTEMUPDATEAVAILABLE);
                            }
		                    stateStore.removeState(Screen.SOFTWAREDOWNLOAD);
		                    }
                        catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
						break;
					case CANCELLED:
						{
							stateStore.removeState(Screen.SOFTWAREDOWNLOAD);
						}
						break;
					}
				}
				break;
			case SYNCFILTERRESET:
			    switch(actionState)
			    {
			    case START:
			        try
                    {
                        // Element 0 must be a boolean, or a string JSONArray.getBoolean accepts.
                        // Only true pauses the active screen, activates SYNCFILTERRESET and starts
                        // the reset worker. false does nothing, and a missing or non-boolean
                        // element is caught and printed.
                        if(jsonArray.getBoolean(0) == true)
                        {
                            stateStore.pauseActiveState();
                            activateState(Screen.SYNCFILTERRESET);
                            workerThread = new Thread(new BackgroundSyncFilterReset());
                            workerThread.start();
                            workerThread = null;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                    
                case COMPLETED:
                    {
                         // Runs on the reset worker's thread after the reset is removed and the
                         // paused screen resumed. Example: syncFailed true with dashboardVisible
                         // true sends message 20, then takes the else branch, sending 4 and
                         // staying on DASHBOARD. A successful reset always ends on DASHBOARD.
                         stateStore.removeState(Screen.SYNCFILTERRESET);
                         stateStore.resumeActiveState();
                         if(syncFailed == true)
                         {
                             messageHandler.sendEmptyMessage(20);
                         }
                         if(syncFailed == true && dashboardVisible == false)
                         {
                             // make login prefs empty
                             SharedPreferences sharedPreferences = Application.getAppContext().getSharedPreferences(Application.getAppContext().getString(R.string.userlogindetails), Context.MODE_PRIVATE);
                             SharedPreferences.Editor editor = sharedPreferences.edit();
                             editor.clear();
                             editor.commit(); 
                                    
                             activateState(Screen.IDLE);
                             
                         }
                         else
                         {
                             activateState(Screen.DASHBOARD);
                             dashboardVisible = true;
                             messageHandler.sendEmptyMessage(4);
                         }
                    }
                    break;
			    }
			    break;
			case ASSIGNEDASSETS:
				{
					switch(actionState)
					{
					case START:
					case STARTED:
						stateStore.popActiveState(false);
						activateState(Screen.ASSIGNEDASSETS);
						break;
					}
				}
				break;
			case ASSIGNEDTRAININGS:
				{
					switch(actionState)
					{
					case START:
					case STARTED:
						stateStore.popActiveState(false);
						activateState(Screen.ASSIGNEDTRAININGS);
						break;
					}
				}
				break;
			case ASSETEDIT:
				{
					switch(actionState)
					{
					case START:
					case STARTED:
						stateStore.popActiveState(false);
						activateState(Screen.ASSETEDIT);
						break;
					}
				}
				break;
			case MANUALDATAPURGE:
				{
					switch(actionState)
					{
					case START:
					case STARTED:
						stateStore.popActiveState(false);
						activateState(Screen.MANUALDATAPURGE);
						break;
					}
				}
				break;
			}
		}
		try 
		{
			// The status is false only when currentState was null. Every handled or ignored
			// transition reports true.
			statusResponse.put("status",bEnabled);
			statusResponse.put("requesttype",requestType);
			statusResponse.put("value","");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return statusResponse;
	}
	
	/**
	 * Holds the user's session object from AUTHENTICATION COMPLETED until consumeLoginValue
	 * returns it once and clears it.
	 */
	private JSONObject authData = null;
	/**
	 * Working slot used during AUTHENTICATION COMPLETED, reset to null after each restore attempt.
	 */
	private JSONObject sessionNotifications = null;
	
	/**
	 * Forces the login screen without a compatibility check: pops the active screen, activates
	 * IDLE and marks the manager initialized. Unlike IDLE START, it leaves timers,
	 * dashboardVisible and the timeout flag as they are. Status is always true.
	 */
	public final JSONObject resetToLogin()
	{
		stateStore.popActiveState(false);
		activateState(Screen.IDLE);    
        initialized = true;
        JSONObject statusResponse = new JSONObject();
        try 
		{
			statusResponse.put("status",true);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return statusResponse;
	}
	
	/**
	 * Returns authData under value, then clears it. A second call still reports status true, but
	 * putting a null value into an org.json JSONObject removes the key, so value is absent.
	 */
	public final JSONObject consumeLoginValue(String reqType)
	{
		JSONObject retObj = new JSONObject();
		try 
		{
			retObj.put("status",true);
			retObj.put("requesttype",reqType);
			retObj.put("value",authData);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		authData = null; 
		return retObj;
	}
	
	public static void onAuthFailed()
	{
		
	}
	
	/**
	 * Reports that local rows are waiting to be uploaded.
	 */
	public static void update()
	{
		// Goes through the shared instance so the flag lands in the registry that
		// checkCompatibility reads. Repeated calls leave a single registration.
		getInstance().handleStateEvent(AppEvent.UNSYNCHRONIZEDDATAAVAILABLE, "");
	}
	
	/**
	 * Reports the current NotificationRegistry contents as JSON under value, with status always
	 * true.
	 */
	public static JSONObject buildStatusResponse(String reqType)
	{
		JSONObject retObj = new JSONObject();
		try
		{
			retObj.put("status", true);
			retObj.put("requesttype", reqType);
			retObj.put("value", NotificationRegistry.toJson());
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return retObj;
	}
	
	public static JSONObject saveSessionObject(String reqType, JSONObject sessionObject)
	{
	    // save the object to session prefs
	    String userGuid = Application.getSyncManager().userGuid;
	    
	    // The session object's JSON text is stored under the current user GUID in private
	    // preferences. commit() writes synchronously, and a later save for the same GUID
	    // overwrites the earlier one. The response reports status true even if no preferences
	    // object was returned.
	    SharedPreferences sessionDetails = Application.getAppContext().getSharedPreferences(Application.getAppContext().getString(R.string.temporarystorageforsessionobjects), Context.MODE_PRIVATE);
	    if (sessionDetails != null) {
	        SharedPreferences.Editor editor = sessionDetails.edit();
	        editor.putString(userGuid, sessionObject.toString());
	        editor.commit();
	    }
        JSONObject statusResponse = new JSONObject();
        try 
        {
            statusResponse.put("status",true); 
            statusResponse.put("requesttype",reqType);
            statusResponse.put("value","");
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        return statusResponse;
	}
	
	/**
	 * status is the current connectivity result, with no other fields.
	 */
	public static JSONObject getNetworkStatus()
   {
       JSONObject statusResponse = new JSONObject();
       try {
           statusResponse.put("status",ConnectivityUtils.isNetworkConnected());
       } catch (JSONException e) {
           e.printStackTrace();
       }
       
       return statusResponse;
   }
	
	/**
	 * Wraps a compatibility result: status is enabled, requesttype is the screen name, and value
	 * holds noncompatible (the blocking screen) and prerequisite (the blocking event). Null fields
	 * are dropped by org.json. Example: a sync blocked only by a missing network gives a value
	 * containing just prerequisite NETWORKNOTAVAILABLE. A JSONException leaves the result null.
	 */
	private static JSONObject buildPrerequisiteResponse(StateNotificationInfo compatibleInfo,Screen reqType)
	{
		JSONObject pre = null;
		JSONObject val = null;
		try
		{
			pre = new JSONObject();
			pre.put("noncompatible",compatibleInfo.state);
			pre.put("prerequisite",compatibleInfo.notification);
			
			val = new JSONObject();
			val.put("status",(Object)compatibleInfo.enabled);
			val.put("requesttype",reqType.name());
			val.put("value",pre);
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return val;
	}
	/**
	 * Runs the database sync off the calling thread, records the outcome in syncFailed, and
	 * reports SYNCHRONIZATION COMPLETED, which removes the running state. On success it also sends
	 * SoftwareUpdateCheck with RUN_DISABLE.
	 */
	public class BackgroundDataSync implements Runnable
	{
		@Override
		public void run() 
		{
			synchronizing = true;
		    JSONArray jsonArray = new JSONArray();
            // Reset before the sync so that a failure left over from an earlier run cannot decide
            // this COMPLETED.
            Application.getStateManager().syncFailed = false;

			if(Application.getDatabaseAdapter().synchronize())
			{
        		notificationMessage.send(NotificationManager, NotificationEvent.SoftwareUpdateCheck,1L * 60L * 1000L, RUN_DISABLE, "");
			}
			else
			{
			    Application.getStateManager().syncFailed = true;
			}
			// The COMPLETED transition runs on this worker thread, not on the thread that
			// requested the sync.
			Application.getStateManager().onStateChanged(Screen.SYNCHRONIZATION,AppTypes.ActionState.COMPLETED,jsonArray,"");
			synchronizing = false;
		}
		
	}
	
	/**
	 * Automatic purge started by AUTODATAPURGE. It deletes step values and their documents
	 * modified on or before the cutoff, old notifications, and software release rows older than
	 * the cutoff. Then, depending on the auto-purge preferences, it removes old assets, persons,
	 * or both, and finally reports DATAPURGE COMPLETED so the purge state is removed.
	 */
	public class BackgroundDataPurge implements Runnable
	{
		@Override
		public void run() 
		{
			synchronizing = true;
			DataPurgeManager purgeMngr = Application.getDataPurgeManager();
	    	JSONArray obj = new JSONArray();
	    	purgeMngr.database.execute("delete from Inspection_Step_Values where DT_LastModified<=?", new String[]{DataPurgeManager.getPurgeCutoffDate()});
	    	purgeMngr.database.execute("delete from Inspection_Step_Values_Documents where DT_LastModified<=?", new String[]{DataPurgeManager.getPurgeCutoffDate()});
	    	obj.put("ok");
	    	purgeMngr.deleteOldNotifications();
    	
            JSONArray courseCount = new JSONArray();
            purgeMngr.database.execute("SELECT * FROM KC_CourseScheduleAttendees WHERE KC_CourseScheduleAttendeeGuid NOT IN(select DISTINCT KSA.KC_CourseScheduleAttendeeGuid from KC_CourseScheduleAttendees KSA JOIN (Select MAX(CourseCompletionDate) As CourseCompletionDate,C.KC_CourseGuid,CSA.IC_UserGuid from KC_CourseScheduleAttendees CSA JOIN KC_CourseSchedules CS On CS.KC_CourseScheduleGuid=CSA.KC_CourseScheduleGuid JOIN KC_Courses C On C.KC_CourseGuid=CS.KC_CourseGuid WHERE  CourseCompletionDate IS NOT NULL AND ScheduleDate<=? GROUP BY C.KC_CourseGuid,CSA.IC_UserGuid)A ON A.IC_UserGuid=KSA.IC_UserGuid  AND KSA.CourseCompletionDate = A.CourseCompletionDate) AND  (CourseCompletionDate IS NOT NULL OR (CourseCompletionDate IS  NULL AND KC_CourseScheduleGuid IN (SELECT DISTINCT KC_CourseScheduleGuid  FROM KC_CourseSchedules WHERE ScheduleDate<=?)))",new String[]{DataPurgeManager.getPurgeCutoffDate(),DataPurgeManager.getPurgeCutoffDate()});
            purgeMngr.database.execute("SELECT * FROM KC_CourseSchedules WHERE KC_CourseScheduleGuid IN(SELECT DISTINCT KC_CourseScheduleGuid FROM KC_CourseScheduleAttendees WHERE KC_CourseScheduleAttendeeGuid NOT IN (select KSA.KC_CourseScheduleAttendeeGuid from KC_CourseScheduleAttendees KSA JOIN(Select MAX(CourseCompletionDate) As CourseCompletionDate,C.KC_CourseGuid,CSA.IC_UserGuid from KC_CourseScheduleAttendees CSA  JOIN KC_CourseSchedules CS On CS.KC_CourseScheduleGuid=CSA.KC_CourseScheduleGuid  JOIN KC_Courses C On C.KC_CourseGuid=CS.KC_CourseGuid WHERE  CourseCompletionDate IS NOT NULL AND ScheduleDate<=? GROUP BY C.KC_CourseGuid,CSA.IC_UserGuid)A ON A.IC_UserGuid=KSA.IC_UserGuid AND KSA.CourseCompletionDate = A.CourseCompletionDate) AND (CourseCompletionDate IS NOT NULL OR (CourseCompletionDate IS  NULL AND ScheduleDate<=?)))",new String[]{DataPurgeManager.getPurgeCutoffDate(),DataPurgeManager.getPurgeCutoffDate()});
            courseCount.put("ok");
            
    		JSONArray autoPurgeSoftwareRelease = new JSONArray();
    		
    		// This comparison is strict (<), while the step-value deletes above use <=.
    		purgeMngr.database.execute("DELETE FROM HW_MobileSoftware_Release WHERE HW_LastModifiedDate < ?", new String[]{DataPurgeManager.getPurgeCutoffDate()});
        	autoPurgeSoftwareRelease.put("ok");
        	
            // Starting from 0, the worker preference sets WORKERS. The asset preference then sets
            // ASSETS if nothing was set before, or WORKERS_AND_ASSETS otherwise.
            int purgeMode = 0;
            if(Application.getPreferences().getBoolPref(R.string.prefAutoPurgeOptionsWorker)) {
                purgeMode = PurgeMode.WORKERS;
            }
            if(Application.getPreferences().getBoolPref(R.string.prefAutoPurgeOptionsAssets)) {
                if(purgeMode == 0) {
                    purgeMode = PurgeMode.ASSETS;
                }               
                else {
                    purgeMode = PurgeMode.WORKERS_AND_ASSETS;
                }
            }
            
        	if (purgeMode != 0) 
        	{		
        		if((PurgeMode.ASSETS == purgeMode) || (PurgeMode.WORKERS_AND_ASSETS == purgeMode))
        		{
        			JSONArray assetPurgeResult = new JSONArray();
        			// Maintenance rows are deleted before their inventory rows, because the
        			// subquery selects them through the inventory rows the next statement removes.
        			purgeMngr.database.execute("DELETE FROM PC_ItemMaintenance WHERE PC_ItemInventoryGuid IN(SELECT PC_ItemInventoryGuid FROM  PC_ItemInventory Where NextServiceDate<=?)", new String[]{DataPurgeManager.getPurgeCutoffDate()});
        			purgeMngr.database.execute("DELETE FROM PC_ItemInventory where NextServiceDate<=?", new String[]{DataPurgeManager.getPurgeCutoffDate()});
        			assetPurgeResult.put("ok");

        		}
        		if((PurgeMode.WORKERS == purgeMode) || (PurgeMode.WORKERS_AND_ASSETS == purgeMode)) 
        		{
        			purgeMngr.deletePersons();
        		}
        	}
            JSONArray jsonArray = new JSONArray();
			Application.getStateManager().onStateChanged(Screen.DATAPURGE,AppTypes.ActionState.COMPLETED,jsonArray,"");
			synchronizing = false;	
			
		}
	}
	/**
	 * Takes the search parameter from pendingInspection and clears both pending fields. It
	 * searches the local database and posts the result to the handler as message 13, using an
	 * empty object when the search throws or returns null. pendingInspection and responseHandler
	 * must be set before start; any other exception, including from a null handler, is caught and
	 * ignored.
	 */
	public class BackgroundAssetSearch implements Runnable
	{
		@Override
		public void run() 
		{
			try {
				
				JSONObject searchParam = new JSONObject();
				JSONObject searchResults = null;
				// The handler and inputs are read once at start, and the pending fields cleared,
				// so a later job does not reuse them.
				Handler requestSender = responseHandler;
				searchParam = pendingInspection;
				pendingCallback = null;
				pendingInspection = null;
				
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(searchParam);
				
				try 
				{
					searchResults = Application.getDatabaseAdapter().searchAssets(jsonArray);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				if(searchResults == null)
				{
					try {
						searchResults = new JSONObject("{}");
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				
				Message message = new Message();
				message.what = 13;
				message.obj = searchResults;
				requestSender.sendMessage(message);	
			} catch(Exception ex)
			{
				
			}
		}
	}
	/**
	 * Login handshake with the server. It posts the user name to the connect service URL; when the
	 * answer's LoginDetails status is VALID, it stores the returned URLs, image GUIDs and user
	 * identity in preferences and the sync coordinator, then saves the coordinator. On a first
	 * login it also runs a filter reset and sync on this thread. The outcome reaches the handler
	 * as message 1: status true, or status false with an error code in value.
	 */
	public class BackgroundServerConnect implements Runnable
	{
		@Override
		public void run() 
		{
			JSONObject callerParam = new JSONObject();
			JsonArrayHelper responseTo = null;
			// Captured at the start like the search's handler; the answer goes to it as message 1.
			Handler requestSender = responseHandler;
			callerParam = pendingInspection;
			responseTo = pendingCallback;
			pendingInspection = null;
			pendingCallback = null;
			
			String urlStr = "";
			Boolean isFirstLogin = false;
			
			// A missing prefFirstLogin defaults to "0", so a fresh install counts as a first
			// login.
			isFirstLogin = Application.getPreferences().getString(R.string.prefFirstLogin,"0").equals("0") == true;

			urlStr = MIMUtilities.getMimUrl();
			
			SessionPrefs pref = Application.getPreferences();
			urlStr = MIMUtilities.getMimUrl() + pref.context.getString(R.string.connectserviceurl);
			
			String serServiceIDstr = Application.getPreferences().getServerUserName();
			String serverPswd = Application.getPreferences().decryptServerPassword("");

			JSONObject jsonFinal = new JSONObject();
			JSONObject jResult = new JSONObject();
			try {
				// optString gives an empty string for a missing LoginName, so a missing or empty
				// name falls back to the sync coordinator's stored login name.
				if (callerParam.optString("LoginName").isEmpty()) {
					jsonFinal.put("Username", Application.getSyncManager().loginName);
				} else
				{
					jsonFinal.put("Username",callerParam.optString("LoginName"));
				}

				DownloadManager downloadManager = new DownloadManager();
				JSONObject retObj = downloadManager.requestJson(urlStr, serServiceIDstr, serverPswd,jsonFinal, false);
				
				// Login is accepted only when LoginDetails exists and its Status is VALID in any
				// letter case. Every other answer falls through to the error codes below.
				if(retObj != null && retObj.optJSONObject("LoginDetails") != null && retObj.optJSONObject("LoginDetails").optString("Status").equalsIgnoreCase("VALID"))
				{
					jResult.put("status", true);
					Application.getPreferences().setBoolPref(R.string.prefExternalAuthenticationFlag,retObj.optBoolean("ExternalAuthenticationrequiredflag"));
					SessionPrefs urlPrefs = Application.getPreferences();
					String url = retObj.optString("ExternalAuthenticationURL");
					// Only an absolute http or https URL is kept as the external authentication
					// URL; anything else stores an empty string.
					if (url != null && !url.isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
						urlPrefs.setStringPref(R.string.prefExternalAuthenticationUrl, url);
					} else {
						urlPrefs.setStringPref(R.string.prefExternalAuthenticationUrl, "");
					}
					
					Application.getPreferences().setForgotPasswordUrl(retObj.optString("ForgotPasswordURL"));
					Application.getPreferences().setHseportalUrl(retObj.optString("ExternalAuthenticationURL"));
					Application.getPreferences().setToreionUrl(retObj.optString("BaseURL"));
					Application.getPreferences().setStringPref(R.string.prefCompanyBannerGUID,retObj.optString("CompanyBannerimageGUID"));
					Application.getPreferences().setStringPref(R.string.prefCompanyHeaderGUID,retObj.optString("CompanyHeaderimageGUID"));
					SyncCoordinator syncMngr = Application.getSyncManager();
                    JSONObject loginResult = retObj.optJSONObject("LoginDetails");
                    syncMngr.loginStatus = SyncCoordinator.userStatusFromName(loginResult.optString("Status"));
                    syncMngr.workerId= loginResult.optString("WorkerID");

                    // isManager is true only for the text true in any letter case.
                    if(loginResult.optString("isManager").toLowerCase().equals("true"))
                       syncMngr.isManager = true;
                    else
                       syncMngr.isManager = false;

                    syncMngr.userGuid=loginResult.optString("UserGuid");
                    syncMngr.supervisorId=loginResult.optString("SupervisorId");
                    syncMngr.companyId = loginResult.optString("CompanyId");
                    syncMngr.groupId = loginResult.optString("GroupId");
                    syncMngr.groupName = loginResult.optString("GroupName");
                    
                    Application.getPreferences().setStringPref(R.string.prefCompanyGUID, syncMngr.companyId);
                    SyncCoordinator.save(Application.getAppContext());
                    // case the first LogIn: Trigger the sync filter !!!!
					if (isFirstLogin) 
					{
						// On a first login the filter reset runs inline on this worker.
						// SYNCFILTERRESET is activated so other screens are refused meanwhile,
						// prepareSync runs only when a reset is required, and the state is removed
						// after synchronize whether it succeeded or not.
						Setup.setServiceUrl(MIMUtilities.getMimUrl());
						activateState(Screen.SYNCFILTERRESET);
						if (Application.getDatabaseAdapter().isFilterResetRequired())
						    Application.getDatabaseAdapter().prepareSync();
						if(!Application.getDatabaseAdapter().synchronize())
						{
						    onAuthFailed();
						}
						stateStore.removeState(Screen.SYNCFILTERRESET);
					
					}
				}
				else
				{
					jResult.put("status", false);

					// Error codes are checked in order: no response, then the two Server response
					// texts, then the INACTIVEUSER and INVALIDINSPECTOR statuses, and anything
					// else becomes INVALID USER. Example: LoginDetails with Status INACTIVEUSER
					// and no Server response text gives INACTIVEUSER.
					if (retObj == null) {
						jResult.put("value", "INVALID CREDENTIALS");
					} else if (retObj.optString("Server response").equals("page not found")) {
						jResult.put("value", "404_NOT_FOUND");
					} else if (retObj.optString("Server response").equals("Server error")) {
						jResult.put("value", "INTERNAL_SERVER_ERROR");
					} else   if (retObj.optJSONObject("LoginDetails") != null && retObj.optJSONObject("LoginDetails").optString("Status").equalsIgnoreCase("INACTIVEUSER")) {
						jResult.put("value", "INACTIVEUSER");
					} else if (retObj.optJSONObject("LoginDetails") != null && retObj.optJSONObject("LoginDetails").optString("Status").equalsIgnoreCase("INVALIDINSPECTOR")) {
						jResult.put("value", "INVALIDINSPECTOR");
					} else{
						jResult.put("value", "INVALID USER");
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Sent from finally so the caller gets an answer even after a JSONException, in
				// which case jResult may be only partly filled.
				if (requestSender != null) {
					requestSender.obtainMessage(1, jResult).sendToTarget();
				}
			}
		}

	}
	
	
	/**
	 * Started by fetchInspectionDate. It posts pendingInspection to the server through
	 * DataDownloader; when the answer contains AssetData, it saves that data locally and reports
	 * status true, otherwise status false with ASSET_NOT_FOUND. The result goes to the handler as
	 * message 1.
	 */
	public class BackgroundInspectionDateFetch implements Runnable
	{
		@Override
		public void run() 
		{
			Handler requestSender = responseHandler;
			JSONObject callerCredentials = pendingInspection;
			JsonArrayHelper responseTo = pendingCallback;
			JSONObject results = new JSONObject();
			pendingInspection = null;
			pendingCallback = null;
			
			DataDownloader downloader = new DataDownloader();
			JSONObject retObj = downloader.postDataRequest(callerCredentials);
			
			// isNull is true both for a missing key and for an explicit JSON null, so either one
			// counts as not found.
			if(retObj == null || retObj.isNull("AssetData"))
			{
				try {
					results.put("status", false);
					results.put("value", "ASSET_NOT_FOUND");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				Application.getDatabaseAdapter().saveAssetData(retObj);
				try {
					results.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (requestSender != null) {
				requestSender.obtainMessage(1, results).sendToTarget();
			}
		}

	}
	
	/**
	 * There are four outcomes. An empty InventoryGUID gives INVALID_ID. An asset already stored
	 * locally gives status true. An unknown asset with no network gives NO_NETWORK. An unknown
	 * asset with a network starts a background fetch and returns null; the fetch sends its result
	 * to responseHandler as message 1.
	 */
	public final JSONObject fetchInspectionDate(JSONObject loginCredentials,JsonArrayHelper _responseTo)
	{
		// Before starting the worker, the background path stores loginCredentials and _responseTo
		// in the shared pending fields, and the worker copies and clears them. responseHandler
		// must already be set, since the worker reads it once at start.
		boolean status = true;
		JSONObject totalResult = null;
		String idVal= loginCredentials.optString("InventoryGUID");
		
		// optString returns an empty string for a missing key, so a request without InventoryGUID
		// also ends here.
		if(idVal == null || idVal.isEmpty() == true)
		{
			status = false;
			try
            {
                totalResult = new JSONObject();
				totalResult.put("status",status);
				totalResult.put("value","INVALID_ID");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
            return totalResult;
		}
		if(Application.getDatabaseAdapter().hasAsset(idVal) == false)
		{
			if(ConnectivityUtils.isNetworkConnected())
            {
		        pendingInspection = loginCredentials;
		        pendingCallback = _responseTo;
                workerThread = new Thread(new BackgroundInspectionDateFetch());
                workerThread.start();
		        workerThread = null;
            }
			else
			{
				try 
				{
				    totalResult = new JSONObject();
					totalResult.put("status",false);
					totalResult.put("value","NO_NETWORK");
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			return totalResult;
		}
		else{
		    try 
            {
		        totalResult = new JSONObject();
		        totalResult.put("status",status);
		    } catch (JSONException e) 
		    {
		        e.printStackTrace();
		    }
		}
		
		return totalResult;
	}	
	
	/**
	 * Started by SYNCFILTERRESET START. It prepares and runs the sync, records syncFailed, and
	 * reports SYNCFILTERRESET COMPLETED on this thread, which chooses between the login screen and
	 * the dashboard.
	 */
	public class BackgroundSyncFilterReset implements Runnable
	{
		@Override
		public void run() 
		{
			synchronizing = true;
			
            JSONArray jsonArray = new JSONArray();
			Application.getDatabaseAdapter().prepareSync();  
			// Cleared after prepareSync and before synchronize, so only this sync's result decides
			// the COMPLETED branch.
			Application.getStateManager().syncFailed = false;
			if(!Application.getDatabaseAdapter().synchronize())
                     Application.getStateManager().syncFailed = true;
			
			Application.getStateManager().onStateChanged(Screen.SYNCFILTERRESET,AppTypes.ActionState.COMPLETED,jsonArray,"");
			synchronizing = false;
		}
		
	}
	
	/**
	 * Set to true while a sync, purge or filter-reset worker runs, and back to false when it ends.
	 * volatile makes each write visible to other threads.
	 */
	private static volatile boolean synchronizing = false;
	
	/**
	 * Slots for the next background request: the caller fills them and starts a worker, which
	 * copies and clears them. They hold only one pending request at a time.
	 */
	public JSONObject pendingInspection = null;
	public JsonArrayHelper pendingCallback = null;
	
    /**
     * Receives the broadcasts that the constructor registers for Target.StateManager. It maps the
     * NotificationEvent in the Message extra to an AppEvent for handleStateEvent and passes the
     * Extra text along. Broadcasts without extras or without a Message key are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			final Bundle bundle = intent.getExtras(); 
			if(bundle==null || bundle.containsKey("Message") == false)
				return;
			// The Message extra must hold a NotificationEvent, since it is cast without a type
			// check.
			final NotificationEvent notification = (NotificationEvent)bundle.get("Message");
			
			String extra = "";
			if(bundle.containsKey("Extra"))
				extra = bundle.getString("Extra");
			
			switch(notification)
			{
			case InternetConnected:
			    handleStateEvent(AppEvent.INTERNET_CONNECTED, extra);
			    break;
			case SyncRequired:
				handleStateEvent(AppEvent.AUTOSYNCHRONIZATION, extra);
			break;
			case LogOffRequired:
				handleStateEvent(AppEvent.SESSIONTIMEOUT, extra);
			break;
			case SoftwareUpdateAvailble:
				handleStateEvent(AppEvent.SYSTEMUPDATEAVAILABLE, extra);
			break;
			case CriticalUpdateDue:
				handleStateEvent(AppEvent.CRITICALUPDATEPENDING, extra);
			break;
			case DataPurgeRequired:
				handleStateEvent(AppEvent.AUTODATAPURGE, extra);
			break;
			case MandatorySyncDue:
				handleStateEvent(AppEvent.MANDATORYSYNCPENDING, extra);
			break;
			case ImageCmpnyHeaderDOwnload:
				String notifyMsg = NotificationEvent.ImageCmpnyHeaderDOwnload.toString();
				notifyMsg+=": Path"+extra;
          	break;
			case ImageBannerHeaderDownload:
				 notifyMsg = NotificationEvent.ImageBannerHeaderDownload.toString();
				notifyMsg+=": Path"+extra;
          	break;
            case ApplicationDownload:
                // Opens the support page under the service URL. FLAG_ACTIVITY_NEW_TASK is required
                // because the activity is started from the application context rather than from an
                // activity.
                String site = MIMUtilities.getServiceUrl() + "support";
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                
                viewIntent.setData(Uri.parse(site));
                Application.getAppContext().startActivity(viewIntent);                

                notifyMsg = NotificationEvent.ApplicationDownload.toString();
                notifyMsg+=": Path"+extra;
            break;
			case BatteryCritical:
				 handleStateEvent(AppEvent.SYSTEMBATTERYDOWN, extra);
				 notifyMsg = NotificationEvent.BatteryCritical.toString();				
			break;
			case BatteryNormal:
				handleStateEvent(AppEvent.BATTERYCHARGING, extra);
				notifyMsg = NotificationEvent.BatteryNormal.toString();				
			break;
			case UserActivityFound:
				handleStateEvent(AppEvent.USERACTIVITYFOUND, extra);
				notifyMsg = NotificationEvent.UserActivityFound.toString();
          	break;
			default:
			break;

			}
		}
		
	};
	
	/**
	 * Creates notificationMessage and registers the receiver for broadcasts addressed to
	 * Target.StateManager, adding it to notificationMessage.receivers, then activates
	 * INITIALIZING. Registration is skipped when the notification context is null.
	 */
	public StateManager()  
	{
		 if(notificationMessage == null)
		 {
	         notificationMessage = new NotificationMessage(Application.getAppContext());
	         // listen for the messages addressed to the state manager
	         IntentFilter filter = new IntentFilter();
	         filter.addAction(Target.StateManager.toString());
	         if(notificationMessage.context != null)
	         {
	             if(receiver == null)
	             {
	                 registerAppReceiver(notificationMessage.context, notificationMessage.defaultReceiver, filter);
	                 notificationMessage.receivers.add(notificationMessage.defaultReceiver);
	             }
	             else
	             {
	                 registerAppReceiver(notificationMessage.context, receiver, filter);
	                 notificationMessage.receivers.add(receiver);
	             }
	         }
		 }
		activateState(Screen.INITIALIZING);
	}

	/**
	 * From TIRAMISU on, the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
	 * from this app are delivered. Earlier versions do not have that flag and use the two-argument
	 * overload.
	 */
	private static void registerAppReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter filter)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(broadcastReceiver, filter);
	}

}
