/*
 * Static helpers used across the inspection app. The dialog helpers post modal dialogs to the UI
 * thread; several of their buttons clear local data, log out or open a URL. Other helpers format
 * timestamps, check whether a database sync is overdue, and load language strings from JSON into
 * preferences. The rest build web service URLs from the selected domain and run small lookups in
 * the local database. The language loaders write the preference keys that the dialogs later read
 * through getLabel, so button texts depend on one of those loaders having run.
 */
package com.dravotro.inspectionmanager.utilities.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.uidisplay.LoginFragmentActivity;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.inspection.AppComponents;
import app.inspection.AppConstants;
import app.inspection.ConnectivityUtils;
import app.inspection.DashboardGridAdapter;
import app.inspection.FileStorage;
import app.inspection.InspectionDatabaseHelper;
import app.inspection.SettingsKeys;
import app.inspection.TimeZoneConverter;

public class MIMUtilities {

    /**
     * Returns the drawable id for the logo. Every product type uses the default icon except HPS,
     * which gets the alternate one.
     */
    public static int getLogoIcon()
    {
        int resource = R.drawable.ic_honeywell_powerofconnected_logo_icon;
        switch (AppConstants.productType) {
            case HPS:
                resource = R.drawable.ic_honeywell_powerofconnected_logo_icon1;
                break;

            default:
                break;

        }
        return resource;
    }

	public static int dpToPx(int dp)
	{
		// Uses the system display density, not a particular activity's. The cast truncates, so
		// density 1.5 and 3 dp give 4.5, returned as 4.
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int)(dp * density);
	}
	
	/**
	 * show Alert Dialog with given title and message
	 * @param title
	 * @param message
	 * @param activity 
	 */
	public static void showAlertDialog(final String title, final String message, final Activity activity){
		// Posting through runOnUiThread lets callers on background threads show the dialog. The
		// same pattern is used by every dialog helper below.
		activity.runOnUiThread(new Runnable() {
            public void run() {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.create();
			// A null title leaves the dialog without a title bar text instead of passing null to
			// the builder.
			if(title != null){
				builder.setTitle(title);
			}
			builder.setMessage(message);
			// Back presses and outside touches do not dismiss the dialog, so the single button is
			// the only way out.
			builder.setCancelable(false);
			// The button text comes from the stored language strings under key OK, with an empty
			// default when no language has been loaded.
			builder.setNegativeButton(Application.getPreferences().getLabel("OK", ""), new DialogInterface.OnClickListener()
					{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
					});
			builder.show();



			}});
	}    
	
	public static void showAlertDialogAndRefresh(final String title, final String message, final Activity activity, final DashboardGridAdapter adapter){
		activity.runOnUiThread(new Runnable() {
            public void run() {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.create();
			builder.setTitle(title).setMessage(message);
			builder.setCancelable(false);
			builder.setNegativeButton(Application.getPreferences().getLabel("OK", ""), new DialogInterface.OnClickListener()
					{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Clears the static selection on DashboardGridAdapter, with -1 meaning no item
					// is selected. The notify call then makes the grid redraw without the
					// highlight.
					DashboardGridAdapter.setSelectedPosition(-1);
					adapter.notifyDataSetChanged();
				}             
					});
			builder.show();
			}});
	} 

	/**
	 * show Message Dialog with given title and message
	 * @param title
	 * @param message
	 * @param activity 
	 */
	public static void showMessageDialog(final String title, final String message , final Activity activity){
		activity.runOnUiThread(new Runnable() {
            public void run() {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.create();

			builder.setTitle(title).setMessage(message);
			builder.setCancelable(false);
			builder.setNegativeButton(Application.getPreferences().getLabel("OK", ""), new DialogInterface.OnClickListener()
					{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
					});
			builder.show();			

			}});
	}    


	public static void showPlainDialog(final String title, final String message, final Activity activity ){
		activity.runOnUiThread(new Runnable() {
            public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.create();
				builder.setTitle(title).setMessage(message);
				builder.setCancelable(false);
				// Uses fixed button text instead of a stored label, so this dialog still has a
				// readable button before any language strings exist.
				builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});
				builder.show();	 
			}
		});
	}
	
	/**
	 * Format the date to newyork timezone.
	 * @param date
	 * @return new York date
	 */
	private static String formatToNewYorkTime(String date) {
		// The pattern has second precision and no zone field. The parse below therefore reads the
		// text in the device's default zone.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String newYorkDate = null;
		try {
			Date newDate =  formater.parse(date);
			// Switching the zone only after parsing keeps the parsed instant and rewrites it as
			// New York wall-clock time. For example, if the device zone is three hours behind New
			// York, 10:00:00 comes back as 13:00:00.
			formater.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			newYorkDate = formater.format(newDate);
		} catch (ParseException e) {
			// On unparsable input the error is printed and null is returned.
			e.printStackTrace();
		}
		return newYorkDate;
	}
	
	/**
	 * Get newyork timestamp
	 * @return
	 */
	public static String getNewYorkTimestamp() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats now in the device zone; formatToNewYorkTime then parses it back in that same
		// zone and reformats it for New York.
		String currentTimestamp = sdf.format(cal.getTime()) ;
		return formatToNewYorkTime(currentTimestamp);
	}
	
	/**
	 * Get currentdate timestamp.
	 * @return
	 */
	public static String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}
	
	public static String getCurrentTimestamp() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(cal.getTime());
	}
	
	/**
	 * A null activity makes this a no-op instead of failing inside runOnUiThread.
	 */
	public static void showPopBackStackDialog(final String title, final String message, final Activity activity){if(activity!=null){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.create();
				builder.setTitle(title).setMessage(message);
				builder.setCancelable(false);
				builder.setNegativeButton(Application.getPreferences().getLabel("OK", ""), new  DialogInterface.OnClickListener()
						{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// OK also pops the activity's fragment back stack, returning the user to
						// the previous fragment.
						activity.getFragmentManager().popBackStack();
					}
						});
				builder.show();		
			}});
	}}


	public static void showSyncOrLogoutDialog(final String title, final String message, final Activity activity){
		activity.runOnUiThread(new Runnable() {
            public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.create();
				builder.setTitle(title).setMessage(message);
				builder.setCancelable(false);
				
				// The negative slot carries the YES label. Choosing it clears the database
				// adapter's data and sends message 18 to MIMFragmentsActivity's handler. That cast
				// means the activity passed in must be a MIMFragmentsActivity.
				builder.setNegativeButton(Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_YES", ""), new  DialogInterface.OnClickListener()
						{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Application.getDatabaseAdapter().clearData();
						((MIMFragmentsActivity)activity).messageHandler.sendEmptyMessage(18);
					}
						});
				
				// The positive slot carries the NO label and logs out, taking the same path as
				// showLogoutDialog.
				builder.setPositiveButton(Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_NO", ""), new  DialogInterface.OnClickListener()
						{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent i=new Intent(Application.getAppContext(), LoginFragmentActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every activity of the task, so
						// back cannot return from the login screen into the app.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(i);
						activity.finish();
					
					}
						});
				
				builder.show();		
			}});
	}


	public static void showLogoutDialog(final String title, final String message, final Activity activity){
		activity.runOnUiThread(new Runnable() {
            public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.create();
				builder.setTitle(title).setMessage(message);
				builder.setCancelable(false);
				builder.setNegativeButton("OK", new  DialogInterface.OnClickListener()
						{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{	

						Intent i=new Intent(Application.getAppContext(), LoginFragmentActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(i);
						activity.finish();

					}
						});

				builder.show();		
			}});

	}



	public static void showClearDataAndOpenUrlDialog(final String title, final String message, final Activity activity,final String url){
		activity.runOnUiThread(new Runnable() {
            public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.create();
				builder.setTitle(title).setMessage(message);
				builder.setCancelable(false);
				builder.setNegativeButton("Cancel", new  DialogInterface.OnClickListener()
						{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{	
						// Cancel only closes the calling activity and leaves data and preferences
						// untouched.
						activity.finish();
					}
						});

				builder.setPositiveButton("OK", new  DialogInterface.OnClickListener()
						{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{	
						
						activity.finish();
						Uri uri = EspProvider.getClearUri();
						// Deleting through the provider's clear URI with no selection removes the
						// locally synced data.
						activity.getContentResolver().delete(uri, null, null);
						// Preferences are cleared before the sync status is written, so the status
						// value of 1 survives the wipe.
						Application.getPreferences().clear();
				         FileStorage.cleanupStepFiles();
						Application.getPreferences().setIntPref(R.string.prefSyncStatus, 1);
						Intent i=new Intent(Intent.ACTION_VIEW);
						// The intent is started from the application context, which is not an
						// activity, so NEW_TASK is needed. It opens the URL in whatever app
						// handles ACTION_VIEW for it.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setData(Uri.parse(url));
						Application.getAppContext().startActivity(i);
					}
						});
				builder.show();		
			}});

	}

	public static void showClearDataDialog(final String title, final String message, final Activity activity){
		activity.runOnUiThread(new Runnable() {
            public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.create();
				builder.setTitle(title).setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton(Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_YES", ""), new  DialogInterface.OnClickListener()
						{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Unlike the URL dialog, YES keeps the activity open. It removes step
						// files, provider data and preferences, then marks sync status 1.
						FileStorage.cleanupStepFiles();

						Uri uri = EspProvider.getClearUri();
						activity.getContentResolver().delete(uri, null, null);
						Application.getPreferences().clear();
						Application.getPreferences().setIntPref(R.string.prefSyncStatus, 1);
					}

						});
				builder.setNegativeButton(Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_NO", ""), new  DialogInterface.OnClickListener()
						{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						//do nothing
					}             
						});
				builder.show();			
			}});
	}


	public static boolean isSyncOverdue() {
		/* Should be in milliseconds */
		long maxTimelapse = ConnectivityUtils.toSeconds(SettingsKeys.Setting.MANDATORY_DB_SYNC_INTERVAL.unit,
				Application.getPreferences().getIntPref(R.string.prefManadatorySyncDuration, 20)) * 1000;
		long now = System.currentTimeMillis();
		// When no successful sync time is stored, the default is now. The difference is then 0, so
		// a first check is never overdue.
		long lastDbaseSyncTime = Application.getPreferences().getLongPref(R.string.last_success_sync_time, now);

		// Overdue only when strictly more time than allowed has passed. For example, with a 3600 s
		// limit, a sync 3,600,001 ms ago is overdue and one exactly 3,600,000 ms ago is not.
		boolean overdue = now - lastDbaseSyncTime > maxTimelapse ? true : false;

		// This is true when no sync time was stored. Saving now as the baseline makes the interval
		// count from the first check.
		if (!overdue && now == lastDbaseSyncTime)
			Application.getPreferences().setLongPref(R.string.last_success_sync_time, now);

		return overdue;
	};



	/**
	 * file reader
	 * @param fileName
	 * @return
	 */
	private static String readAssetFile(String fileName) {
		String langText = null;
		InputStream is;
		try {
			is = Application.getAppContext().getAssets().open(fileName);
			// Sizes the buffer from available() and reads once, decoding the bytes as UTF-8.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			langText = new String(buffer, "UTF-8");
		} catch (IOException e) {
			// On a read failure the error is printed and null is returned.
			e.printStackTrace();
		}
		return langText;
	}



	/**
	 * Read the language strings from the given response
	 * @param jsonRespObject 
	 * @return
	 */
	public static String loadLanguageFromJson(JSONObject jsonRespObject) {
		String langText = null;
		JSONObject obj;
		
		// Every language loader substitutes this brand setting for each #Branding# placeholder.
		// With the empty default, the placeholder is simply removed.
		String brandName = AppComponents.getInstance().settings.getString(R.string.company_branding, "");
		
		try {
			// Throws JSONException when the response has no language object. The exception is
			// caught below, so nothing is stored.
			obj = jsonRespObject.getJSONObject("language");

			if(obj.length() > 0){
				Iterator<String> iterator = obj.keys();
				while(iterator.hasNext()){
					String langKey = iterator.next();
					String langText1 = obj.getString(langKey);
					langText = langText1.replace("#Branding#", brandName);
					// Each translated string is stored in preferences under its own JSON key,
					// overwriting any earlier value, so later getLabel calls return it.
					Application.getPreferences().putString(langKey, langText); 
				}
				// First_Time is set to 0 only when at least one string was stored.
				// loadLanguageForLocale sets it to 1 instead.
				Application.getPreferences().putString("First_Time", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always returns null; callers get the result through the preference writes.
		return null;        
	} 

	/**
	 * Read the content of language file
	 * @param langId 
	 * @return
	 */
	public static String loadLanguageForLocale(String langId) {
		String langText = null;
		JSONObject obj;

		String brandName = AppComponents.getInstance().settings.getString(R.string.company_branding, "");
		
		try {
			JSONObject	langObj = null;
			// Matches fr, de or es ignoring case, and falls back to the default asset file for any
			// other id.
			if(langId.equalsIgnoreCase("fr")){
				langObj = new JSONObject(readAssetFile(("language file_fr.json")));
			}else if(langId.equalsIgnoreCase("de")){
				langObj = new JSONObject(readAssetFile(("language file_de.json")));
			}else if(langId.equalsIgnoreCase("es")){
				langObj = new JSONObject(readAssetFile(("language file_es.json")));
			}else {
				langObj = new JSONObject(readAssetFile(("language file.json")));
			}
			// Read before the language object; if languagetext is missing, the exception skips
			// every later write.
			Application.getPreferences().putString("languagetext", langObj.getString("languagetext"));


			obj = langObj.getJSONObject("language");

			Iterator<String> iterator = obj.keys();
			while(iterator.hasNext()){
				String langKey = iterator.next();
				String langText1  = obj.getString(langKey);
				langText = langText1.replace("#Branding#", brandName);
				Application.getPreferences().putString(langKey, langText); 
			}
			Application.getPreferences().putString("First_Time", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Read the content of the login language file
	 * @param lang
	 * @return
	 */
	public static String loadLoginLanguage(String lang) {
		String langText = null;
		JSONObject langObj,obj = null;

		String brandName = AppComponents.getInstance().settings.getString(R.string.company_branding, "");
		try {
			// Picks the file by case-sensitive substring of the language name, so any name
			// containing French selects the French login strings.
			if(lang.contains("French")){
				langObj = new JSONObject(readAssetFile(("language file_login_fr.json")));
			} else if(lang.contains("German")){
				langObj = new JSONObject(readAssetFile(("language file_login_de.json")));
			}else if(lang.contains("Spanish")){
				langObj = new JSONObject(readAssetFile(("language file_login_es.json")));
			}else {
				langObj = new JSONObject(readAssetFile(("language file_login.json")));
			}


			// The chosen login language is saved before the strings are parsed, so it is stored
			// even if the language object is missing.
			Application.getPreferences().putString("LANGUAGE_LOGIN", lang);
			obj = langObj.getJSONObject("language");

			Iterator<String> iterator = obj.keys();
			while(iterator.hasNext()){
				String langKey = iterator.next();
				String langText1 = obj.getString(langKey);
				langText = langText1.replace("#Branding#", brandName);

				Application.getPreferences().putString(langKey, langText); 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;        
	} 

	public static HashMap<String , String> createSingleEntryMap( String key, String value){
		// Returns a new mutable map that callers can extend.
		HashMap<String,String> aMap = new HashMap<String,String>();
		aMap.put(key, value);
		return aMap;
	}

	public static String getBaseUrl(){
		int selectedDomainId = Application.getPreferences().getIntPref(R.string.prefSelectedDomain, 0);
		String domainUrl = null;
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(Application.getAppContext().getString(R.string.domain_prefix));
		// Domain id 0, also the default, means no regional add-on. Any other id inserts the Europe
		// add-on between prefix and suffix.
		if(selectedDomainId != 0){
			// These parts come from the activity context while the prefix comes from the
			// application context, so both must be set before the call.
			urlBuffer.append(Application.getActivityContext().getString(R.string.domain_europe_addon));
		}
		urlBuffer.append(Application.getActivityContext().getString(R.string.domain_suffix));
		domainUrl = urlBuffer.toString();
		return domainUrl;
	}

	public static String getServiceUrl(){
		return getBaseUrl()+Application.getActivityContext().getString(R.string.webservice_api)+
				Application.getAppContext().getString(R.string.webservice_service3s);
	}
	
	public static String getSubscriptionUrl(){
		return getBaseUrl()+Application.getActivityContext().getString(R.string.webservice_api)+
				Application.getAppContext().getString(R.string.account_subscription_mgt);
	}

	//mim	
	public static String getMimUrl(){
		return getBaseUrl()+Application.getActivityContext().getString(R.string.mim_suffix);
	}

	public static String getCommonServiceUrl(){
		return getBaseUrl()+Application.getActivityContext().getString(R.string.webservice_api)+Application.getAppContext().getString(R.string.webservice_commonservice);
	}

	public static String getAssetMgtUrl(){
		return getBaseUrl()+Application.getActivityContext().getString(R.string.webservice_api)+Application.getAppContext().getString(R.string.webservice_assetmgtservice);
	}

	public static String getHomepageUrl(){
		// The preferred language code becomes a path segment; when unset, the empty default leaves
		// an empty segment.
		return getBaseUrl()+Application.getActivityContext().getString(R.string.webservice_api)+"Generic/CustomerAdministrator/"+Application.getPreferences().getString(R.string.prefPreferredLanguage, "")+"/android_galaxy_tab/homepage1.htm";
	}

	public static String getLocationServiceUrl(){
		return getBaseUrl()+Application.getActivityContext().getString(R.string.webservice_api)+Application.getAppContext().getString(R.string.webservice_locationservice);
	}

	public static String getFilesUrl(){
		// Appends files straight onto the common service URL, so that resource string supplies any
		// separator.
		return getCommonServiceUrl()+"files";
	}

	public static int compareWithCompanyDate(String companyDate){
		int result = -1;
		try {
			SimpleDateFormat simpleDateFormat = 
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
			String serverTimezone = Application.getPreferences().getString(R.string.prefServerTimeZone, "");
			// The conversion below uses the company time zone preference; the server zone read
			// just before is overwritten.
			serverTimezone = Application.getPreferences().getString(R.string.prefCompanyTimeZone, "");
			String myDate = TimeZoneConverter.convertDateToZone(currentDate,serverTimezone);
			// Parsing with a date-only pattern reads the leading year-month-day and ignores any
			// time text after it, so only calendar days are compared.
			SimpleDateFormat readFormat = new SimpleDateFormat( "yyyy-MM-dd");
			Date date = readFormat.parse( myDate );
			Date currentCompanyDate = readFormat.parse(companyDate);
			// Returns -1 when the company's current day is later than companyDate, 1 when earlier
			// and 0 on the same day. A parse failure also gives -1.
			if(date.after(currentCompanyDate))   {
				result = -1;
			}   else if(date.before(currentCompanyDate)) {
				result = 1;
			}   else     {
				result = 0;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getCompanyId(Activity activity ){
		String companyId = null;
		InspectionDatabaseHelper dbObj =InspectionDatabaseHelper.getInstance(activity);
		String sql = "select Parent_CompanyId from SS_WM_Persons where PersonId=?";
		Cursor cursor = null;
		try{
			// Looks up the parent company of the signed-in person, using the person GUID held by
			// the sync manager. Returns null when no row matches.
			cursor = dbObj.query(sql,new String[]{Application.getSyncManager().personGuid});
			if(cursor.moveToFirst()){
				companyId = cursor.getString(0);
			}
		}finally{
			// The finally block closes the cursor even if reading it throws.
			if(cursor != null) cursor.close();
		}
		return companyId;
	}

	public static int getAssetStatusId(int columnKey, Activity activity ) {
		String sql = "";
		Cursor cursor = null;
		// Keys 0 to 3 each select one combination of the ServiceTime, CheckedIn and
		// ResetServiceTime flags among rows not marked deleted.
		switch (columnKey) {
		case 0:
			sql = "select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 1 and ResetServiceTime = 1 and Deleted = 0 ";
			break;
		case 1:
			sql = "select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 1 and CheckedIn = 0 and ResetServiceTime = 0 and Deleted = 0 ";
			break;
		case 2:
			sql = "select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 0 and ResetServiceTime = 1 and Deleted = 0 and ProjectId =?";
			break;
		case 3:
			sql = "select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 1 and ResetServiceTime = 0 and Deleted = 0 and ProjectId =?";
			break;
		default:
			System.out.println("defualt");
			break;
		}
		InspectionDatabaseHelper dbObj =InspectionDatabaseHelper.getInstance(activity);
		try{
			cursor = dbObj.query(sql,null);
			if(cursor.moveToFirst()){
				// Returns the first matching status id; with no match the method returns -1.
				return cursor.getInt(0);
			}
		}finally{
			if(cursor != null) cursor.close();
		}
		return -1;

	}

	public static int getStringResourceId(String name) {
		// Resolves a string resource by name at run time from this app's package. getIdentifier
		// returns 0 when no such resource exists.
		return Application.getAppContext().getResources().getIdentifier(name, "string", 
				Application.getAppContext().getPackageName());
	}
}
