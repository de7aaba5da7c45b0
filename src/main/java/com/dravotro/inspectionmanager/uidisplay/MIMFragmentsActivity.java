/*
 * Hosts the inspection app's screens as fragments inside one activity and routes most work through
 * messageHandler, whose integer message codes drive login, sync, user and session validation,
 * search and dialogs. onCreate adds a splash fragment and posts the first login request. A
 * successful login swaps in the dashboard, loads the managed workers and posts code 100, which
 * starts the idle logoff timer and the auto sync loop. Auto sync posts code 123 to validate the
 * user, and a 'valid' result arriving as code 124 leads to syncIfNeeded and a background
 * synchronize that reports back through codes 4 or 17. Screen changes go through
 * findScreenFragment, which turns the static currentScreen number into the fragment whose
 * container is replaced, so that number must match a fragment that is present.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.downlaodmanager.DownloadManager;
import com.dravotro.inspectionmanager.statemanager.StateManager;
import com.dravotro.inspectionmanager.updateasset.UpdateAssetFragment;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvin.android.syncframework.Setup;

import app.inspection.AboutFragment;
import app.inspection.AddAssetFragment;
import app.inspection.AppConstants;
import app.inspection.AppTypes;
import app.inspection.AssetAdapter;
import app.inspection.AssetDetailsFragment;
import app.inspection.AssetListAdapter2;
import app.inspection.AssetSearchFragment;
import app.inspection.AssignInspectionFragment;
import app.inspection.AuthManager;
import app.inspection.BarcodeFragment;
import app.inspection.BarcodeParser;
import app.inspection.BulkInspectionReviewFragment;
import app.inspection.ConnectivityUtils;
import app.inspection.DashboardFragment;
import app.inspection.ErrorCode;
import app.inspection.EulaFragment;
import app.inspection.HelpFragment;
import app.inspection.InspectionListAdapter;
import app.inspection.InspectionListFragment;
import app.inspection.InspectionReviewFragment;
import app.inspection.InspectionStep;
import app.inspection.JsonArrayHelper;
import app.inspection.LocalSearchFragment;
import app.inspection.MultiSelectFragment;
import app.inspection.PerformInspectionFragment;
import app.inspection.ReporteeListAdapter;
import app.inspection.RfidSearchFragment;
import app.inspection.SearchCriteria;
import app.inspection.SearchFragment;
import app.inspection.ServiceRequestHandler;
import app.inspection.SettingsKeys;
import app.inspection.SplashFragment;
import app.inspection.StateService;
import app.inspection.SubscriptionStore;

/**
 * Implements the listener interfaces of the hosted fragments and adapters, so their selections,
 * search results and decisions arrive here and are turned into fragment replacements or handler
 * messages.
 */
public class MIMFragmentsActivity extends Activity implements View.OnClickListener,
		AssetDetailsFragment.OnAssignRequestListener,
		BarcodeFragment.ScanResultListener,
		InspectionReviewFragment.PreviewListener,
		DashboardFragment.DashboardActionListener, EulaFragment.EulaDecisionListener,
		InspectionListAdapter.InspectionCallback,
		InspectionListFragment.InspectionActionListener,
		LocalSearchFragment.SearchListener, AssetAdapter.SelectionListener,
		MultiSelectFragment.InspectListener,
		AssetListAdapter2.AdapterListener,
		AssetSearchFragment.SelectionListener,
		RfidSearchFragment.RfidSearchListener,
		SearchFragment.SearchCriteriaListener {
	/**
	 * Static screen number read by findScreenFragment, the back handling and the sync paths.
	 * onCreate also uses its value as the first message code, so with the default 1 the launch
	 * posts a login request.
	 */
	public static int currentScreen = 1;
	private NfcAdapter nfcAdapter;
	/**
	 * Idle logoff timer: restartLogoffTimer replaces it, and logOff cancels it without a null
	 * check, so logOff expects a prior code 100 message to have created it.
	 */
	Timer logoffTimer;
	public JSONObject dataObject;
	ImageView headerLogo;
	public CustomTextView titleLabel;
	/**
	 * Person guid of the signed-in user, copied from the sync manager after a successful dashboard
	 * sync (code 4) and used for worker loading, dashboard details and inspection list criteria.
	 */
	public String userId;
	/**
	 * Handler supplied by the caller of startBarcodeScan; onActivityResult forwards a successful
	 * photo capture to it as code 101, so it must be set before a capture result comes back.
	 */
	Handler scanResultHandler;
	private AuthManager loginService;
	private LinearLayout topHeaderLayout;
	private ImageView syncIcon;
	private ImageView moreIcon;
	CustomTextViewWithFontForLabel userNameLabel;
	private ImageView searchIcon;
	private TextView backButton;
	private ImageView userIcon;
	/**
	 * Workers managed by the signed-in user, rebuilt in place by loadWorkers; when it is
	 * non-empty, the user popup lists them instead of showing only the logout option.
	 */
	ArrayList<SearchCriteria> workers;
	private StateService stateService;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, to tell a
	 * barcode scan result from a camera capture result.
	 */
	final int barcodeRequestCode = 195543262;
	final int imageCaptureRequestCode = 195543263;
	/**
	 * One request context object shared by the auth and state services on every call made from
	 * this activity.
	 */
	private JsonArrayHelper requestContext = new JsonArrayHelper();
	private ServiceRequestHandler dashboardService = null;
	ProgressDialog progressDialog = null;
	private DownloadManager downloadManager = null;
	/**
	 * Set from code 101 when the status text contains 'true'. While it is set, syncIfNeeded does
	 * nothing and loadInspectionList skips opening the inspection list.
	 */
	private boolean dbUpdatePending = false;
	/**
	 * True while a foreground sync started by syncIfNeeded is running; the idle logoff task logs
	 * off only while it is false, and code 2 and checkDatabaseAsync clear it.
	 */
	private boolean syncRunning = false;
	/**
	 * Built on the thread that creates the activity, so every case below runs on the main thread
	 * and may touch views; background threads reach the UI by posting codes here. onDestroy sets
	 * it to null, which is why the search thread checks it before sending.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			JSONArray assetData = null;
			// A fresh argument array for each message; the cases that call a service fill it
			// first.
			JSONArray params = new JSONArray();
			switch (msg.what) {
			// Code 1 carries the login JSON (userid, password, rememberMe) posted by onCreate or
			// onEulaDecision. The auth manager is created lazily with this handler and then reused
			// for later logins.
			case 1:
			{
				// login request
				if (loginService == null) {
					loginService = new AuthManager(this);
				}
				params.put(msg.obj);
				try {
					loginService.handleRequest("login", params, requestContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 2:
			{
				// login succeeded
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Status", "Login Succesfull");
				Localytics.tagEvent("Login", map);
				// Falls back to English when the stored preferred language is not fr, de, es or
				// en, compared without case. An unset preference reads as the empty string,
				// matches none of them, and so also triggers the fallback and the alert.
				if(!Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr") &&
						!Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de") &&
						!Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es") &&
						!Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")){
					MIMUtilities.loadLanguageForLocale("en");
					MIMUtilities.showAlertDialog("Reverting back to english!", "Prefered lanuage is not supported", MIMFragmentsActivity.this);
				}
				// Clears the sync flag so the idle logoff can fire again, then resets the state
				// manager to its login state before the dashboard state is requested.
				syncRunning = false;
				Application.getStateManager().resetToLogin();
				JSONArray stateParams = new JSONArray();
				try {
					// Asks the state service to move to the dashboard screen. The same array is
					// reused below for the 'stateactivated' call after the fragment transaction is
					// committed.
					stateParams.put(0,
							AppTypes.Screen.DASHBOARD.toString());
					stateService
							.handleRequest("staterequested", stateParams,
									requestContext, messageHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Shows the header bar that onCreate hid while the splash screen was up.
				topHeaderLayout.setVisibility(View.VISIBLE);
				DashboardFragment dlogFragment = new DashboardFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// No splash fragment means the dashboard already exists. On screen 2, the
				// dashboard's own handler gets a reload request (code 0 with workerId, all
				// inspections, overall assignment) 200 ms later, and the fragment is detached and
				// re-attached to rebuild its views; on any other screen the whole back stack is
				// popped inclusively.
				if(getFragmentManager().findFragmentByTag("SplashFragment") == null){
					if (currentScreen == 2) {
						// When currentScreen is 2, a fragment tagged DashboardFragment must be
						// present, or the calls below dereference null.
						DashboardFragment mDashBoardFrag = (DashboardFragment) getFragmentManager().findFragmentByTag("DashboardFragment");

						JSONObject obj = new JSONObject();
						try {
							obj.put("workerId",((MIMFragmentsActivity)mDashBoardFrag.getActivity()).userId);
							obj.put("dueFlag", "allInspections");
							obj.put("isAssigned", "OverAll");
						} catch (Exception e) {
							e.printStackTrace();
						}
						mDashBoardFrag.progressWheel.setVisibility(View.VISIBLE);
						Message msg1 = new Message();
						msg1.obj = obj;
						msg1.what = 0;
						mDashBoardFrag.messageHandler.sendMessageDelayed(msg1, 200L);

						ft.detach(mDashBoardFrag);
						ft.attach(mDashBoardFrag);
					} else {
						getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				} else {
					// First login path: load the workers, then put the dashboard into the splash
					// fragment's container under the tag DashboardFragment, which is the tag
					// findScreenFragment uses for screen 2.
					loadWorkers(userId);
					ft.replace(getFragmentManager().findFragmentByTag("SplashFragment").getId(), dlogFragment, "DashboardFragment");
				}
				// commitAllowingStateLoss lets this commit go through even when the message is
				// handled after the activity's state was saved, where a plain commit would throw.
				ft.commitAllowingStateLoss();
				try {
					stateParams.put(0,
							AppTypes.Screen.DASHBOARD.toString());
					stateService
							.handleRequest("stateactivated", stateParams,
									requestContext, messageHandler);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				hideProgress();
				// Code 100 restarts the idle logoff timer and reschedules auto sync, so each
				// successful login, and each dashboard sync that replays code 2, restarts both.
				messageHandler.sendEmptyMessage(100);
				break;
			}
			// After a successful synchronize on the dashboard, reads the person guid, reloads the
			// workers, and replays code 2 so the dashboard refresh path runs again, this time
			// without the splash fragment.
			case 4:
				// sync finished on the dashboard
				userId = Application.getSyncManager().personGuid;
				loadWorkers(userId);
				messageHandler.sendEmptyMessage(2);
				break;
			case 5:
			{
				// login failed
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Status", "Login Failed");
				Localytics.tagEvent("Login", map);
				JSONObject responseObject = (JSONObject) msg.obj;
				// Checked in order: a named 'error' field first, then a missing 'exception' field,
				// then an ERROR_UNKNOWN key, and only then the exception text. Each branch shows
				// one logout dialog and stops.
				if (!responseObject.isNull("error")) {
					String errorType;
					try {
						errorType = responseObject.getString("error");
						// Web EULA and reset-password errors show fixed labelled messages, while a
						// MIM EULA error opens the in-app EULA screen instead of a dialog.
						if(errorType.equalsIgnoreCase("ERROR_WEB_EULA_NOT_SIGNED"))
						{
							MIMUtilities.showLogoutDialog(Application.getPreferences().getLabel("login_validation_header", ""), Application.getPreferences().getLabel("MESSAGE_EULA_NOT_SIGNED",""), MIMFragmentsActivity.this);
						}
						else if(errorType.equalsIgnoreCase("ERROR_MIM_EULA_NOT_SIGNED"))
						{
							showEula();
						}
						else if(errorType.equalsIgnoreCase("ERROR_RESET_PASSWORD"))
						{
							MIMUtilities.showLogoutDialog(Application.getPreferences().getLabel("login_validation_header", ""), Application.getPreferences().getLabel("RESET_PASSWORD_FROM_ADMIN_MESSAGE",""), MIMFragmentsActivity.this);
						}
						else
						{
							// Any other error code is used as a label key. When no label exists
							// (the empty default comes back), the raw code itself is shown; for
							// example, an unknown code 'ERR_X' appears as 'ERR_X'.
							String s = Application.getPreferences().getLabel(errorType, "");
							if(0!=s.length())
							{
								MIMUtilities.showLogoutDialog(
										Application.getPreferences().getLabel(
												"login_validation_header", ""),
										s,
										MIMFragmentsActivity.this);
							}
							else
							{
								MIMUtilities.showLogoutDialog(
										Application.getPreferences().getLabel(
												"login_validation_header", ""),
										errorType,
										MIMFragmentsActivity.this);
							}
						}
					} catch (JSONException e) {
						// an unreadable error field is ignored
					}
					break;
				}
				if (responseObject.isNull("exception")) {
					MIMUtilities.showLogoutDialog(
							Application.getPreferences().getLabel("Login_Error", ""),
							Application.getPreferences().getLabel("ERROR_UNKNOWN", ""),
							MIMFragmentsActivity.this);
					break;
				}
				if (!responseObject.isNull(ErrorCode.ERROR_UNKNOWN.toString())) {
					MIMUtilities.showLogoutDialog(
							Application.getPreferences().getLabel("Login_Error", ""),
							Application.getPreferences().getLabel("ERROR_UNKNOWN", ""),
							MIMFragmentsActivity.this);
					break;
				}
				// The exception text is used as a label key, so the dialog body is that key's
				// label; if the field cannot be read, null is passed as the key.
				String serviceException;
				try {
					serviceException = responseObject
							.getString("exception");
				} catch (JSONException e) {
					e.printStackTrace();
					serviceException = null;
				}
				MIMUtilities.showLogoutDialog(
						Application.getPreferences().getLabel(
								"Login_Error", ""),
						Application.getPreferences().getLabel(
								serviceException, ""),
						MIMFragmentsActivity.this);
				break;
			}
			// Reloads the dashboard details for userId through the dashboard service, which is
			// handed this handler. syncIfNeeded and doSyncInspectionResults post it when they are
			// offline.
			case 6:
				// reload dashboard details
				try {
					params.put(0, userId);
					dashboardService.handleRequest("getDashBoardDetails",
							params, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The message object holds an 'AssetData' array for one asset. Online it opens the
			// update screen, offline the details screen, and a missing or empty array shows the
			// empty-inspection alert.
			case 13:
			{
				hideProgress();
				JSONObject assetObj = (JSONObject) msg.obj;
				try {
					if (!assetObj.isNull("AssetData"))
						assetData = assetObj.getJSONArray("AssetData");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (assetData != null && assetData.length() != 0){
					if(ConnectivityUtils.isNetworkConnected()){
						showUpdateAsset(assetData);
					}else
					{
						showAssetDetails(assetData);
					}
				}
				else
					MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_INSPECTION_EMPTY", ""), MIMFragmentsActivity.this);
				break;
			}
			case 16:
				MIMUtilities.showSyncOrLogoutDialog(Application.getPreferences().getLabel("FILTER_RESET_MESSAGE_HEADER", ""), Application.getPreferences().getLabel("FILTER_RESET_SYNCRONIZATION", ""), MIMFragmentsActivity.this);
				break;
			// Online, the alert blames the sync itself; offline, it reports that there is no
			// network.
			case 17:
				// sync failed
				if (ConnectivityUtils.isNetworkConnected()) {
					MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_SYNC_ERROR_INTERNET", ""), MIMFragmentsActivity.this);
				} else
					MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("MESSAGE_NO_NETWORK_HEADER", ""), Application.getPreferences().getLabel("MESSAGE_NO_NETWORK", ""), MIMFragmentsActivity.this);
				break;
			// startSyncIfConnected checks the network before starting its thread, so this does
			// nothing offline.
			case 18:
				startSyncIfConnected();
				break;
			// Same connectivity split as code 17, but with logout dialogs instead of plain alerts.
			case 20:
				if (ConnectivityUtils.isNetworkConnected()) {
					MIMUtilities.showLogoutDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_SYNC_FAILED", ""), MIMFragmentsActivity.this);
				} else
				{
					MIMUtilities.showLogoutDialog(Application.getPreferences().getLabel("MESSAGE_NO_NETWORK_HEADER", ""), Application.getPreferences().getLabel("MESSAGE_NO_NETWORK", ""), MIMFragmentsActivity.this);
				}
				break;
			// Online, user validation starts and the search list request is skipped; offline, the
			// state service is asked for the search asset list directly.
			case 27:
			{
				JSONArray searchParams = new JSONArray();
				if (ConnectivityUtils.isNetworkConnected()) {
					startUserValidation();
					break;
				}
				try {
					stateService.handleRequest("getsearchassetlist",
							searchParams, requestContext, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Handled exactly like code 1: the login JSON in the message object is sent to the
			// lazily created auth manager.
			case 28:
			{
				if (loginService == null) {
					loginService = new AuthManager(this);
				}
				params.put(msg.obj);
				try {
					loginService.handleRequest("login", params, requestContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 100:
				// restart the idle and auto sync timers
				restartLogoffTimer();
				scheduleAutoSync();
				break;
			// Status text: 'DB UPDATED' in any case shows the update alert and leaves
			// dbUpdatePending as it was; text containing 'true' (case-sensitive) sets the flag,
			// e.g. 'pending=true'; any other text clears it.
			case 101:
				if (msg.obj.toString().equalsIgnoreCase("DB UPDATED")) {
					MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("UPDATE_REQUIRED_HEADER", ""), Application.getPreferences().getLabel("DATABASE_UPDATED", ""), MIMFragmentsActivity.this);
				} else if (msg.obj.toString().contains("true")) {
					dbUpdatePending = true;
				} else {
					dbUpdatePending = false;
				}
				break;
			case 102:
			{
				// scanned asset id
				String uniqueId = ((JSONObject) msg.obj).optString("uniqueId");
				if (uniqueId != null && uniqueId.length() > 0) {
					JSONObject criteria = new JSONObject();
					// Wraps the id in single quotes and lowercases it, so 'AB12' becomes "'ab12'",
					// then sends it through the same search path as an RFID search. optString
					// yields an empty string for a missing uniqueId, which leads to the
					// empty-inspection alert below.
					String quotedId = "'" + uniqueId + "'";
					try {
						criteria.put("SperianID", quotedId.toLowerCase());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					onSearchRequested(criteria);
					break;
				}
				MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_INSPECTION_EMPTY", ""), MIMFragmentsActivity.this);
				break;
			}
			case 113:
			{
				// Rebuilds the dashboard by detaching and re-attaching it, then posts code 123 so
				// user validation and sync follow. doSyncInspectionResults sends this with flag 1,
				// and the dashboard fragment must exist.
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				Fragment dashboardFragment = getFragmentManager().findFragmentByTag("DashboardFragment");
				transaction.detach(dashboardFragment);
				transaction.attach(dashboardFragment);
				transaction.commitAllowingStateLoss();
				messageHandler.sendEmptyMessage(123);
				break;
			}
			case 120:
				// Posted by searchAsset, after the optional synchronize, with the search criteria
				// as its object.
				loadInspectionList((JSONObject) msg.obj);
				break;
			case 123:
				// validate the user before syncing
				if (ConnectivityUtils.isNetworkConnected()) {
					showProgress(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_VALIDATING_USER", ""));
					startUserValidation();
				}
				break;
			case 124:
			{
				// Receives the user validation result string. suppressMessages is cleared only
				// after handleUserValidation has read it, so the flag silences exactly one auto
				// sync cycle.
				String validateUserResult = (String) msg.obj;
				hideProgress();
				handleUserValidation(validateUserResult);
				suppressMessages = false;
				break;
			}
			case 130:
			{
				// Availability result: 'valid' moves on to session validation and 'Exception'
				// reports no network. Any other value either refreshes the token, when the
				// external authentication flag is not '1', or shows the expired-token logout
				// dialog. Offline, nothing else happens.
				String availableResult = (String) msg.obj;
				hideProgress();
				if (availableResult.equalsIgnoreCase("valid")) {
					if (ConnectivityUtils.isNetworkConnected()) {
						showProgress(Application.getPreferences().getLabel("NOTIFICATION_LABLE",""), Application.getPreferences().getLabel(
								"MESSAGE_VALIDATING_USER", ""));
						startSessionValidation();
					}
					break;
				}
				if (availableResult.equalsIgnoreCase("Exception")) {
					MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE",""), Application.getPreferences().getLabel("MESSAGE_NO_NETWORK", ""), MIMFragmentsActivity.this);
					break;
				}
				hideProgress();
				if (ConnectivityUtils.isNetworkConnected()) {
					if (!Application.getPreferences().getString(R.string.external_authentication_click, "").equals("1")) {
						showProgress(Application.getPreferences().getLabel("NOTIFICATION_LABLE",""), Application.getPreferences().getLabel(
								"MESSAGE_VALIDATING_USER", ""));
						startTokenRefresh();
						break;
					}
					MIMUtilities.showLogoutDialog(Application
							.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application
							.getPreferences().getLabel("ACCESS_TOKEN_EXPIRED", ""), MIMFragmentsActivity.this);
				}
				break;
			}
			case 131:
			{
				// Any result other than 'valid' forces the expired-token logout dialog. A valid
				// result is re-posted as code 130 with the same text, which makes that case start
				// session validation again.
				String validateSessionResult = (String) msg.obj;
				hideProgress();
				if (!validateSessionResult.equalsIgnoreCase("valid")) {
					MIMUtilities.showLogoutDialog(Application.getPreferences().getLabel(
							"NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel(
							"ACCESS_TOKEN_EXPIRED", ""), MIMFragmentsActivity.this);
					break;
				}
				Message ms = new Message();
				ms.obj = msg.obj;
				ms.what = 130;
				messageHandler.sendMessage(ms);
				break;
			}
			case 2721:
			{
				// The message object is the URL handed to the clear-data-and-open dialog.
				String url = msg.obj.toString();
				MIMUtilities.showClearDataAndOpenUrlDialog("Critical Update Pending",
						getString(R.string.critical_update_error),
						MIMFragmentsActivity.this, url);
				break;
			}
			case 2722:
				showResyncDialog("Notification!",
						"Recent app upgrade requires re-sync, it may delete existing inspection data. Please click Ok to continue",
						MIMFragmentsActivity.this);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reference time for the 5 second threshold in dispatchTouchEvent; it is set when the activity
	 * object is created.
	 */
	long lastTouchTime = System.currentTimeMillis();
	private boolean suppressMessages = false;
	// auto sync, re-triggered after every login or sync
	Handler autoSyncHandler = new Handler();
	/**
	 * Runs on the auto sync handler after the scheduled delay. It does not repost itself, so the
	 * loop continues only when code 100 or a screen 14 sync calls scheduleAutoSync again; offline
	 * it does nothing at all.
	 */
	Runnable autoSyncTask = new Runnable() {
		@Override
		public void run() {
			if (ConnectivityUtils.isNetworkConnected())
			{
				// Background auto syncs set this flag so that handleUserValidation raises no
				// dialogs for them. It is cleared again once the validation result is handled.
				suppressMessages = true;
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(123);
				}
			}
		}
	};
	/**
	 * Set by the bulk inspection screens. handleBack calls it on screens 14 and 15 without a null
	 * check, so those screens must register it.
	 */
	public BulkBackListener bulkBackListener = null;

	/**
	 * Lets code running off the main thread show an alert by posting the dialog to the UI thread.
	 */
	private void showAlertOnUiThread(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MIMUtilities.showAlertDialog(title, message, MIMFragmentsActivity.this);
			}
		});
	}

	private void showResyncDialog(final String title, final String message, final Activity activity) {
		activity.runOnUiThread(new MIMFragmentsActivity$31(this, activity, title, message));
	}

	/**
	 * Adds UserId to the criteria and pops the top back stack entry. It then either warns that a
	 * mandatory sync is overdue or, unless a database update is pending, requests the inspection
	 * state and replaces the current screen's fragment with the inspection list. The progress
	 * dialog that searchAsset showed is hidden on every path.
	 */
	private void loadInspectionList(JSONObject criteria) {
		try {
			criteria.put("UserId", userId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		getFragmentManager().popBackStack();
		if (MIMUtilities.isSyncOverdue())
			MIMUtilities.showAlertDialog(Application
					.getPreferences().getLabel("SYNC", ""), Application.getPreferences()
					.getLabel("MESSAGE_MANDATSYNC_PENDING", ""), MIMFragmentsActivity.this);
		else {
			if (!dbUpdatePending) {
				JSONArray stateParams = new JSONArray();
				try {
					stateParams.put(0,
							AppTypes.Screen.INSPECTION.toString());
					stateService
							.handleRequest("staterequested",
									stateParams, requestContext,
									messageHandler);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(
						findScreenFragment(currentScreen).getId(),
						new InspectionListFragment(userId, criteria),
						"InspectionListFragment");
				ft.addToBackStack(null);
				// A plain commit is used here, unlike the dashboard refreshes, so this must run
				// while the activity state is not yet saved.
				ft.commit();
			}
		}
		hideProgress();
	}

	/**
	 * Opens help for the given screen number in the current container. When help (12) is already
	 * showing, its entry is popped first so help pages do not pile up on the back stack.
	 */
	private void showHelp(int screen) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(findScreenFragment(currentScreen).getId(), new HelpFragment(screen), "HelpFragment");
		if (currentScreen == 12) {
			getFragmentManager().popBackStack();
		}
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Resolves the user's display name and the workers they manage from the local database,
	 * rebuilds the workers list, and puts the name into the header label.
	 */
	private void loadWorkers(String userId) {
		JSONArray workerIds = new JSONArray();
		workerIds.put(userId);
		JSONObject reporteeObj = null;
		String name = null;
		try {
			name = fetchUserName(userId);
			reporteeObj = Application.getDatabaseAdapter().getManagedWorkers(workerIds);

			if (reporteeObj.has("workerList")) {
				JSONArray workList = reporteeObj.getJSONArray("workerList");
				if (workers == null) {
					workers = new ArrayList<SearchCriteria>();
				}

				workers.clear();
				// Each worker row is an array holding guid, label and value at indices 0 to 2,
				// with optional status at 3 and category at 4 that stay unset when null. A
				// malformed row ends the loop, and the workers read before it are kept.
				for (int i = 0; i < workList.length(); i++) {
					SearchCriteria worker = new SearchCriteria();
					worker.guid = workList.getJSONArray(i).get(0).toString();
					worker.label = workList.getJSONArray(i).get(1).toString();
					worker.value = workList.getJSONArray(i).get(2).toString();
					if(!workList.getJSONArray(i).isNull(3))
						worker.status = workList.getJSONArray(i).get(3).toString();
					if(!workList.getJSONArray(i).isNull(4))
						worker.category = workList.getJSONArray(i).get(4).toString();
					workers.add(worker);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new StringBuilder("reporteeObj:").append(reporteeObj);
		String.format(Application.getPreferences().getLabel("DASHBOARD_ASSETINSPECTION", ""),
				name);
		// May set a null name when neither lookup in fetchUserName finds one.
		userNameLabel.setText(name);
	}

	/**
	 * 'valid' starts syncIfNeeded even in silent mode. The known error codes map to fixed messages
	 * and any other string is shown as it is, all skipped while suppressMessages is set. A null
	 * result shows a sync-failed or no-internet alert depending on connectivity.
	 */
	private void handleUserValidation(String validateUserResult) {
		if (validateUserResult != null) {
			if (validateUserResult.equals("valid")){
				syncIfNeeded();
			}
			else if (validateUserResult.equals("invalid") && !suppressMessages) {
				MIMUtilities.showAlertDialog(getString(R.string.notification_label), "User Moved to other site, please logout and try again", MIMFragmentsActivity.this);
			} else if (!suppressMessages) {
				if(validateUserResult.equalsIgnoreCase(
						ErrorCode.ERROR_USER_IS_INACTIVE.name()))
				{
					MIMUtilities.showAlertDialog(getString(R.string.notification_label), "User is Inactive, Please contact supervisor", MIMFragmentsActivity.this);
				}
				else if(validateUserResult.equalsIgnoreCase(
						ErrorCode.ERROR_USER_NOT_AUTHORIZED.name()))
				{
					MIMUtilities.showAlertDialog(getString(R.string.notification_label), "User is not Inspector, Please contact supervisor", MIMFragmentsActivity.this);
				}
				else if(validateUserResult.equalsIgnoreCase(
						ErrorCode.ERROR_AUTH_INVALID_USER_NAME.name()))
				{
					MIMUtilities.showAlertDialog(getString(R.string.notification_label), "Invalid user, Please contact supervisor", MIMFragmentsActivity.this);
				}
				else if(validateUserResult.equalsIgnoreCase(
						ErrorCode.ERROR_WEB_EULA_NOT_SIGNED.name()))
				{
					MIMUtilities.showAlertDialog(getString(R.string.notification_label), "EULA not accepted yet, Please login to Web and accept EULA", MIMFragmentsActivity.this);
				}
				else
				{
					MIMUtilities.showAlertDialog(getString(R.string.notification_label), validateUserResult, MIMFragmentsActivity.this);
				}
			}
		} else if (!suppressMessages) {
			if(ConnectivityUtils.isNetworkConnected()){
				MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_SYNC_FAILED", ""), MIMFragmentsActivity.this);
			}
			else
			{
				MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_SYNC_ERROR_INTERNET", ""), MIMFragmentsActivity.this);
			}
		}
	}

	/**
	 * Replaces the splash fragment with the EULA screen, so it needs the splash fragment to be
	 * present. The top back stack entry is popped before the new entry is added.
	 */
	private void showEula() {
		hideProgress();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(getFragmentManager().findFragmentByTag("SplashFragment").getId(), new EulaFragment(), "EULAFragment");
		getFragmentManager().popBackStack();
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * The network check runs before the thread starts, so offline calls do nothing.
	 */
	private void startSyncIfConnected() {
		if (ConnectivityUtils.isNetworkConnected()) {
			new MIMFragmentsActivity$14(this).start();
		}
	}

	private void startUserValidation() {
		new MIMFragmentsActivity$3(this).start();
	}

	private void startSessionValidation() {
		new MIMFragmentsActivity$4(this).start();
	}

	private void startTokenRefresh() {
		new MIMFragmentsActivity$2(this).start();
	}

	/**
	 * Stops everything that could fire after logout: the progress dialog, the idle timer and the
	 * pending auto sync callbacks. Setting autoSyncHandler to null makes later scheduleAutoSync
	 * calls do nothing, and setting progressDialog to null does the same for showProgress and
	 * hideProgress.
	 */
	private void logOff() {
		if(progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Requires restartLogoffTimer to have run at least once, or this dereferences null.
		logoffTimer.cancel();

		// Stop auto sync
		if((autoSyncHandler!=null) && (autoSyncTask!=null))
		{
			autoSyncHandler.removeCallbacks(autoSyncTask);
			autoSyncHandler = null;
		}

		if (ConnectivityUtils.isNetworkConnected()) {
			// The value of AppConstants.userName is what goes out as the bearer token for the
			// logout POST.
			String access_token = AppConstants.userName;
			String url = MIMUtilities.getServiceUrl()
					+ "logout";

			// get() waits up to 3 seconds for the server logout, and its failure or timeout is
			// ignored, so the local logout always completes.
			try {
				new WebRequestTask().execute(access_token,
						url, null).get(3, TimeUnit.SECONDS);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				// logout continues locally even if the server call fails
			}
		}
		// CLEAR_TASK together with NEW_TASK removes the current task, so the back button cannot
		// return to the logged-in screens.
		Intent i = new Intent(MIMFragmentsActivity.this, LoginFragmentActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Posts the sync-success analytics event to the UI thread, because the sync thread in
	 * checkDatabaseAsync calls this.
	 */
	private void reportSyncSuccess() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Localytics.tagEvent("Sync", MIMUtilities
						.createSingleEntryMap("Status",
								"Datasync Succesfull"));
			}
		});
	}

	/**
	 * Shows the barcode fragment (screen 21) when the camera permission is already granted.
	 * Otherwise it requests the permission, and onRequestPermissionsResult opens the scanner once
	 * it is granted.
	 */
	private void openBarcodeScanner() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			showScreen(21);
		} else {
			requestCameraPermission();
		}
	}

	/**
	 * Saves the installed version name into preferences before the About screen opens. If the
	 * package info is missing, the stored value is left unchanged.
	 */
	private void storeAppVersion() {
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Application.getPreferences().setAppVersion(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.getStackTrace().toString();
		}
	}

	/**
	 * Views and listeners are bound, the splash fragment is added, and the services and the state
	 * manager's handler are set up before the first message, which is delayed 100 ms. The
	 * launching intent must carry extras with userid, password and RememberMe, or reading them
	 * fails.
	 */
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.mim_main_fragments);
		// Determine tablet or phone
		if (getResources().getBoolean(R.bool.isTablet)) {
			// Tablets are locked to landscape and phones to portrait, based on the isTablet
			// resource.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		syncIcon = (ImageView) findViewById(R.id.header_sync_icon);
		moreIcon = (ImageView) findViewById(R.id.more_icon);
		searchIcon = (ImageView) findViewById(R.id.header_search_icon);
		headerLogo = (ImageView) findViewById(R.id.honeywell_icon);
		backButton = (TextView) findViewById(R.id.back);
		userNameLabel = (CustomTextViewWithFontForLabel) findViewById(R.id.logged_user_name);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		titleLabel = (CustomTextView) findViewById(R.id.header_title);
		Bundle extras = getIntent().getExtras();
		String userid = extras.getString("userid");
		String password = extras.getString("password");
		boolean remember = extras.getBoolean("RememberMe");
		// The credentials are kept on the preferences object so onEulaDecision can log in again
		// after the EULA is accepted.
		Application.getPreferences().userId = userid;
		Application.getPreferences().password = password;

		topHeaderLayout = (LinearLayout) findViewById(R.id.top_header_layout);
		syncIcon.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		moreIcon.setOnClickListener(this);
		headerLogo.setOnClickListener(this);
		findViewById(R.id.header_menu_icon).setOnClickListener(this);
		findViewById(R.id.header_help_icon).setOnClickListener(this);
		findViewById(R.id.logoff_icon).setOnClickListener(this);
		findViewById(R.id.notification_icon).setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("userid", userid);
			userInfo.put("password", password);
			userInfo.put("rememberMe", remember);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The header stays hidden until code 2 shows the dashboard.
		topHeaderLayout.setVisibility(View.GONE);
		new SubscriptionStore();
		SubscriptionStore.saveSubscriptions(getApplicationContext());
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.add(R.id.sub_content_view, new SplashFragment(), "SplashFragment");
		transaction.commit();
		dashboardService = new ServiceRequestHandler();
		stateService = new StateService();
		if (messageHandler != null) {
			StateManager mgr = Application.getStateManager();
			// Without a state manager, the app returns to the login activity and stops here,
			// before any message is posted.
			if (mgr == null) {
				startActivity(new Intent(Application.getAppContext(),
						LoginFragmentActivity.class));
				finish();
				return;
			}
			// Lets the state manager post its results to this activity's handler.
			mgr.messageHandler = messageHandler;
		}
		downloadManager = new DownloadManager(messageHandler);
		getCurrentScreen();
		// The first message code is the current screen number, so the default value 1 makes it a
		// login request carrying userInfo.
		Message msg = new Message();
		msg.what = currentScreen;
		msg.obj = userInfo;
		messageHandler.sendMessageDelayed(msg, 100L);
	}

	/**
	 * Only resets the header, showing the logo and hiding the back button; it returns nothing.
	 */
	public void getCurrentScreen() {
		headerLogo.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
	}

	public void setDataObject(JSONObject args) {
		dataObject = args;
	}

	/**
	 * Appends the user's name in parentheses, using the sync manager's person guid until userId is
	 * set. For example, header 'Inspections' with name 'X' gives 'Inspections(X)', and a missing
	 * name gives 'Inspections(null)'.
	 */
	public final String withUserName(String header) {
		String userName = null;
		if (userId != null)
			userName = fetchUserName(userId);
		else
			userName = fetchUserName(Application.getSyncManager().personGuid);
		return header + "(" + userName + ")";
	}

	/**
	 * Replaces the current screen's container with the fragment for the given screen number and
	 * adds a back stack entry. The container comes from findScreenFragment(currentScreen), so the
	 * current fragment must exist.
	 */
	private void showScreen(int screen) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		int container = findScreenFragment(currentScreen).getId();
		switch (screen) {
		case 3:
			transaction.replace(container, new RfidSearchFragment(), "RFIDSearchFragment");
			break;
		case 8:
			transaction.replace(container, new LocalSearchFragment(), "LocalSearchFragment");
			break;
		case 9:
			transaction.replace(container, new AboutFragment(), "AboutFragment");
			break;
		case 11:
			transaction.replace(container, new SearchFragment(), "GlobalSearchFragment");
			break;
		case 12:
			// Help is built for currentScreen, so it shows help for the screen being left.
			transaction.replace(container, new HelpFragment(currentScreen), "HelpFragment");
			break;
		case 21:
			transaction.replace(container, new BarcodeFragment(), "BarcodeFragment");
			break;
		case 143:
			transaction.replace(container, new AddAssetFragment(), "AddAssetFragment");
			break;
		default:
			break;
		}
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Passes the asset JSON to the multi-select screen as a string argument and clears the back
	 * stack before committing.
	 */
	private void showMultiselect(JSONObject assetData) {
		int container;
		Fragment newFragment = null;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		container = findScreenFragment(currentScreen).getId();

		Bundle bundle = new Bundle();
		bundle.putString("assetDetails", assetData.toString());
		newFragment = new MultiSelectFragment();
		newFragment.setArguments(bundle);
		transaction.replace(container, newFragment, "MultiselectScreenFragment");
		transaction.addToBackStack(null);
		// Flag 1 is POP_BACK_STACK_INCLUSIVE. The pop is queued before the commit, so the stack is
		// emptied first and the new fragment's entry becomes the only one.
		getFragmentManager().popBackStack(null, 1);

		transaction.commit();
	}

	/**
	 * Same pattern as showMultiselect, but opens the asset details screen with the asset row as a
	 * string.
	 */
	private void showAssetDetails(JSONArray assetData) {
		int container;
		Fragment newFragment = null;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		container = findScreenFragment(currentScreen).getId();

		Bundle bundle = new Bundle();
		bundle.putString("assetDetails", assetData.toString());
		newFragment = new AssetDetailsFragment();
		newFragment.setArguments(bundle);
		transaction.replace(container, newFragment, "AssetDetailsFragment");
		transaction.addToBackStack(null);
		getFragmentManager().popBackStack(null, 1);

		transaction.commit();
	}

	private void showUpdateAsset(JSONArray assetData) {
		int container;
		Fragment newFragment = null;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		container = findScreenFragment(currentScreen).getId();
		Bundle bundle = new Bundle();
		try {
			// Element 8 of the asset row is passed as assetID. When the row is shorter or that
			// element cannot be read, the update fragment gets no assetID.
			String assetID = assetData.getString(8);
			bundle.putString("assetID", assetID);
			System.out.println("assetID : "+assetID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		newFragment = new UpdateAssetFragment();
		newFragment.setArguments(bundle);
		transaction.replace(container, newFragment, "UpdateAssetFragment");
		transaction.addToBackStack(null);
		getFragmentManager().popBackStack(null, 1);

		transaction.commit();
	}

	/**
	 * Maps a screen number to the tag its fragment was added under, and returns null for unlisted
	 * numbers or absent fragments. Callers call getId() on the result, so currentScreen must name
	 * a live fragment whenever they run.
	 */
	private Fragment findScreenFragment(int screen) {
		Fragment result = null;
		switch (screen) {
		case 1:
			result = getFragmentManager().findFragmentByTag("LoginFragment");
			break;
		case 2:
			result = getFragmentManager().findFragmentByTag("DashboardFragment");
			break;
		case 3:
			result = getFragmentManager().findFragmentByTag("RFIDSearchFragment");
			break;
		case 6:
			result = getFragmentManager().findFragmentByTag("InspectionPerformFragment");
			break;
		case 7:
			result = getFragmentManager().findFragmentByTag("InspectionListFragment");
			break;
		case 8:
			result = getFragmentManager().findFragmentByTag("LocalSearchFragment");
			break;
		case 9:
			result = getFragmentManager().findFragmentByTag("AboutFragment");
			break;
		case 10:
			result = getFragmentManager().findFragmentByTag("SettingsFragment");
			break;
		case 11:
			result = getFragmentManager().findFragmentByTag("GlobalSearchFragment");
			break;
		case 12:
			result = getFragmentManager().findFragmentByTag("HelpFragment");
			break;
		case 14:
			result = getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment");
			break;
		case 15:
			result = getFragmentManager().findFragmentByTag("BulkInspectionReviewFragment");
			break;
		case 16:
			result = getFragmentManager().findFragmentByTag("BulkInspectionPreviewFragment");
			break;
		case 25:
			result = getFragmentManager().findFragmentByTag("AssetDetailsFragment");
			break;
		case 29:
			// The multi-select screen and the search result screen from onSearchResult are both
			// added under this tag, so screen 29 finds whichever of them is present.
			result = getFragmentManager().findFragmentByTag("MultiselectScreenFragment");
			break;
		case 142:
			result = getFragmentManager().findFragmentByTag("AssignInspection");
			break;
		case 143:
			result = getFragmentManager().findFragmentByTag("AddAssetFragment");
			// the update screen shares screen number 143 under its own tag
			if (result == null) result = getFragmentManager().findFragmentByTag("UpdateAssetFragment");
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Asks the database adapter for a name first. When the returned object has no 'name', it falls
	 * back to the person's profile id and the name stored for that profile, which can still be
	 * null.
	 */
	private static String fetchUserName(String userId) {
		JSONArray arguments = new JSONArray();
		arguments.put(userId);
		JSONObject reporteeObject = Application.getDatabaseAdapter().resolveName(
				arguments);
		String workerName;
		try {
			workerName = reporteeObject.getString("name").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			workerName = null;
		}
		if (workerName == null) {
			String workerId = Application.getDatabaseAdapter().getProfileIdByPersonId(userId);
			workerName = Application.getDatabaseAdapter().getNameByProfileId(workerId);
		}
		return workerName;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Tapping the logo pops one back stack entry.
		case R.id.honeywell_icon:
			getFragmentManager().popBackStack();
			break;
		// The sync icon runs handleBack, which clears the stack and starts validation and sync
		// when offline changes are waiting.
		case R.id.header_sync_icon:
			handleBack();
			break;
		case R.id.header_search_icon:
			// On the inspection list (7), the search icon opens local search (8); on any other
			// screen it opens global search (11) unless that is already showing.
			if (currentScreen != 7) {
				if (currentScreen != 11) {
					showScreen(11);
				}
				break;
			}
			if (currentScreen != 8) {
				showScreen(8);
			}
			break;
		// Builds the user popup fresh on each tap: the signed-in name, the worker list or a
		// logout-only layout, and logout actions that call logOff.
		case R.id.user_icon:
		case R.id.logged_user_name:
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.dashboard_popup_holder,
					null);
			View footerView = inflater.inflate(R.layout.popup_footerview, null);
			ListView popUpHolderListView = (ListView) popupView
					.findViewById(R.id.pop_up_holder_listview);
			TextView userNamePopupLabel = (TextView) popupView
					.findViewById(R.id.pop_up_username);
			CustomTextViewWithFontForLabel pop_up_logout_button = (CustomTextViewWithFontForLabel) footerView
					.findViewById(R.id.pop_up_logout);
			popUpHolderListView.addFooterView(footerView);
			final RelativeLayout popuplayout = (RelativeLayout) popupView
					.findViewById(R.id.pop_up_layout);
			final ReporteeListAdapter adapter = new ReporteeListAdapter(this);
			final String loggedinUser = fetchUserName(Application
					.getSyncManager().personGuid);
			if (loggedinUser != null && loggedinUser.length() > 0)
				userNamePopupLabel.setText(loggedinUser);
			// With workers, the popup shows the reportee list and hides the logout-only layout;
			// without them it does the reverse and pads the logout label with spaces.
			if (workers != null && workers.size() > 0) {
				adapter.reportees = workers;
				popuplayout.setVisibility(View.GONE);
				popUpHolderListView.setAdapter(adapter);
			} else {
				popUpHolderListView.setVisibility(View.GONE);
				popuplayout.setVisibility(View.VISIBLE);
				pop_up_logout_button.setText("        "
						+ Application.getPreferences().getLabel("DASHBOARD_LOGOUT", "")
						+ "        ");
			}

			final PopupWindow popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popUpHolderListView.invalidate();
			popUpHolderListView.setOnItemClickListener(new MIMFragmentsActivity$26(this, adapter, popupWindow));
			userNamePopupLabel.setOnClickListener(new MIMFragmentsActivity$27(this, popupWindow, loggedinUser));
			pop_up_logout_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
					logOff();
				}
			});
			popuplayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
					logOff();
				}
			});
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.rich_white));
			popupWindow.setOutsideTouchable(true);

			// Tablets use raw pixel offsets, wider when the worker list is shown. Phones convert
			// 180 and 5 through toDp, so at density 2.0 the popup is shifted 360 px left and 10 px
			// down.
			if (getResources().getBoolean(R.bool.isSevenInchTablet))
				popupWindow.showAsDropDown(userIcon, 400, 50);
			else if (getResources().getBoolean(R.bool.isTablet)) {
				if (workers != null && workers.size() > 0)
					popupWindow.showAsDropDown(userIcon, -650, 20);
				else
					popupWindow.showAsDropDown(userIcon, -250, 20);
			}
			else
			{
				int width = toDp(180).intValue();
				int height = toDp(5).intValue();
				popupWindow.showAsDropDown(userIcon,-width,height);
			}
			break;
		}
		// Builds the more-options popup for each tap, with sync, RFID, barcode, about and help
		// entries that each close the popup before acting.
		case R.id.more_icon:
		{
			LayoutInflater layoutInflater
					= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupMenuOptions = layoutInflater.inflate(R.layout.more_options, null);
			final PopupWindow popupMenuOptionWindow = new PopupWindow(
					popupMenuOptions, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			CustomTextViewWithFontForLabel sync_option = (CustomTextViewWithFontForLabel) popupMenuOptions.findViewById(R.id.sync_option);
			CustomTextViewWithFontForLabel rfid_option = (CustomTextViewWithFontForLabel) popupMenuOptions.findViewById(R.id.rfid_option);
			CustomTextViewWithFontForLabel barcode_option = (CustomTextViewWithFontForLabel) popupMenuOptions.findViewById(R.id.bardcode_option);
			CustomTextViewWithFontForLabel about_option = (CustomTextViewWithFontForLabel) popupMenuOptions.findViewById(R.id.about_option);
			CustomTextViewWithFontForLabel help_option = (CustomTextViewWithFontForLabel) popupMenuOptions.findViewById(R.id.help_option);

			sync_option.setOnClickListener(new MIMFragmentsActivity$7(this, popupMenuOptionWindow));
			rfid_option.setOnClickListener(new MIMFragmentsActivity$8(this, popupMenuOptionWindow));

			barcode_option.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popupMenuOptionWindow.dismiss();
					openBarcodeScanner();
				}
			});
			about_option.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popupMenuOptionWindow.dismiss();
					storeAppVersion();
					if (currentScreen != 9) {
						showScreen(9);
					}
				}
			});
			help_option.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popupMenuOptionWindow.dismiss();
					if (currentScreen != 12) {
						showScreen(12);
					}
				}
			});
			popupMenuOptionWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_tile_pattern));
			popupMenuOptionWindow.setOutsideTouchable(true);

			// The offsets scale through toDp per device class, moving the popup left of the icon
			// so it stays on screen.
			if (getResources().getBoolean(R.bool.isSevenInchTablet))
			{
				int offsetX = toDp(100).intValue();
				int offsetY = toDp(5).intValue();
				popupMenuOptionWindow.showAsDropDown(moreIcon,-offsetX,offsetY);
			}
			else if (getResources().getBoolean(R.bool.isTablet))
			{
				int offsetX = toDp(210).intValue();
				int offsetY = toDp(18).intValue();
				popupMenuOptionWindow.showAsDropDown(moreIcon,-offsetX,offsetY);
			}
			else
			{
				int offsetX = toDp(200).intValue();
				int offsetY = toDp(12).intValue();
				popupMenuOptionWindow.showAsDropDown(moreIcon,-offsetX,offsetY);
			}
			break;
		}
		// The logoff icon only shows an alert, using the auto logoff label for both title and
		// body; it does not call logOff.
		case R.id.logoff_icon:
			MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("MESSAGE_AUTO_LOGOFF", ""), Application.getPreferences().getLabel("MESSAGE_AUTO_LOGOFF", ""), MIMFragmentsActivity.this);
			break;
		case R.id.notification_icon:
			MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_UNSYNCHRONIZEDDATAAVAILABLE", ""), MIMFragmentsActivity.this);
			break;
		// In this menu, the settings entry only closes the popup, while the about entry opens
		// screen 9 unless it is already showing.
		case R.id.header_menu_icon:
		{
			LayoutInflater mInflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View settingsMenuLayout = mInflater.inflate(R.layout.settings_menu_popup, null);
			final PopupWindow menuoptions = new PopupWindow(
					settingsMenuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView settings_menu = (TextView) settingsMenuLayout.findViewById(R.id.settings_menu_option);
			TextView about_menu = (TextView) settingsMenuLayout.findViewById(R.id.about_menu_option);

			settings_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					menuoptions.dismiss();
				}
			});

			about_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					menuoptions.dismiss();
					if (currentScreen != 9) {
						showScreen(9);
					}
				}
			});
			menuoptions.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_tile_pattern));
			menuoptions.setOutsideTouchable(true);
			menuoptions.showAsDropDown(arg0);
			break;
		}
		// Each help entry opens help for a fixed screen number: dashboard 2, inspection list 7,
		// performing an inspection 6, settings 10 and search 11.
		case R.id.header_help_icon:
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View helpMenuLayout = inflater.inflate(R.layout.help_popup_menu, null);
			final PopupWindow helpoptions = new PopupWindow(
					helpMenuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView dashboard = (TextView) helpMenuLayout.findViewById(R.id.help_dashboard);
			TextView inspection_list = (TextView) helpMenuLayout.findViewById(R.id.help_inspection_list);
			TextView performing_inspection = (TextView) helpMenuLayout.findViewById(R.id.help_performing_inspection);
			TextView settings = (TextView) helpMenuLayout.findViewById(R.id.help_settings);
			TextView search = (TextView) helpMenuLayout.findViewById(R.id.help_search);

			dashboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					helpoptions.dismiss();
					showHelp(2);
				}
			});
			inspection_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					helpoptions.dismiss();
					showHelp(7);
				}
			});
			performing_inspection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					helpoptions.dismiss();
					showHelp(6);
				}
			});
			settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					helpoptions.dismiss();
					showHelp(10);
				}
			});
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					helpoptions.dismiss();
					showHelp(11);
				}
			});
			helpoptions.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_tile_pattern));
			helpoptions.setOutsideTouchable(true);
			helpoptions.showAsDropDown(arg0);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Skipped entirely while a database update is pending. Online, it marks the sync as running,
	 * shows progress and synchronizes in the background; offline, it records that unsynced data
	 * exists.
	 */
	public final void syncIfNeeded() {
		if (!dbUpdatePending) {
			if (ConnectivityUtils.isNetworkConnected()) {
				// Screen 14 syncs without setting syncRunning or showing the progress dialog,
				// clears silent mode and reschedules auto sync right away.
				if (currentScreen != 14) {
					syncRunning = true;
					showProgress(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("AUTO_MANUAL_SYNC", ""));
					checkDatabaseAsync();
				}else
				{
					checkDatabaseAsync();
					suppressMessages = false;
					scheduleAutoSync();
				}
			} else {
				// The unsynced data flag makes handleBack start validation and sync later; on the
				// dashboard, code 6 reloads its details now.
				Application.getPreferences().setBoolPref(R.string.prefnonsyncdata, true);
				if (currentScreen == 2) {
					messageHandler.sendEmptyMessage(6);
				}
			}
		}
	}

	/**
	 * Calls synchronize on a new thread after a 100 ms pause. On success, the unsynced flag is
	 * cleared and the dashboard gets code 4, while other screens just drop the progress dialog; on
	 * failure, the dashboard gets code 17. An exception thrown by synchronize skips these updates.
	 */
	private void checkDatabaseAsync() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(100L);
					if(Application.getDatabaseAdapter().synchronize())
					{
						syncRunning = false;
						reportSyncSuccess();
						Application.getPreferences().setBoolPref(R.string.prefnonsyncdata, false);
						if(currentScreen == 2)
						{
							messageHandler.sendEmptyMessage(4);
						}
						else
						{
							hideProgress();
						}
					}
					else
					{
						hideProgress();
						syncRunning = false;
						if(currentScreen == 2)
						{
							messageHandler.sendEmptyMessage(17);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Clears the back stack first. Online, flag 1 refreshes the dashboard before validating (code
	 * 113) and any other flag validates at once (code 123); offline, it marks unsynced data and
	 * reloads the dashboard details.
	 */
	public void doSyncInspectionResults(int flag) {
		getFragmentManager().popBackStack(null, 1);
		if (ConnectivityUtils.isNetworkConnected()) {
			if (flag == 1)
				messageHandler.sendEmptyMessage(113);
			else
				messageHandler.sendEmptyMessage(123);
		} else {
			Application.getPreferences().setBoolPref(R.string.prefnonsyncdata, true);
			messageHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Both progress methods check for null, so after logOff clears progressDialog they do nothing.
	 */
	public final void showProgress(String title, String message) {
		if (progressDialog != null) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	public final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
		}
	}

	@Override
	public final void onCriteriaSubmitted(JSONObject criteria) {
		searchAsset(criteria);
	}

	@Override
	public final void onSearchRequested(JSONObject criteria) {
		// Tags the RFID search analytics event, then runs the shared search path.
		MIMUtilities.createSingleEntryMap("Name", "RFID Search");
		Localytics.tagEvent("RFID Search");
		searchAsset(criteria);
	}

	@Override
	public final void onLocalSearchRequested(JSONObject criteria) {
		searchAsset(criteria);
	}

	/**
	 * Shows the search progress, then posts code 120 with the criteria. Online, this happens on a
	 * worker thread after a 100 ms pause and a synchronize; offline, it happens at once.
	 * loadInspectionList hides the progress dialog when code 120 is handled.
	 */
	private void searchAsset(final JSONObject args) {
		showProgress(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("SEARCH_INPROGRESS", ""));
		if(ConnectivityUtils.isNetworkConnected()){
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Application.getDatabaseAdapter().synchronize();
					Message msg = new Message();
					msg.what = 120;
					msg.obj = args;
					Handler handler = messageHandler;
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
			}.start();
		}else
		{
			Message msg = new Message();
			msg.what = 120;
			msg.obj = args;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends the decision to the auth manager, where an empty result string counts as success.
	 * Accepting replaces the EULA screen with the splash and repeats the login as code 1 after 100
	 * ms, with empty credentials under external authentication; declining returns to the login
	 * activity; any other result is shown in a logout dialog.
	 */
	@Override
	public final void onEulaDecision(boolean isAccept) {
		JSONObject eulaResponse = new JSONObject();
		JSONObject inner = new JSONObject();
		try {
			inner.put("accepted", isAccept);

			eulaResponse.put("eula", inner);
			String validationMessage = new AuthManager(messageHandler)
					.fetchMimEula(eulaResponse);
			JSONObject objData = new JSONObject();
			if (Application.getPreferences()
					.getString(R.string.external_authentication_click, "")
					.equals("1")) {
				objData.put("userid", "");
				objData.put("password", "");
			} else {
				objData.put("userid", Application.getPreferences().userId);
				objData.put("password", Application.getPreferences().password);
			}
			if ("".equals(validationMessage) && isAccept) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(getFragmentManager().findFragmentByTag(
						"EULAFragment").getId(), new SplashFragment(),
						"SplashFragment");
				getFragmentManager().popBackStack();
				transaction.addToBackStack(null);
				transaction.commit();
				getFragmentManager().popBackStack(null, 1);

				Message msg1 = new Message();
				currentScreen = 1;
				msg1.what = 1;
				msg1.obj = objData;

				messageHandler.sendMessageDelayed(msg1, 100L);
			} else if ("".equals(validationMessage) && !isAccept) {
				currentScreen = 1;
				Intent intent = new Intent(Application.getAppContext(),
						LoginFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				MIMUtilities.showLogoutDialog("EULA ERROR", validationMessage,
						this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tags the select-asset event and opens the perform screen with only the selection and no
	 * earlier step results.
	 */
	@Override
	public final void onAssetsSelected(HashMap<Integer, String> args) {
		Localytics.tagEvent("Button Action",MIMUtilities.createSingleEntryMap("Name", "Select Asset"));
		showBulkPerform(args, null, null, null, null);
	}

	@Override
	public final void onAssignRequested(HashMap<Integer, String> selectedAssets) {
		Localytics.tagEvent("Button Action",MIMUtilities.createSingleEntryMap("Name", "Select Asset"));
		showBulkPerform(selectedAssets, null, null, null, null);
	}

	/**
	 * Stores the caller's handler, then launches the camera capture. Without the camera permission
	 * it requests it first, and on screen 14 the grant handler starts the capture.
	 */
	public final void startBarcodeScan(Handler handler) {
		scanResultHandler = handler;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE), imageCaptureRequestCode);
		} else {
			requestCameraPermission();
		}
	}

	/**
	 * A successful photo capture goes to scanResultHandler as code 101 with the result Intent; on
	 * messageHandler, code 101 means a database status instead. A barcode result is packed as
	 * text, format and cancelled and posted as code 102; when BarcodeParser rejects it, an 'error'
	 * field is added but the message is still sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == imageCaptureRequestCode
				&& resultCode == Activity.RESULT_OK) {

			Message message = new Message();
			message.obj = data;
			message.what = 101;
			scanResultHandler.sendMessage(message);

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == barcodeRequestCode) {
			if (resultCode == RESULT_OK) {
				JSONObject response = new JSONObject();
				try {
					response.put("text", data.getStringExtra("SCAN_RESULT"));
					response.put("format",data.getStringExtra("SCAN_RESULT_FORMAT"));
					response.put("cancelled", false);
				} catch (JSONException e) {
				}
				BarcodeParser parser = new BarcodeParser();
				if (parser.parse(response)) {
					response.toString();

					Message message = new Message();
					message.obj = response;
					message.what = 102;
					messageHandler.sendMessage(message);
				} else {
					try {
						response.put("error", "Error Parsing Barcode. Probably not Supported Barcode Format");
					} catch (JSONException e) {
					}
					Message message = new Message();
					message.obj = response;
					message.what = 102;
					messageHandler.sendMessage(message);
				}

			} else if (resultCode == RESULT_CANCELED) {
				JSONObject response = new JSONObject();
				try {
					response.put("text", "");
					response.put("format", "");
					response.put("cancelled", true);
				} catch (JSONException e) {
				}

				Message message = new Message();
				message.obj = response;
				message.what = 102;
				messageHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Passes the event on, then restarts the idle timer when the gap since lastTouchTime is over
	 * 5000 ms or not positive. For example, a touch 6 s after it restarts the timer and one 3 s
	 * after does not; screen 4 never restarts it here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		if (currentScreen != 4){
			Boolean isWillResetTimer = false;
			long currTime = System.currentTimeMillis();
			if (currTime - lastTouchTime <= 0L || currTime - lastTouchTime > 5000L) {
				isWillResetTimer = true;
			}

			if (isWillResetTimer) {
				restartLogoffTimer();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces the timer. The idle limit is the auto logoff preference (default 28), converted to
	 * seconds by its setting unit and then to ms. A 600 s limit first fires at 540000 ms, a minute
	 * early, and then every 60000 ms; a 45 s limit fires at 45000 ms with nothing subtracted.
	 */
	private void restartLogoffTimer(){

		if(logoffTimer != null){
			logoffTimer.cancel();
			logoffTimer = null;
		}
		logoffTimer = new Timer();
		final long maxIdleTime = 1000L * ConnectivityUtils.toSeconds(SettingsKeys.Setting.AUTO_LOGOFF_DURATION.unit,
				Application.getPreferences().getIntPref(R.string.prefAutoLogOffDuration, 28));
		long warningIdleTime = maxIdleTime;
		if(maxIdleTime > 60000L)
			warningIdleTime = maxIdleTime - 60000L; // subtract a minute for warning

		logoffTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The timer task runs on the timer's own thread, so the logoff check is posted to
				// the UI thread. That condition reduces to no sync running.
				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						// log off an inactive user unless a sync is running
						if ((!syncRunning || currentScreen != 4) && !syncRunning) {
							logOff();
						}
					}
				});
			}

		}, warningIdleTime, 60000L);
	}

	/**
	 * The delay is the auto sync preference (default 20), converted to seconds by its unit and
	 * multiplied by 1000. Removing the callback first keeps only one run pending; after logOff or
	 * onDestroy the handler is null and nothing is scheduled.
	 */
	private void scheduleAutoSync()
	{
		long delayInMilliSecond = ConnectivityUtils.toSeconds(SettingsKeys.Setting.AUTO_DB_SYNC_INTERVAL.unit,
				Application.getPreferences().getIntPref(R.string.prefAutoDataSyncInterval, 20)) * 1000L;
		if((autoSyncHandler!=null) && (autoSyncTask!=null))
		{
			autoSyncHandler.removeCallbacks(autoSyncTask);
			autoSyncHandler.postDelayed(autoSyncTask, delayInMilliSecond);
		}
	}

	/**
	 * Stops the timer, drops pending auto sync and handler messages, and nulls messageHandler, so
	 * a search thread finishing later skips its send.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (logoffTimer != null) {
			logoffTimer.cancel();
		}
		logoffTimer = null;

		if(autoSyncHandler!=null)
		{
			autoSyncHandler.removeCallbacksAndMessages(null);
		}
		autoSyncHandler = null;

		messageHandler.removeCallbacksAndMessages(null);
		messageHandler = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Screen 6 asks before discarding modified data, screen 17 returns to the login activity, help
	 * (12) clears the whole stack, the bulk screens 14 and 15 go through handleBack, and all other
	 * screens use the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (currentScreen == 6) {
			MIMUtilities.showClearDataDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MODIFIED_DATA_ALERT", ""), MIMFragmentsActivity.this);
		} else if (currentScreen == 17) {
			currentScreen = 1;
			Intent intent = new Intent(Application.getAppContext(),
					LoginFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (currentScreen != 14 && currentScreen != 15) {
			if (currentScreen == 12) {
				getFragmentManager().popBackStack(null, 1);
			} else {
				super.onBackPressed();
			}
		} else {
			handleBack();
		}
	}

	/**
	 * Synchronized so that the sync icon and the back key cannot interleave two runs. Outside the
	 * bulk screens it clears the stack, then either validates and syncs (code 123) when online
	 * with unsynced data, or rebuilds the dashboard when on screen 2; on the bulk screens it
	 * defers to bulkBackListener.
	 */
	final synchronized void handleBack() {
		boolean nonSyncData = Application.getPreferences().getBoolPref(R.string.prefnonsyncdata);
		if (currentScreen != 14 && currentScreen != 15)
		{
			getFragmentManager().popBackStack(null, 1);
			if (ConnectivityUtils.isNetworkConnected() && nonSyncData) {
				messageHandler.sendEmptyMessage(123);
			} else {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				if (currentScreen == 2) {
					Fragment dashboard = getFragmentManager().findFragmentByTag(
							"DashboardFragment");
					ft.detach(dashboard);
					ft.attach(dashboard);
					ft.commitAllowingStateLoss();
				}
			}
		}
		else
		{
			bulkBackListener.onBackRequested();
		}
	}

	/**
	 * Online, the asset opens in the update screen; offline, in the details screen. onAssetsLoaded
	 * below makes the same choice.
	 */
	@Override
	public final void onAssetDataLoaded(JSONArray assetDetails) {
		if(ConnectivityUtils.isNetworkConnected()){
			showUpdateAsset(assetDetails);
		}else
			showAssetDetails(assetDetails);
	}

	/**
	 * Shows search results together with the unavailable asset messages under the multi-select
	 * tag, clearing the back stack before the commit.
	 */
	@Override
	public final void onSearchResult(JSONObject assetArray, String[] errorMsg) {
		int container;
		Fragment newFragment = null;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		container = findScreenFragment(currentScreen).getId();

		Bundle bundle = new Bundle();
		bundle.putString("assetDetails", assetArray.toString());
		bundle.putStringArray("unAvailableAssets", errorMsg);
		newFragment = new AssetSearchFragment();
		newFragment.setArguments(bundle);
		transaction.replace(container, newFragment, "MultiselectScreenFragment");
		transaction.addToBackStack(null);
		getFragmentManager().popBackStack(null, 1);

		transaction.commit();
	}

	@Override
	public final void onInspectSelected(HashMap<Integer, String> selectedAsset) {
		showBulkPerform(selectedAsset, null, null, null, null);
	}

	@Override
	public final void onAssetDataReady(JSONObject options) {
		showMultiselect(options);
	}

	@Override
	public final void onAddAssetClick() {
		if (ConnectivityUtils.isNetworkConnected()) {
			showScreen(143);
		} else {
			MIMUtilities.showAlertDialog(getString(R.string.no_network_header), getString(R.string.no_network_msg), this);
		}
	}

	@Override
	public final void onItemsSelected(HashMap<Integer, String> selectedAssets) {
		Localytics.tagEvent("Button Action",MIMUtilities.createSingleEntryMap("Name", "Select Asset"));
		showBulkPerform(selectedAssets, null, null, null, null);
	}

	@Override
	public final void onAssetsSelected(JSONObject assetArray) {
		showMultiselect(assetArray);
	}

	@Override
	public final void onAssetsLoaded(JSONArray assetData) {
		if(ConnectivityUtils.isNetworkConnected()){
			showUpdateAsset(assetData);
		}else
			showAssetDetails(assetData);
	}

	@Override
	public final void onMessage(HashMap<Integer, String> args) {
		showBulkPerform(args, null, null, null, null);
	}

	@Override
	public final void onPreviewRequested(HashMap<Integer, String> selectedAssets) {
		showBulkPerform(selectedAssets, null, null, null, null);
	}

	/**
	 * Opens the review screen under the tag that findScreenFragment uses for screen 16, popping
	 * one entry first so the review replaces the previous entry.
	 */
	@Override
	public final void onBulkUpdate(HashMap<Integer, String> selectedAssets) {
		Localytics.tagEvent("Button Action", MIMUtilities.createSingleEntryMap("Name", "Preview & Update"));
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(findScreenFragment(currentScreen).getId(), new InspectionReviewFragment(selectedAssets), "BulkInspectionPreviewFragment");
		getFragmentManager().popBackStack();
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Opens the perform screen, passing the selected inventory, earlier step results, product
	 * guid, inventory id and product list as arguments; a null product list is stored as null. One
	 * entry is popped first, so the previous screen's entry is replaced rather than stacked.
	 */
	public final void showBulkPerform(HashMap<Integer, String> selectedInventory,
			HashMap<String, ArrayList<InspectionStep>> result,String selectedmProductItemGuid,String mInventoryId,JSONArray mProductList) {
		int container;
		Fragment newFragment = null;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		container = findScreenFragment(currentScreen).getId();

		Bundle bundle = new Bundle();
		bundle.putSerializable("bulkSelectedInventory", selectedInventory);
		bundle.putSerializable("bulkResult", result);
		bundle.putString("mSelectedProductItemGuid", selectedmProductItemGuid);
		bundle.putString("mInventoryId", mInventoryId);
		if (mProductList != null)
			bundle.putString("mProductList", mProductList.toString());
		else
			bundle.putString("mProductList", null);

		newFragment = new PerformInspectionFragment();
		newFragment.setArguments(bundle);
		transaction.replace(container, newFragment,
				"BulkInspectionPerformFragment");
		getFragmentManager().popBackStack();
		transaction.addToBackStack(null);

		transaction.commit();
	}

	/**
	 * Opens the bulk review screen with the product list as a string, so productList must not be
	 * null; it pops one entry like showBulkPerform.
	 */
	public final void showBulkReview(JSONArray productList,
			HashMap<String, ArrayList<InspectionStep>> result,HashMap<Integer, String> selectedInventory,HashMap<String,ArrayList<String>> selectedInventoryGuid) {
		int container;
		Fragment newFragment = null;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		container = findScreenFragment(currentScreen).getId();

		Bundle bundle = new Bundle();
		bundle.putString("mproduct", productList.toString());
		bundle.putSerializable("bulkResult", result);
		bundle.putSerializable("bulkSelectedInventory", selectedInventory);
		bundle.putSerializable("bulkSelectedInventoryGuid", selectedInventoryGuid);
		newFragment = new BulkInspectionReviewFragment();
		newFragment.setArguments(bundle);
		transaction.replace(container, newFragment, "BulkInspectionReviewFragment");
		getFragmentManager().popBackStack();
		transaction.addToBackStack(null);

		transaction.commit();
	}

	@Override
	public final void onInspectRequested(HashMap<Integer, String> selectedAssets) {
		showBulkPerform(selectedAssets, null, null, null, null);
	}

	/**
	 * Multiplies the value by the display density; for example, 180 at density 2.0 gives 360.0.
	 */
	private Float toDp(int pixel)
	{
		return getResources().getDisplayMetrics().density * pixel;
	}

	/**
	 * Turns Bluetooth on only when the device has an adapter and it is currently off.
	 */
	public static void enableBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
	}

	/**
	 * When BarcodeParser accepts the raw value, the response object goes out as code 102.
	 * Otherwise the raw value itself becomes uniqueId, so an unrecognised code is still searched.
	 * The scanner fragment is popped in both cases.
	 */
	@Override
	public final void onBarcodeDetected(Barcode barcode) {
		JSONObject response = new JSONObject();
		try {
			response.put("text", barcode.rawValue);
		} catch (JSONException e) {
		}
		BarcodeParser parser = new BarcodeParser();
		if (parser.parse(response)) {
			Message message = new Message();
			message.obj = response;
			message.what = 102;
			messageHandler.sendMessage(message);
		} else {
			JSONObject response1 = new JSONObject();
			try {
				response1.put("uniqueId", barcode.rawValue);
			} catch (JSONException e) {
			}

			Message message = new Message();
			message.obj = response1;
			message.what = 102;
			messageHandler.sendMessage(message);
		}
		getFragmentManager().popBackStack();
	}

	/**
	 * Request code 2 ties the answer to onRequestPermissionsResult. When the system says a
	 * rationale should be shown, the settings dialog appears instead of a new request.
	 */
	final void requestCameraPermission() {
		final String[] permissions = new String[]{Manifest.permission.CAMERA};
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(this, permissions, 2);
		}
		else {
			showPermissionDialog();
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityCompat.requestPermissions(MIMFragmentsActivity.this, permissions, 2);
				}
			};
		}
	}

	/**
	 * Denied or empty results show the settings dialog. A grant opens the barcode fragment, except
	 * on screen 14, where the camera capture starts instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length == 0 ||
				grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			new StringBuilder("Permission not granted: results len = ").append(grantResults.length).
					append(" Result code = ").append(grantResults.length > 0 ? (Object) Integer.valueOf(grantResults[0]) : "(empty)");
			showPermissionDialog();
		}
		else {
			getIntent().getBooleanExtra("AutoFocus", false);
			getIntent().getBooleanExtra("UseFlash", false);

			if (currentScreen != 14){
				showScreen(21);
			} else {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), imageCaptureRequestCode);
			}
		}
	}

	/**
	 * YES opens this app's details page in system settings so the user can enable the camera; NO
	 * just closes the dialog.
	 */
	private void showPermissionDialog() {
		DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package",
								MIMFragmentsActivity.this.getPackageName(), null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};

		new AlertDialog.Builder(this)
				.setTitle("Camera Permission Required!")
				.setMessage("Go to App Info Setting, Click on Permissions and enable Camera option.\n\nDo you want to give permission now?")
				.setPositiveButton("YES", actionListener)
				.setNegativeButton("NO", null)
				.show();
	}

	/**
	 * Opens the assign screen with AssetID and ProductName under the tag that findScreenFragment
	 * uses for screen 142, keeping the existing back stack.
	 */
	@Override
	public final void onAssignRequested(String selectedAsset, String productName) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		int container = findScreenFragment(currentScreen).getId();

		Fragment newFragment = new AssignInspectionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("AssetID", selectedAsset);
		bundle.putString("ProductName", productName);
		newFragment.setArguments(bundle);

		transaction.replace(container, newFragment, "AssignInspection");
		transaction.addToBackStack(null);

		transaction.commit();
	}

	/**
	 * Static entry points that let other classes in the package reach this activity's private
	 * members. By code, navigateTo opens help for the screen and resetSearch logs off.
	 */
	static void navigateTo(MIMFragmentsActivity activity, int screen) {
		activity.showHelp(screen);
	}

	static void showScreen(MIMFragmentsActivity activity, int screen) {
		activity.showScreen(screen);
	}

	/**
	 * Posts the dialog to the activity's UI thread, so callers may be on any thread.
	 */
	static void showAboutDialog(MIMFragmentsActivity activity, String title, String message) {
		activity.runOnUiThread(new MIMFragmentsActivity$23(activity, title, message));
	}

	static void resetSearch(MIMFragmentsActivity activity) {
		activity.logOff();
	}

	/**
	 * Detaches and re-attaches the dashboard to rebuild its views; the dashboard fragment must
	 * exist.
	 */
	static void refreshDashboard(MIMFragmentsActivity activity) {
		Fragment dashboard = activity.getFragmentManager().findFragmentByTag("DashboardFragment");
		activity.getFragmentManager().beginTransaction().detach(dashboard).attach(dashboard).commitAllowingStateLoss();
	}

	/**
	 * Re-runs the application's initialisation with this activity.
	 */
	static void resetAfterClear(MIMFragmentsActivity activity) {
		Application.initialize(activity);
	}

	/**
	 * Callback for the bulk inspection screens, used by handleBack on screens 14 and 15.
	 */
	public interface BulkBackListener {
		void onBackRequested();
	}

	/**
	 * Runs sendRequest off the UI thread. The first parameter is the bearer token and the second
	 * the full URL.
	 */
	final class WebRequestTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			return sendRequest(params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((String) result);
		}

		// params: access token, url
		private String sendRequest(Object... params) {
			// Collects the analytics fields for the web service event, keyed by URL, status and
			// error.
			HashMap<String, String> trackerMap = new HashMap<String, String>();
			String strUrl = MIMUtilities.getMimUrl();
			// Strips the base URL and one separator character to get the tracked path. For
			// example, a 10-character base followed by '/logout' leaves 'logout'; a URL no longer
			// than the base throws here.
			String postUrl = params[1].toString().substring(strUrl.length() + 1);
			String result;
			HttpClient httpclient = new DefaultHttpClient();
			try {
				trackerMap.put("URL ", postUrl);
				HttpPost httpPost = new HttpPost((String) params[1]);
				// A null token sends the POST without an Authorization header.
				if (params[0] != null)
					httpPost.addHeader("Authorization", "Bearer " + params[0]);
				HttpResponse response = httpclient.execute(httpPost);
				if (response != null) {
					// Only status 200 returns the body, read line by line with a newline after
					// each line, so 'ok' comes back as 'ok\n'. Other statuses return the raw body
					// and tag a failure, a null response returns null, and protocol or I/O errors
					// return 'Exception: ' followed by the message.
					if (response.getStatusLine().getStatusCode() == 200) {
						BufferedReader rd = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						StringBuilder responseString = new StringBuilder();
						String line;
						while ((line = rd.readLine()) != null) {
							responseString.append(line);
							responseString.append("\n");
						}
						rd.close();
						trackerMap.put("Status", "Successfull");
						trackerMap.put("Error", "No Error");
						Localytics.tagEvent("WebServices",trackerMap);

						return responseString.toString();
					}
					result = EntityUtils.toString(
							response.getEntity(), "UTF-8");
					trackerMap.put("Status", "Failure");
					trackerMap.put("Error", result);
					Localytics.tagEvent("WebServices",trackerMap);
				} else {
					result = null;
				}
			} catch (ClientProtocolException e) {
				result = "Exception: " + e.getMessage();
			} catch (IOException e) {
				result = "Exception: " + e.getMessage();
			} finally {
				// Shuts the connection manager down on every path, including after an early
				// return.
				httpclient.getConnectionManager().shutdown();
			}

			return result;
		}
	}

	/**
	 * Prepares the database for sync, resets the failure flag and marks the first login as '0',
	 * then points the sync setup at the MIM URL. A filter reset repeats the preparation. A
	 * successful synchronize returns 'pass' and sets first login to '1'; a failure sets syncFailed
	 * and returns 'fail'.
	 */
	final class ValidateUserTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] args) {
			String validateResult = "fail";
			Application.getDatabaseAdapter().prepareSync();
			Application.getStateManager().syncFailed = false;
			Application.getPreferences().setStringPref(R.string.prefFirstLogin,"0");
			Setup.setServiceUrl(MIMUtilities.getMimUrl());
			if(Application.getDatabaseAdapter().isFilterResetRequired())
			{
				Application.getDatabaseAdapter().prepareSync();
			}
			if (Application.getDatabaseAdapter().synchronize()) {
				Application.getPreferences().setStringPref(R.string.prefFirstLogin,"1");
				validateResult = "pass";
			} else {
				Application.getStateManager().syncFailed = true;
			}
			return validateResult;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((String) result);
		}
	}
}
