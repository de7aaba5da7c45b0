/*
 * Reads and writes the app's local inspection database and hands results back as org.json objects
 * and arrays. Reads go straight to the InspectionDatabaseHelper with bound or escaped arguments.
 * Inserts, updates and the full wipe go through EspProvider content URIs on the context's
 * ContentResolver. The sync methods share the personId, companyId and cachedValue fields and the
 * prefSyncStatus, prefSyncUserID and prefSyncSiteID preferences, so isFilterResetRequired,
 * prepareSync and synchronize belong on one instance in that order. Most asset and inspection
 * queries pick their SQL by the level getAssignmentLevel derives from group flags, and stored
 * dates are moved between the server and company time zones before they are compared by day.
 */
package com.dravotro.inspectionmanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import app.inspection.AppConstants;
import app.inspection.ConnectivityUtils;
import app.inspection.InspectionDatabaseHelper;
import app.inspection.TimeZoneConverter;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvin.android.syncframework.Setup;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Base64;
import app.inspection.AppTypes;
import app.inspection.FileStorage;
import app.inspection.SessionPrefs;
import com.dravotro.inspectionmanager.statemanager.StateManager;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds state between calls: the open flag, plus the sync ids and filter that prepareSync sets and
 * synchronize reads. The sync calls must therefore go through the same DatabaseAdapter object for
 * the stored ids to be the ones that were actually synced.
 */
public class DatabaseAdapter {

	/**
	 * Used for its ContentResolver, through which every write and the clearing of data reach
	 * EspProvider.
	 */
	public Context context;
	/**
	 * Helper taken from InspectionDatabaseHelper.getInstance; every read in this class calls its
	 * query method with an SQL text and an argument array.
	 */
	private InspectionDatabaseHelper database;

	/**
	 * Selection text passed to the provider's sync update. prepareSync builds it from the sync
	 * option, and synchronize rebuilds it on each call before use.
	 */
	private String cachedValue = null;
   
	/**
	 * Person id chosen by prepareSync, written to prefSyncUserID by updateSyncIds(true) after a
	 * successful sync; isFilterResetRequired resets it to null.
	 */
	private String personId = null;
	/**
	 * Site id chosen by prepareSync when the sync option is 2, written to prefSyncSiteID together
	 * with personId after a successful sync.
	 */
	private String companyId = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public DatabaseAdapter(Context context) {
		this.context = context;
		this.database = InspectionDatabaseHelper.getInstance(context);
		
	}

	/**
	 * Tracks only the outcome of the last open() or close() call; isOpen reports this flag and
	 * does not ask the database.
	 */
	private boolean opened = false;

	/**
	 * Opens the local database for writing; false when it cannot be opened.
	 */
	public final boolean open() {
		// getWritableDatabase can throw an SQLException subclass when the file cannot be opened or
		// created; the catch turns that into a false result instead of an exception.
		try {
			opened = database.getWritableDatabase().isOpen();
		} catch (SQLException e) {
			opened = false;
		}
		return opened;
	}

	public final boolean isOpen() {
		return opened;
	}

	public final void close() {
		database.close();
		opened = false;
	}

	/**
	 * Deletes all local data through the provider's clear URI.
	 */
	public final void clearData() {
		// Passes no selection, so the provider gets the clear URI alone and decides what it
		// removes; prepareSync makes the same call before building a new sync filter.
		context.getContentResolver().delete(EspProvider.getClearUri(), null, null);
	}

	/**
	 * Returns the last day of the current week ("thisweek") or of the current month
	 * 
	 * @return date formatted as yyyy-MM-dd HH:mm:ss
	 */
	private static String getPeriodEndDate(String period) {
		// The Calendar starts at the current date and time, and the time of day is kept in the
		// result, so only the date part moves.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endDate;
		// Any period other than "thisweek", in any letter case, is handled as the month; a null
		// period throws a NullPointerException here.
		if (period.compareToIgnoreCase("thisweek") == 0) {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 7 minus it lands on
			// the Saturday of the same week: on a Wednesday (4) it adds 3 days, on a Saturday it
			// adds 0.
			calendar.add(Calendar.DATE, 7 - calendar.get(Calendar.DAY_OF_WEEK));
			endDate = format.format(calendar.getTime());
		} else {
			// getActualMaximum gives the length of the current month, so the difference reaches
			// its last day: on day 12 of a 30-day month it adds 18 days and ends on day 30.
			calendar.add(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH));
			endDate = format.format(calendar.getTime());
		}
		return endDate;
	}

	/**
	 * Returns the day after the end of the current week ("thisweek") or of the current month
	 * 
	 * @return date formatted as yyyy-MM-dd HH:mm:ss
	 */
	private static String getDayAfterPeriodEnd(String period) {
		// Same calculation as getPeriodEndDate plus one day, so callers get the first day of the
		// next week or month at the current time of day.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nextDate;
		if (period.compareToIgnoreCase("thisweek") == 0) {
			// One day past the Saturday found by 7 minus DAY_OF_WEEK: on a Wednesday it adds 4
			// days and lands on Sunday, on a Saturday it adds 1.
			calendar.add(Calendar.DATE, 7 - calendar.get(Calendar.DAY_OF_WEEK) + 1);
			nextDate = format.format(calendar.getTime());
		} else {
			// One day past the month end: on day 12 of a 30-day month it adds 19 days and lands on
			// day 1 of the next month, with Calendar rolling the month and year over.
			calendar.add(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1);
			nextDate = format.format(calendar.getTime());
		}
		return nextDate;
	}

	/**
	 * @return current date and time formatted as yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTime() {
		// Uses the device's default time zone and locale; callers such as saveInspection pass the
		// text through TimeZoneConverter to get server-zone values.
		Calendar calendar = Calendar.getInstance();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}


	/* START SYNC PROCESS METHODS */

	/**
	 * Checks whether the selected person or site differs from the one last synced.
	 * Marks the sync status as synced when it does not.
	 * 
	 * @return true if a different person or site is selected
	 */
	public final boolean isFilterResetRequired() {

		// Returns false without touching prefSyncStatus when the sync option is neither 1 nor 2,
		// or when the id it would compare is null.
		boolean changed = false;
		// fromLogin decides which sync-manager person id is compared: personGuid for a login sync,
		// selectedPersonId otherwise; prepareSync makes the same choice.
		boolean isPersonIdFromLogin = Application.getSyncManager().fromLogin;
		int prefSyncOption = Application.getPreferences().getIntPref(R.string.prefSyncOption, 0);
		// Clears the field that updateSyncIds stores, so prepareSync has to run after this check
		// and before synchronize for a person id to be written back.
		personId = null;

		if (prefSyncOption == 1) {

			String tmpPersonId;
			if (isPersonIdFromLogin) {
				tmpPersonId = Application.getSyncManager().personGuid;
			} else {
				tmpPersonId = Application.getSyncManager().selectedPersonId;
			}
			if (tmpPersonId != null) {
				// A missing stored id counts as a change, so a reset is reported whenever no id
				// has been stored yet. The comparison is exact and case-sensitive. When the ids
				// are equal, status 2 is written, and synchronize then neither stores nor clears
				// the ids.
				if (Application.getPreferences().getString(R.string.prefSyncUserID, null) != null
						&& tmpPersonId.compareTo(Application.getPreferences().getString(R.string.prefSyncUserID, null)) == 0) {
					Application.getPreferences().setIntPref(R.string.prefSyncStatus, 2);
				} else {
					changed = true;
				}
			}

		} else if (prefSyncOption == 2) {

			// Site mode works like person mode, but reads siteId from the sync manager and
			// compares it with prefSyncSiteID.
			String tmpSiteId = Application.getSyncManager().siteId;
			if (tmpSiteId != null) {
				if (Application.getPreferences().getString(R.string.prefSyncSiteID, null) != null
						&& tmpSiteId.compareTo(Application.getPreferences().getString(R.string.prefSyncSiteID, null)) == 0) {
					Application.getPreferences().setIntPref(R.string.prefSyncStatus, 2);
				} else {
					changed = true;
				}
			}

		}

		return changed;
	}

	/**
	 * Clears the local data and builds the sync filter from preferences
	 * 
	 * @return 0
	 */
	public final int prepareSync() {

		// Builds the filter for a full sync: wipes local data, sets status 1, picks the person or
		// site id by the sync option and keeps the chosen id in personId or companyId for
		// updateSyncIds.
		String tmpPersonId = null;
		String tmpSiteId = null;
        boolean isPersonIdFromLogin=Application.getSyncManager().fromLogin;
        int prefSyncOption=Application.getPreferences().getIntPref(R.string.prefSyncOption,0);
        // -1 is the default when prefInspectionDue has never been stored.
        int prefDueLimit=Application.getPreferences().getIntPref(R.string.prefInspectionDue,-1);

		// The wipe and the switch to status 1 happen only when the provider returns a clear URI;
		// status 1 is what later makes synchronize write or clear the stored sync ids.
		Uri delUri = EspProvider.getClearUri();

		if (delUri != null) {
			context.getContentResolver().delete(delUri, null, null);
			Application.getPreferences().setIntPref(R.string.prefSyncStatus,1);

		}

		// Person mode: the same fromLogin choice as in isFilterResetRequired picks the id, the
		// stored site id is cleared, and the site id for this sync becomes a fixed constant.
		if (prefSyncOption == 1) {

			if (isPersonIdFromLogin == true) {

				tmpPersonId = Application.getSyncManager().personGuid;

			} else {
				tmpPersonId = Application.getSyncManager().selectedPersonId;
			}
            // A missing person id sets status 0, which makes synchronize skip the provider call
            // and return false.
            if (tmpPersonId == null)
                Application.getPreferences().setIntPref(R.string.prefSyncStatus,0);
			Application.getPreferences().setStringPref(R.string.prefSyncSiteID,null);
			tmpSiteId = "00000000-0000-0000-0000-000000000000";

		} else if (prefSyncOption == 2) {

			// Site mode mirrors person mode: a missing siteId sets status 0, the stored person id
			// is cleared, and the person id becomes the fixed constant.
			tmpSiteId = Application.getSyncManager().siteId;
            if (tmpSiteId == null)
                Application.getPreferences().setIntPref(R.string.prefSyncStatus,0);
			Application.getPreferences().setStringPref(R.string.prefSyncUserID,null);
			tmpPersonId = "00000000-0000-0000-0000-000000000000";

		}

		String strPrefInspectionDue;

		// Both branches yield the same text for -1, since Integer.toString(-1) is "-1"; any other
		// stored value is passed as its decimal text.
		if (-1 == prefDueLimit)
			strPrefInspectionDue = "-1";

		else
			strPrefInspectionDue = Integer.toString(prefDueLimit);

		// Build the filter used during sync
		if (prefSyncOption == 2) {
			companyId = tmpSiteId;
			cachedValue = String.format("?Workerid=%s&Company=%s&InspectionDate=%s",
					"00000000-0000-0000-0000-000000000000", tmpSiteId, strPrefInspectionDue);
		} else {
			// Only the id of the active mode is assigned. The other field keeps whatever an
			// earlier call left in it, and updateSyncIds stores both.
			personId = tmpPersonId;
			cachedValue = String.format("?accessToken=%s&PersonId=%s&ProjectId=%s&InspectionDate=%s",
					AppConstants.userName, Application.getSyncManager().personGuid,
						Application.getPreferences().getString(R.string.prefProjectGuid,"")
					,strPrefInspectionDue);
		}

		return 0;
	} // prepareSync

	/**
	 * 
	 * Executes replication routine using uri and cachedValue
	 * 
	 * @return true if successful
	 */
	public final boolean synchronize() {

		// Returns true only when the network is up, the sync status is not 0, and the provider's
		// update call returns exactly 1.
		int result = -1;

		boolean status = false;
        // The service URL is set on Setup before every run, so a URL changed through MIMUtilities
        // takes effect on the next call.
        Setup.setServiceUrl(MIMUtilities.getMimUrl());

        // The filter is rebuilt here on every call, in the person form with InspectionDate fixed
        // to "1", so the text prepareSync left in cachedValue is not the one sent.
        cachedValue = String.format("?accessToken=%s&PersonId=%s&ProjectId=%s&InspectionDate=%s",
                AppConstants.userName, Application.getSyncManager().personGuid,
                Application.getPreferences().getString(R.string.prefProjectGuid,""),"1");

		// Check for network availability.
		if (ConnectivityUtils.isNetworkConnected()) {

			// CachedValue from SharedPreferences
			if (cachedValue == null) {
				String strPrefInspectionDue;

				if (Application.getPreferences().getString(R.string.prefSyncUserID,null) != null)
					Application.getPreferences().getString(R.string.prefSyncUserID,null);

				if (Application.getPreferences().getString(R.string.prefSyncSiteID,null) != null)
					Application.getPreferences().getString(R.string.prefSyncSiteID,null);

				int iPrefInspectionDue=Application.getPreferences().getIntPref(R.string.prefInspectionDue,-1);

				if (-1 == iPrefInspectionDue)
					strPrefInspectionDue ="-1";

				else
					strPrefInspectionDue = Integer.toString(iPrefInspectionDue);

				cachedValue =String.format("?accessToken=%s&PersonId=%s&ProjectId=%s&InspectionDate=%s",
						AppConstants.userName, Application.getSyncManager().personGuid,
                        Application.getPreferences().getString(R.string.prefProjectGuid,""),

						strPrefInspectionDue);

			} // cachedValue == null

			// Execute replication passing in uri and cachedValue
			if (Application.getPreferences().getIntPref(R.string.prefSyncStatus,0) == 0) {

				// Status 0, set by prepareSync for a missing id, gives result 0 and takes the
				// failure branch below; since the status is not 1 there, the stored ids are left
				// alone.
				result = 0;

			} else {

				//uri format - EspProvider.getSyncUri("Any Name","scope type");
				final Uri syncuri = EspProvider.getSyncUri("AssetInspectionManagerScopeSyncService", "AssetInspectionManagerScope");

				try {

					result = context.getContentResolver().update(syncuri, null,cachedValue, null);

				} catch (Exception e) {
					// Any exception from the provider, not only an SQL error, becomes -1 and is
					// handled as a failed sync.
					result = -1;
				}

			}

			// The success steps run in this order because updateSyncIds must see status 1 before
			// the status is overwritten with 2; when status 2 was already set, the stored ids stay
			// as they were.
			if (result == 1) { // successful synched


				status = true;
	            Application.getPreferences().setBoolPref(R.string.prefnonsyncdata,false);
				if (Application.getPreferences().getIntPref(R.string.prefSyncStatus,0) == 1) {
				// Store the sync ids used for this sync
					updateSyncIds(true);
	            }
				Application.getPreferences().setIntPref(R.string.prefSyncStatus,2);
				// The success time is System.currentTimeMillis, in milliseconds since the epoch.
				Application.getPreferences().setLongPref(R.string.last_success_sync_time,System.currentTimeMillis());
			} else { // unsuccessful synch

				// The stored ids are cleared, so the next isFilterResetRequired call reports a change
				// and a full resync is prepared.
				if (Application.getPreferences().getIntPref(R.string.prefSyncStatus,0) == 1)
					updateSyncIds(false); // Reset sync ids to blank values

				status = false;
			} // else

		} // if ConnectivityUtils.isNetworkConnected()

		return status;

	} // synchronize

	/**
	 * restoreValues true copies the personId and companyId fields into preferences, and false
	 * clears both; the return value is always 0 and synchronize ignores it.
	 */
	private int updateSyncIds(boolean restoreValues) {

		if (restoreValues) {
			Application.getPreferences().setStringPref(R.string.prefSyncUserID, personId);
			Application.getPreferences().setStringPref(R.string.prefSyncSiteID, companyId);
		} else {
			Application.getPreferences().setStringPref(R.string.prefSyncUserID,
					null);
			Application.getPreferences().setStringPref(R.string.prefSyncSiteID,
					null);
		}
		return 0;
	}
	
	/**
	 * Splits a comma separated list of values into its items, removing
	 * surrounding quotes from quoted items.
	 */
	private static String[] parseValueList(String list) {
		// split(",") ignores quotes, so a quoted item holding a comma is cut into two items; an
		// empty input gives one empty item.
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			// An item shorter than 2 characters cannot carry both quotes and is kept as trimmed.
			if (item.length() >= 2) {
				char quote = item.charAt(0);
				// Only an item that starts and ends with the same quote character is unwrapped,
				// and doubled quotes inside it collapse: 'a''b' becomes a'b, while 'ab" stays
				// unchanged.
				if ((quote == '\'' || quote == '"') && item.charAt(item.length() - 1) == quote) {
					String q = String.valueOf(quote);
					item = item.substring(1, item.length() - 1).replace(q + q, q);
				}
			}
			items[i] = item;
		}
		return items;
	}

	/**
	 * Looks up assets by the RFID value list in args[0] and returns them as "AssetData" rows of
	 * positional fields; with no match, or on an SQL error, the returned object has no "AssetData"
	 * key.
	 */
	private JSONObject buildAssetData(final JSONArray args) throws JSONException {
    	
        JSONObject JSON = new JSONObject();
        JSONArray assetNewSubArray;
        // optString returns an empty string when args has no element 0, which becomes one empty
        // value below.
        String rfid=args.optString(0);
        Cursor c = null;
        
        try {
		// One "?" per parsed value keeps the values bound rather than spliced into the SQL: the
		// input 'x','y' gives the values x and y and the placeholder text "?,?".
		String[] rfidValues = parseValueList(rfid);
		StringBuilder placeholders = new StringBuilder();
		for (int p = 0; p < rfidValues.length; p++) {
			if (p > 0)
				placeholders.append(",");
			placeholders.append("?");
		}
		

    	// The inner query yields one row per asset, step and person pairing; the outer GROUP BY
    	// assetId folds them into one row per asset, with column 13 counting step ids and column
    	// 14 summing Completed flags. lower(ii.RFID) is compared with the values as given, so a
    	// value with upper-case letters never matches.
    	String sqlString = String.format("SELECT distinct InventoryID, ProductName, Type,  AssetStatus,  AssetLocation, SerialNumber, IFNULL(nextServiceDate, 'NA'), ShortDesc, AssetID, RFID, IFNULL(FirstName, 'Unassigned'), IFNULL(LastName, ' '), sum(Assigned) as Assignedsteps, COUNT(InspectionStepId) as Totalsteps, SUM(TotalCompletedSteps), InspectionId  FROM (SELECT distinct ii.InventoryID as InventoryID, i.Name as ProductName, ii.AssetType as Type, piis.Status as AssetStatus, L.Name as AssetLocation, SerialNumber, im.NextServiceDate, i.ShortDescription as ShortDesc,ii.AssetId as AssetID,RFID,UP.FirstName as FirstName, UP.LastName as LastName,  CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1  ELSE 0 END as Assigned, isv.InspectionStepId, im.InspectionId as InspectionId, isv.Completed as TotalCompletedSteps   FROM SS_AM_Assets ii   LEFT OUTER JOIN SS_AM_Inspections im on im.AssetId = ii.AssetId and im.deleted = 0 and im.ServiceStatus = 'Pending' LEFT OUTER JOIN ss_am_inspectionsteps isv on im.InspectionId = isv.InspectionId and ii.deleted = 0  LEFT OUTER JOIN SS_AM_Products i on ii.ProductId = i.ProductId and  i.ProjectId = ii.ProjectId  join SS_WM_Persons crp on ii.CompanyId = crp.Parent_CompanyId LEFT OUTER JOIN SS_WM_Persons PR ON ii.AssignedTo_PersonId = PR.PersonId LEFT OUTER JOIN  SS_UM_UserProfiles UP ON UP.UserProfileId = PR.UserProfileId  LEFT OUTER JOIN SS_WM_Locations l on l.LocationId = ii.LocationId  LEFT OUTER JOIN SS_AM_AssetStatuses piis on ii.AssetStatusId = piis.AssetStatusId WHERE i.Deleted = 0 AND ii.Deleted = 0 and (lower(ii.RFID) in( %s ))) group by assetId order by AssetID",placeholders.toString());
    	System.out.println(sqlString);
		c = database.query(sqlString, rfidValues );
		
		if (c.moveToFirst()) {
           int assignedSteps = 0;
            int TotalInspections= 0;
            String ServerTimeZone="", CompanyTimeZone="";
                     
            // Zone names come from preferences; an empty name is passed to TimeZoneConverter
            // unchanged.
            ServerTimeZone = Application.getPreferences().getString(R.string.prefServerTimeZone,"");
            CompanyTimeZone = Application.getPreferences().getString(R.string.prefCompanyTimeZone,"");

            JSONArray arrAssetData =new JSONArray() ;

            for (int i = 0; i < c.getCount(); i++) {

                assetNewSubArray = new JSONArray();
                assetNewSubArray.put(0, c.getString(0));
                assetNewSubArray.put(1, c.getString(1));
                assetNewSubArray.put(2, c.getString(2));
                assetNewSubArray.put(3, c.getString(3));
                assetNewSubArray.put(4, c.getString(4));
                assetNewSubArray.put(5, c.getString(5));

                // IFNULL turns a missing date into 'NA', which is 2 characters long, so the length
                // test lets only real date text reach the conversion from the server to the
                // company zone.
                if (c.getString(6) != null && c.getString(6).length() > 3) {

                    String sPublishedDate = TimeZoneConverter.convertDateBetweenZones(
                            c.getString(6), ServerTimeZone, CompanyTimeZone);
                    assetNewSubArray.put(6, sPublishedDate);

                } else
                    assetNewSubArray.put(6, c.getString(6));

                assetNewSubArray.put(7, c.getString(7));
                assetNewSubArray.put(8, c.getString(8));
                assetNewSubArray.put(9, c.getString(9));

                // Column 10 already defaults to 'Unassigned' in the SQL through IFNULL.
                if (!c.isNull(10)) {
                    assetNewSubArray.put(10, c.getString(10));
                    assetNewSubArray.put(11, c.getString(11));
                } else {
                    assetNewSubArray.put(10, "Unassigned");
                    assetNewSubArray.put(11, "");
                }

                // Position 12 is "1" when the step count in column 13 equals the completed sum in
                // column 14 and that sum is not zero: 4 steps with 4 completed gives "1", 4 with 3
                // gives "0", and 0 steps gives "0". Position 13 carries the completed sum.
                assignedSteps = c.getInt(13);
                TotalInspections = c.getInt(14);

                if (TotalInspections != 0 && assignedSteps == TotalInspections)
                    assetNewSubArray.put(12, "1");
                else
                    assetNewSubArray.put(12, "0");
                assetNewSubArray.put(13, TotalInspections);

                arrAssetData.put(i, assetNewSubArray);
                // The cursor moves once per index up to getCount, so JSON array indexes match
                // cursor positions.
                c.moveToNext();

            }

            JSON.put("AssetData", arrAssetData);

		

		}
	} // try
	catch (SQLException exception) {

		// SQL errors are printed and swallowed; the object returned holds whatever was built
		// before the error.
		exception.printStackTrace();

	} finally {
		if (c != null)
			c.close();
	} // finally

		return JSON;

	}
	
	 /**
	  * Lists every non-deleted status of the project that the asset in args[0] belongs to, as
	  * "assetStatus" objects with assetStatusId and assetStatus; an unknown asset gives an empty
	  * object.
	  */
	 public final JSONObject getAssetStatuses(final JSONArray args)
	            throws JSONException {
	        JSONObject GlobalJson = new JSONObject();
	        int i = 0;
	        Cursor mCursor = null;

	        if (args.optString(0) != null) {
	            try {

	                // Reads the asset's project and current status; only the first matching row is
	                // used.
	                mCursor = database.query("Select ProjectId,AssetStatusId from SS_AM_Assets where AssetId =? And Deleted =0", new String[]{args.optString(0)});

	                if (mCursor.moveToFirst()) {

	                    String projectId = mCursor.getString(0);
	                    String assetstatusId = mCursor.getString(1);

	                    if (projectId != null || assetstatusId !=null) {

	                        // When the asset has no project, the project is taken from its current
	                        // status row; if that lookup finds nothing, projectId stays null.
	                        if (projectId == null) {
	                            try {
	                               Cursor cur = database.query("select ProjectId from SS_AM_AssetStatuses where AssetStatusId=? AND Deleted = 0",new String[]{assetstatusId});
	                                if (cur.moveToFirst())
	                                    projectId=cur.getString(0);
	                                cur.close();
	                            } catch (SQLException e) {
	                                e.getMessage();
	                            }
	                        }

	                        // Returns all statuses that share the project, not only the asset's
	                        // current one.
	                        Cursor c = database.query("select AssetStatusId,Status from SS_AM_AssetStatuses where ProjectId= ? AND Deleted = 0", new String[]{projectId});

	                        try {
	                            if (c.moveToFirst()) {

	                                JSONArray arrAssets = new JSONArray();
	                                for (i = 0; i < c.getCount(); i++) {

	                                    JSONObject arrAssetData = new JSONObject();

	                                    arrAssetData.put(
	                                            "assetStatusId",
	                                            c.getString(0));
	                                    arrAssetData.put(
	                                            "assetStatus",
	                                            c.getString(1));
	                                    arrAssets.put(arrAssetData);

	                                    c.moveToNext();
	                                } // for

	                                GlobalJson.put("assetStatus",
	                                        arrAssets);

	                            }

	                        }
	                        catch (SQLException exception) {
	                            exception.getMessage();
	                        }
	                        finally {
	                            c.close();
	                        }
	                    }
	                }



	            } // try
	            catch (SQLException exception) {

	                exception.printStackTrace();

	            } finally {
	                if (mCursor != null)
	                    mCursor.close();
	            } // finally
	        }

	        return GlobalJson;
	    }





	/**
	 * Searches assets by the criteria in the first object of jsonArray and returns matches under
	 * "AssetData". A non-empty value under the first key read goes to buildAssetData; otherwise
	 * the other keys become optional SQL filters.
	 */
	public final JSONObject searchAssets(JSONArray jsonArray) throws JSONException {

		JSONObject jsoniInputObject = jsonArray.optJSONObject(0);
		JSONObject jsonObjectResponse = new JSONObject();

		Cursor cursor = null;

		// A non-empty value here goes through buildAssetData's value-list parsing, so quotes
		// around it are removed and commas split it into several RFID values.
		String sSearchSperianId = jsoniInputObject.optString("SperianID");

		if (sSearchSperianId != null && !sSearchSperianId.isEmpty()) {
			JSONArray jsonArray1 = new JSONArray();
			jsonArray1.put(sSearchSperianId);
			jsonObjectResponse = buildAssetData(jsonArray1);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			JSONArray jsonArrayResponse;

			String ServerTimeZoneString = Application.getPreferences().getString(R.string.prefServerTimeZone,"");
			String CompanyTimeZoneString = Application.getPreferences().getString(R.string.prefCompanyTimeZone,"");

			// Each criterion is either null or a literal from DatabaseUtils.sqlEscapeString, which
			// wraps it in single quotes and doubles inner quotes. String.format writes null as the
			// text null, so "%s is null" becomes "null is null", which is true and switches that
			// filter off. A name "pump" becomes '%pump%' and gives ('%pump%' is null or i.Name
			// LIKE '%pump%').
			String sSearchAssetInventoryId = (jsoniInputObject.optString("AssetInventoryID").isEmpty() ? null : DatabaseUtils.sqlEscapeString(jsoniInputObject.optString("AssetInventoryID")));
			String sSearchAssetId = (jsoniInputObject.optString("AssetID").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetID") + "%"));
			String sSearchAssetName = (jsoniInputObject.optString("AssetName").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetName") + "%"));
			String sSearchAssetStatus = (jsoniInputObject.optString("AssetStatus").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetStatus") + "%"));
			String sSearchAssetType = (jsoniInputObject.optString("AssetType").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetType") + "%"));
			String sSearchAssetLocation = (jsoniInputObject.optString("AssetLocation").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetLocation") + "%"));
			String sSearchSerialNumber = (jsoniInputObject.optString("SerialNumber").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("SerialNumber") + "%"));
			String sSearchScheduleDate = (jsoniInputObject.optString("Scheduledate").isEmpty() ? null : (jsoniInputObject.optString("Scheduledate")));
			// The schedule-date literal fills four slots: the null test and three date() calls
			// that accept the stored day, the day before, and the day after. Stored dates are in
			// the server zone, and the Java loop below keeps only rows whose converted date is the
			// exact day searched; the unescaped copy above is what Java parses.
			String sSearchSchedulDate = (jsoniInputObject.optString("Scheduledate").isEmpty() ? null : DatabaseUtils.sqlEscapeString(sSearchScheduleDate));

			// The argument order decides which input reaches which column. The "AssetInventoryID"
			// literal is compared with ii.AssetID by equality, and the "AssetID" pattern is
			// matched against ii.InventoryID. SerialNumber, product name, status, type and
			// location follow in that order. The single "?" limits results to assets of the parent
			// company of the bound person.
			String sql =String.format("SELECT distinct InventoryID as AssetID,  AssetName,  Type,  AssetStatus,   AssetLocation, SerialNumber, IFNULL(nextServiceDate,'N/A'), ShortDesc, AssetID,RFID, FirstName,  LastName, sum(Assigned),COUNT(InspectionStepId) as Totalsteps, SUM(TotalCompletedSteps) "+
					"FROM (SELECT distinct ii.InventoryID as InventoryID, i.Name as AssetName, ii.AssetType as Type, piis.Status as AssetStatus,  L.Name as AssetLocation, SerialNumber, im.NextServiceDate, i.ShortDescription as ShortDesc,ii.AssetId as AssetID,"+
					"RFID,UP.FirstName as FirstName, UP.LastName as LastName, CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1  ELSE 0 END as Assigned, isv.InspectionStepId, isv.Completed as TotalCompletedSteps "+
					"FROM SS_AM_Assets  ii "+
					"LEFT OUTER JOIN SS_AM_Inspections im on ii.AssetId == im.AssetId AND ii.deleted = 0 AND im.deleted = 0 AND im.ServiceStatus = 'Pending' " +
					"LEFT OUTER JOIN SS_AM_Inspectionsteps isv on im.InspectionId = isv.InspectionId " +
					"LEFT OUTER JOIN SS_AM_Products i on ii.ProductId = i.ProductId and  i.ProjectId = ii.ProjectId " +
					"INNER JOIN SS_WM_Persons crp on ii.CompanyId = crp.Parent_CompanyId " +
					"LEFT OUTER JOIN SS_WM_Persons PR ON ii.AssignedTo_PersonId = PR.PersonId " +
					"LEFT OUTER JOIN  SS_UM_UserProfiles UP ON UP.UserProfileId = PR.UserProfileId " +
					"LEFT OUTER JOIN SS_WM_Locations l on l.LocationId = ii.LocationId " +
					"LEFT OUTER JOIN SS_AM_AssetStatuses piis on ii.AssetStatusId = piis.AssetStatusId " +
					"WHERE i.Deleted = 0  AND ii.Deleted = 0 AND  piis.Deleted = 0 AND (%s is null OR ii.AssetID = %s ) AND (%s is null or ii.InventoryID LIKE %s ) " +
					"AND ( %s is null or SerialNumber LIKE %s ) " +
					"AND ( %s is null or " +
					"i.Name LIKE %s ) " +

					"AND ( %s is null or " +
					"piis.Status LIKE %s ) " +

					"AND ( %s is null or " +
					"ii.AssetType LIKE %s ) " +

					"AND ( %s is null or " +
					"L.Name LIKE %s ) " +

					"AND ( %s is null or " +
					"(date(ii.Nextservicedate) =  date(%s,'START OF DAY','+1 DAY','0 DAY' ) " +
					"OR date(ii.Nextservicedate) =  date(%s,'START OF DAY','-1 DAY','0 DAY' ) " +
					"OR date(ii.Nextservicedate) =  date(%s,'START OF DAY','0 DAY','0 DAY' )) ) " +

					"AND crp.PersonId=?) group by assetId order by AssetID", sSearchAssetInventoryId ,sSearchAssetInventoryId,sSearchAssetId, sSearchAssetId
					,sSearchSerialNumber, sSearchSerialNumber
					,sSearchAssetName, sSearchAssetName, sSearchAssetStatus,sSearchAssetStatus,sSearchAssetType, sSearchAssetType
					,sSearchAssetLocation, sSearchAssetLocation
					,sSearchSchedulDate, sSearchSchedulDate
					,sSearchSchedulDate, sSearchSchedulDate);

			try {
				try {
					// The sync manager's personGuid is the only bound argument; a failing query
					// returns the still-empty response.
					String[] strQueryParams = {Application.getSyncManager().personGuid};
					cursor = database.query(sql, strQueryParams);
				} catch (SQLException ex) {
					ex.printStackTrace();
					return jsonObjectResponse;
				}

				// with a schedule date, keep only the rows whose next service date falls on that day
				if (sSearchSchedulDate != null) {
					if (cursor.moveToFirst()) {

						jsonArrayResponse = new JSONArray();
								// k counts kept rows, so the output array has no gaps when rows
								// are skipped.
								int k = 0;
								for (int i = 0; i < cursor.getCount(); i++) {
									// A 'N/A' value in column 6 has 3 characters, fails the length
									// test and is dropped in this branch, since it has no date to
									// compare.
									if (cursor.getString(6) != null && cursor.getString(6).length() > 3) {
										String sSysProcessDate = TimeZoneConverter.convertDateBetweenZones(cursor.getString(6), ServerTimeZoneString, CompanyTimeZoneString);
										// Both dates are parsed with "yyyy-MM-dd", which reads
										// only the leading date and ignores any time part, so the
										// comparison is by calendar day in the company zone.
										Date dSysDate = sdf.parse(sSysProcessDate);
										Date dSearchDate = sdf.parse(sSearchScheduleDate);
										if (dSearchDate.compareTo(dSysDate) == 0) {
											JSONArray jsonArray1 = new JSONArray();
											jsonArray1.put(0, cursor.getString(0));
											jsonArray1.put(1, cursor.getString(1));
											jsonArray1.put(2, cursor.getString(2));
											jsonArray1.put(3, cursor.getString(3));
											jsonArray1.put(4, cursor.getString(4));
											jsonArray1.put(5, cursor.getString(5));
											if (cursor.getString(6) != null && cursor.getString(6).length() > 3) {
												jsonArray1.put(6, TimeZoneConverter.convertDateBetweenZones(cursor.getString(6), ServerTimeZoneString, CompanyTimeZoneString));
											} else {
												jsonArray1.put(6, cursor.getString(6));
											}
											jsonArray1.put(7, cursor.getString(7));
											jsonArray1.put(8, cursor.getString(8));
											jsonArray1.put(9, cursor.getString(9));
											if (!cursor.isNull(10)) {
												jsonArray1.put(10, cursor.getString(10));//first name
												jsonArray1.put(11, cursor.getString(11));//last name
											} else {
												jsonArray1.put(10, "Unassigned");
												jsonArray1.put(11, "");
											}
											// In this branch position 12 holds column 12 as text,
											// position 13 holds column 13, and position 14 holds
											// column 14, all from the grouped SQL row.
											int AssignedSteps = cursor.getInt(13);
											int TotalSteps = cursor.getInt(14);
											jsonArray1.put(12, cursor.getString(12));
											jsonArray1.put(13, AssignedSteps);
											jsonArray1.put(14, TotalSteps);//total steps count and total completed steps count

											System.out.println("Assigned  first name : " + jsonArray1.get(10));
											System.out.println("Assigned  last name : " + jsonArray1.get(11));
											System.out.println("Steps Assigned  count: " + jsonArray1.get(12));
											System.out.println("Total Steps: " + jsonArray1.get(13));

											jsonArrayResponse.put(k, jsonArray1);
											k++;
										}
									}
									cursor.moveToNext();
								}
								// The key is written only after the loop ends; a ParseException
								// from a malformed date aborts the loop and leaves the response
								// without "AssetData".
								jsonObjectResponse.put("AssetData", jsonArrayResponse);

							}

				} else {
					if (cursor.moveToFirst()) {

						jsonArrayResponse = new JSONArray();
						for (int i = 0; i < cursor.getCount(); i++) {
							JSONArray jsonArray1 = new JSONArray();
							jsonArray1.put(0, cursor.getString(0));
							jsonArray1.put(1, cursor.getString(1));
							jsonArray1.put(2, cursor.getString(2));
							jsonArray1.put(3, cursor.getString(3));
							jsonArray1.put(4, cursor.getString(4));
							jsonArray1.put(5, cursor.getString(5));
							if (cursor.getString(6) != null && cursor.getString(6).length() > 3) {
								jsonArray1.put(6, TimeZoneConverter.convertDateBetweenZones(cursor.getString(6), ServerTimeZoneString, CompanyTimeZoneString));
							} else {
								jsonArray1.put(6, cursor.getString(6));
							}
							jsonArray1.put(7, cursor.getString(7));
							jsonArray1.put(8, cursor.getString(8));
							jsonArray1.put(9, cursor.getString(9));
							if (!cursor.isNull(10)) {
								jsonArray1.put(10, cursor.getString(10));//first name
								jsonArray1.put(11, cursor.getString(11));//last name
							} else {
								jsonArray1.put(10, "Unassigned");
								jsonArray1.put(11, "");
							}
							// Here position 12 is written as an int, whereas the date-filtered
							// branch writes the same column as text.
							jsonArray1.put(12, cursor.getInt(12));
							int AssignedSteps = cursor.getInt(13);
							int TotalSteps = cursor.getInt(14);
							jsonArray1.put(13, AssignedSteps);
							jsonArray1.put(14, TotalSteps);//total steps count and total completed steps count

							System.out.println("Assigned  first name : " + jsonArray1.get(10));
							System.out.println("Assigned  last name : " + jsonArray1.get(11));
							System.out.println("Steps Assigned  count: " + jsonArray1.get(12));
							System.out.println("Total Steps: " + jsonArray1.get(13));

							jsonArrayResponse.put(i, jsonArray1);
							cursor.moveToNext();
						}
						jsonObjectResponse.put("AssetData", jsonArrayResponse);
					}
				}
			} catch (SQLException ex) {
				// SQL and date-parse errors are swallowed; the finally block still closes the
				// cursor.
				ex.getMessage();
			} catch (ParseException e) {
				e.getMessage();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return jsonObjectResponse;
	}

	/**
	 * Runs the asset search SQL with worker criteria in its filter slots and returns rows under
	 * "workerList", each carrying login details from SessionPrefs when present.
	 */
	public final JSONObject searchWorkers(JSONArray jsonArray) throws JSONException {

		JSONArray workerListArr = new JSONArray();
		JSONObject jsonInputObj = jsonArray.optJSONObject(0);
		Cursor cursor = null;
		JSONObject jsonObjectResponse = new JSONObject();

		// Uses the same escaping and null-switching scheme as searchAssets.
		String strSearchWorkerId = (jsonInputObj.optString("workerId").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsonInputObj.optString("workerId") + "%"));
		String strSearchWorkerName = (jsonInputObj.optString("workerName").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsonInputObj.optString("workerName") + "%"));

		try {
			// Slots are filled in order. The workerId pattern goes to the ii.AssetID equality
			// pair, and the workerName pattern goes to both the InventoryID and SerialNumber LIKE
			// pairs. The twelve nulls switch off the name, status, type, location and date
			// filters.
			String sql =String.format("SELECT distinct InventoryID as AssetID,  AssetName,  Type,  AssetStatus,   AssetLocation, SerialNumber, IFNULL(nextServiceDate,'N/A'), ShortDesc, AssetID,RFID, FirstName,  LastName, sum(Assigned),COUNT(InspectionStepId) as Totalsteps, SUM(TotalCompletedSteps) "+
					"FROM (SELECT distinct ii.InventoryID as InventoryID, i.Name as AssetName, ii.AssetType as Type, piis.Status as AssetStatus,  L.Name as AssetLocation, SerialNumber, im.NextServiceDate, i.ShortDescription as ShortDesc,ii.AssetId as AssetID,"+
					"RFID,UP.FirstName as FirstName, UP.LastName as LastName, CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1  ELSE 0 END as Assigned, isv.InspectionStepId, isv.Completed as TotalCompletedSteps "+
					"FROM SS_AM_Assets  ii "+
					"LEFT OUTER JOIN SS_AM_Inspections im on ii.AssetId == im.AssetId AND ii.deleted = 0 AND im.deleted = 0 AND im.ServiceStatus = 'Pending' " +
					"LEFT OUTER JOIN SS_AM_Inspectionsteps isv on im.InspectionId = isv.InspectionId " +
					"LEFT OUTER JOIN SS_AM_Products i on ii.ProductId = i.ProductId and  i.ProjectId = ii.ProjectId " +
					"INNER JOIN SS_WM_Persons crp on ii.CompanyId = crp.Parent_CompanyId " +
					"LEFT OUTER JOIN SS_WM_Persons PR ON ii.AssignedTo_PersonId = PR.PersonId " +
					"LEFT OUTER JOIN  SS_UM_UserProfiles UP ON UP.UserProfileId = PR.UserProfileId " +
					"LEFT OUTER JOIN SS_WM_Locations l on l.LocationId = ii.LocationId " +
					"LEFT OUTER JOIN SS_AM_AssetStatuses piis on ii.AssetStatusId = piis.AssetStatusId " +
					"WHERE i.Deleted = 0  AND ii.Deleted = 0 AND  piis.Deleted = 0 AND (%s is null OR ii.AssetID = %s ) AND (%s is null or ii.InventoryID LIKE %s ) " +
					"AND ( %s is null or SerialNumber LIKE %s ) " +
					"AND ( %s is null or " +
					"i.Name LIKE %s ) " +

					"AND ( %s is null or " +
					"piis.Status LIKE %s ) " +

					"AND ( %s is null or " +
					"ii.AssetType LIKE %s ) " +

					"AND ( %s is null or " +
					"L.Name LIKE %s ) " +

					"AND ( %s is null or " +
					"(date(ii.Nextservicedate) =  date(%s,'START OF DAY','+1 DAY','0 DAY' ) " +
					"OR date(ii.Nextservicedate) =  date(%s,'START OF DAY','-1 DAY','0 DAY' ) " +
					"OR date(ii.Nextservicedate) =  date(%s,'START OF DAY','0 DAY','0 DAY' )) ) " +

					"AND crp.PersonId=?) group by assetId order by AssetID",strSearchWorkerId,strSearchWorkerId,strSearchWorkerName,strSearchWorkerName
					,strSearchWorkerName, strSearchWorkerName, null, null, null, null, null, null, null, null, null, null, null, null);
			cursor = database.query(sql,null);

			if (cursor.moveToFirst()) {

				for (int i = 0; i < cursor.getCount(); i++) {
					JSONArray innerjsonArray = new JSONArray();
					innerjsonArray.put(0, cursor.getString(0));
					// Position 1 joins columns 1 and 2 with a space, and position 2 takes column
					// 3.
					innerjsonArray.put(1, cursor.getString(1) + " " + cursor.getString(2));
					innerjsonArray.put(2, cursor.getString(3));

					// findLoginStatus is keyed by column 0; when it returns null, positions 3 and
					// 4 are left out of the row.
					JSONObject loginstatus = SessionPrefs.findLoginStatus(cursor.getString(0));
					if (loginstatus != null) {
						innerjsonArray.put(3, loginstatus.optString("LastLoginTime"));
						innerjsonArray.put(4, loginstatus.optString("LoginStatus"));
					}

					workerListArr.put(i, innerjsonArray);
					cursor.moveToNext();
				}
				jsonObjectResponse.put("workerList", workerListArr);

			}
		} catch (SQLException exc) {
			exc.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return jsonObjectResponse;
	}

	/**
	 * Lists the persons managed by the id in jsonArray[0] within the same parent company, and
	 * records each one's display name in Application.configJson.
	 */
	public final JSONObject getManagedWorkers(JSONArray jsonArray) throws JSONException {

		JSONArray workerListArr;
		Cursor cursor = null;
		JSONObject jsonObjectResponse = new JSONObject();

		try {

			// Both "?" take the same id: one for Manager_PersonId and one to find that manager's
			// company. The inner joins to users and groups drop persons without a non-deleted user
			// row, and column 4 falls back from Identifier1 to the login id.
			String sql = "SELECT PersonId, up.FirstName,up.LastName , up.BusinessEmail ,IFNULL(Identifier1 ,U.LoginID) " +
					"FROM  SS_WM_Persons p " +
					"LEFT OUTER JOIN SS_UM_UserProfiles up ON P.UserProfileId = UP.UserProfileId AND P.Deleted = 0 AND UP.Deleted = 0 " +
					"JOIN SS_UM_Users U ON U.UserProfileId = UP.UserProfileId AND U.Deleted = 0 " +
					"JOIN SS_UM_GROUPS UG ON U.GroupId = UG.GroupId " +
					" WHERE (p.Manager_PersonId =?) and p.Deleted = 0 and up.Deleted = 0 and p.Parent_CompanyId in (select Parent_CompanyId from SS_WM_Persons where PersonId =?)" ;

			String[] strings = new String[]{jsonArray.optString(0),jsonArray.optString(0)};
			cursor = database.query(sql, strings);
			// configJson is created on first use and never cleared here, so names from earlier
			// calls remain and an entry for the same person id is overwritten.
			if(Application.configJson==null){
				Application.configJson = new JSONObject();
			}

			if (cursor.moveToFirst()) {

				workerListArr = new JSONArray();
				for (int i = 0; i < cursor.getCount(); i++) {
					JSONArray innerjsonArray = new JSONArray();

					innerjsonArray.put(0, cursor.getString(0));
					innerjsonArray.put(1, cursor.getString(1) + " " + cursor.getString(2));
					// fall back to the login id when no business e-mail is set
					if (cursor.getString(3) != null && cursor.getString(3).length() > 0) {
						innerjsonArray.put(2, cursor.getString(3));
					} else {
						innerjsonArray.put(2, cursor.getString(4));
					}

					JSONObject loginstatus = SessionPrefs.findLoginStatus(cursor.getString(0));

					// Maps person id to "First Last"; getInspectionList reads this map to label
					// the technician of each inspection.
					Application.configJson.put(cursor.getString(0),cursor.getString(1) + " " + cursor.getString(2));

					if (loginstatus != null) {
						innerjsonArray.put(3, loginstatus.optString("LastLoginTime"));
						innerjsonArray.put(4, loginstatus.optString("LoginStatus"));
					}

					workerListArr.put(i, innerjsonArray);
					cursor.moveToNext();
				}
				jsonObjectResponse.put("workerList", workerListArr);

			}

		} catch (SQLException exc) {
			exc.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return jsonObjectResponse;
	}

	/**
	 * True when a non-deleted asset row with this AssetId exists; the return inside try still runs
	 * the finally block, so the cursor is closed either way.
	 */
	public final boolean hasAsset(String sSperianId) {

		Cursor cursor = null;

		try {
			String sql = "select InventoryID from SS_AM_Assets as ii where AssetId=? and ii.Deleted = 0";
			String[] values = {sSperianId};
			cursor = database.query(sql, values);
			if (cursor.moveToFirst())
				return true;

		} catch (SQLException exc) {
			exc.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}



	
	/**
	 * Insert AssetData Into SS_AM_Assets
	 */

	public final void saveAssetData(JSONObject data)
	{
		// The object must hold an "AssetData" array; optJSONArray returns null otherwise, and the
		// loop below dereferences it.
		JSONArray assetRows = data.optJSONArray("AssetData");
		// Store the assetData
		for (int i = 0; i < assetRows.length(); i++)
		{
			JSONArray assetRow = assetRows.optJSONArray(i);			
			// Each row is inserted through the provider's SS_AM_Assets directory URI, one insert
			// per row.
			Uri dirUri= EspProvider.getDirUri("SS_AM_Assets");
			ContentValues values= new ContentValues();
			// Row positions map to columns by index; positions 0 to 3, 17 and 23 are not stored.
			// Id and date fields that arrive as empty text are stored as NULL, while the other
			// text fields keep an empty string.
			values.put("DT_LastModified",assetRow.optString(4));
			values.put("Deleted",assetRow.optString(5));
			values.put("ProductId",assetRow.optString(6).isEmpty() ? null: assetRow.optString(6));
			values.put("SerialNumber",assetRow.optString(7));
			values.put("RFID",assetRow.optString(8).isEmpty() ? null: assetRow.optString(8));
			values.put("MaintenanceScheduleType",assetRow.optString(9));
			values.put("ServiceTimePeriod",assetRow.optString(10));
			values.put("AssetType",assetRow.optString(11));
			values.put("CompanyId",assetRow.optString(12).isEmpty() ? null: assetRow.optString(12));
			values.put("LocationId",assetRow.optString(13).isEmpty() ? null: assetRow.optString(13));
			values.put("LastModified_UserId",assetRow.optString(14).isEmpty() ? null: assetRow.optString(14));
			values.put("InserviceDate",assetRow.optString(15).isEmpty() ? null: assetRow.optString(15));
			values.put("ServiceContact",assetRow.optString(16));
			values.put("ServiceTimePeriodType",assetRow.optString(18));
			values.put("AssignedTo_PersonId",assetRow.optString(19).isEmpty() ?null: assetRow.optString(19));
			values.put("AssetId",assetRow.optString(20).isEmpty() ? null: assetRow.optString(20));
			values.put("InventoryID",assetRow.optString(21));
			values.put("NextServiceDate",assetRow.optString(22).isEmpty() ? null: assetRow.optString(22));
			values.put("ScheduleDate",assetRow.optString(24).isEmpty() ? null: assetRow.optString(24));
			values.put("AssetStatusId",assetRow.optString(25).isEmpty()? null: assetRow.optString(25));
			
			context.getContentResolver().insert(dirUri, values);		
		}

		AppTypes.AppEvent event = AppTypes.AppEvent.UNSYNCHRONIZEDDATAAVAILABLE;
		AppTypes.ActionState state = AppTypes.ActionState.STARTED;
		AppTypes.NotificationMode mode = AppTypes.NotificationMode.BAR;
		// Runs once after all inserts, even when the array is empty.
		StateManager.update();
	}

	/**
	 * Load the TrainingData from the local Database
	 */
	public final JSONObject loadTrainingData(JSONArray JArr) throws JSONException{
		JSONArray JAArr = null;
		Cursor trainingData = null;
		JSONObject jObj= new JSONObject();
		try
		{		
			trainingData = database.query(Application.getConfig().value,new String[]{JArr.optString(0)});
			if(trainingData.moveToFirst())
			{
				JAArr = new JSONArray();
				for(int i = 0;i < trainingData.getCount();i++)
				{
					JSONArray rowArray = new JSONArray();
					rowArray.put(0,trainingData.getString(0));
					rowArray.put(1,trainingData.getString(1));
					rowArray.put(2,trainingData.getString(2));
					rowArray.put(3,trainingData.getString(3));
					rowArray.put(4,trainingData.getString(4));
					
					// Keeps the first 10 characters, the date part of text in the form yyyy-MM-dd
					// HH:mm:ss; a non-empty value shorter than 10 characters makes subSequence
					// throw StringIndexOutOfBoundsException.
					if(trainingData.getString(5) != null && trainingData.getString(5).length() > 0 )
						rowArray.put(5,trainingData.getString(5).subSequence(0, 10));
					else
						rowArray.put(5,trainingData.getString(5));
					rowArray.put(6,trainingData.getString(6)); 
					
					JAArr.put(i,rowArray);
					trainingData.moveToNext();
				}	

				jObj.put("myTraining",JAArr);
			}

		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
		finally{
			if(trainingData != null)
				trainingData.close();
		}
		return jObj;


	}
	/**
	 * Load the assets assigned to a person from the local Database
	 */
	public final JSONObject loadAssetData(JSONArray JArr) throws JSONException{
		JSONArray JAArr = null;
		Cursor assetData = null;
		JSONObject jObj= new JSONObject();
		if(JArr.optString(0)!= null)
		{
			try
			{		
				// The Deleted tests on i and piis sit in the WHERE clause, so assets without a
				// matching product or status row are dropped even though those joins are outer.
				assetData = database.query("SELECT DISTINCT InventoryID as AssetID, i.Name as AssetName, ii.AssetType as Type," +
						"piis.Status as AssetStatus, L.Name as AssetLocation, SerialNumber, NextServiceDate, i.ShortDescription," +
						"ii.AssetId,RFID " +
						" FROM SS_AM_Assets ii" +
						" LEFT OUTER JOIN SS_AM_Products i on ii.ProductId = i.ProductId and i.ProjectId = ii.ProjectId" +
						" LEFT OUTER JOIN SS_WM_Locations l on l.LocationId = ii.LocationId" +
						" LEFT OUTER JOIN SS_AM_AssetStatuses piis on ii.AssetStatusId = piis.AssetStatusId " +
						" WHERE ii.AssignedTo_PersonId=? AND i.Deleted = 0 AND ii.Deleted = 0 and piis.Deleted = 0" ,new String[]{JArr.optString(0)});

				if(assetData.moveToFirst())
				{
					JAArr = new JSONArray();
					for(int j = 0;j < assetData.getCount();j++)
					{
						JSONArray rowArray = new JSONArray();					
						rowArray.put(0,assetData.getString(0));
						rowArray.put(1,assetData.getString(1));
						rowArray.put(2,assetData.getString(2));
						rowArray.put(3,assetData.getString(3));
						rowArray.put(4,assetData.getString(4));
						rowArray.put(5,assetData.getString(5));
						// Keeps at most the first 10 characters of NextServiceDate.
						if(assetData.getString(6) != null && assetData.getString(6).length() > 0 )
							rowArray.put(6,assetData.getString(6).subSequence(0, Math.min(10, assetData.getString(6).length())));
						else
							rowArray.put(6,assetData.getString(6));
						rowArray.put(7,assetData.getString(7)); 
						rowArray.put(8,assetData.getString(8)); 
						rowArray.put(9,assetData.getString(9)); 					
						JAArr.put(j,rowArray);
						assetData.moveToNext();	
					}
					jObj.put("AssetData",JAArr);
				}

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
			}
			finally{
				if(assetData != null)
					assetData.close();
			}
		}
		return jObj;
	}

	





	/**
	 * Builds the list of inspections due for a worker over the period named by dueFlag ("today",
	 * "thisweek", "thismonth", "overdue" or "AssignedToTeam") and labels who holds each one; an
	 * unknown flag runs no query.
	 */
	public final JSONObject getInspectionList(JSONArray jsonArray) throws JSONException {
		JSONObject jsonresponse = new JSONObject();
		JSONObject jsonObj = jsonArray.optJSONObject(0);
		String workerId = jsonObj.optString("workerId");
		String dueFlag = jsonObj.optString("dueFlag");
		int assignmentLevel;
		JSONArray inspectionList = null;
		String dueFlagEndDate = null;
		Cursor dueCursor2 = null;

		// Loads managed-worker names into configJson when it has never been filled, since the
		// labelling below reads names from it.
		if (Application.configJson == null) {
			JSONArray wids = new JSONArray();
			wids.put(workerId);
			getManagedWorkers(wids);
		}


		if (workerId == null || dueFlag == null) {
			if (dueCursor2 != null) {
				dueCursor2.close();
			}
			return jsonresponse;
		}


		try {
			assignmentLevel = getAssignmentLevel(workerId);
			// A level above 1 also lists the team's and unassigned inspections
			if (dueFlag.compareToIgnoreCase("today") == 0) {
				if (assignmentLevel > 1) {
					// Each query takes the latest inspection per asset by DT_CREATED, and keeps it
					// only when its non-deleted step count equals the incomplete-step count of one
					// technician value. With 3 steps, all incomplete and held by the worker, 3
					// equals 3 and the inspection is listed. With 2 steps held by the worker and 1
					// by someone else, the groups count 2 and 1, and it is dropped.
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechinician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?) OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?) OR (1 = 1 AND ServiceTechinician_PersonId IS NULL))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) = DATE('NOW','localtime') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, workerId});
				} else {
					// At level 1 or lower, only steps held by the worker count, compared without
					// regard to case.
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechinician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) = DATE('NOW','localtime') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId});
				}

			} else if (dueFlag.compareToIgnoreCase("thisweek") == 0) {

				// The end date is bound as text and compared with date(), which yields YYYY-MM-DD.
				// getPeriodEndDate must return that same form for the comparison to order
				// correctly.
				dueFlagEndDate = getPeriodEndDate(dueFlag);

				if (assignmentLevel > 1) {
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechinician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId  and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?) OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?) OR (1 = 1 AND ServiceTechinician_PersonId IS NULL))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= ? AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, workerId, dueFlagEndDate});

				} else {
					// Same week window as the team query above, but the technician must equal
					// workerId exactly.
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechinician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId ,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE ((ServiceTechinician_PersonId =?))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= ? AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, dueFlagEndDate});

				}

			} else if (dueFlag.compareToIgnoreCase("thismonth") == 0) {

				if (assignmentLevel > 1) {
					// DATE('Now','START OF MONTH','+1 MONTH','-1 DAY') is the last day of the
					// current month, so the window runs from today to the month end.
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechinician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?) OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?) OR (1 = 1 AND ServiceTechinician_PersonId IS NULL))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.nextservicedate) >= DATE('now', 'localtime') and date(ii.nextservicedate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= DATE('Now','START OF MONTH','+1 MONTH','-1 DAY') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, workerId});

				} else {
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechinician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1  and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE ((ServiceTechinician_PersonId =?))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= DATE('Now','START OF MONTH','+1 MONTH','-1 DAY') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId});

				}

			} else if (dueFlag.compareToIgnoreCase("overdue") == 0) {

				if (assignmentLevel > 1) {
					// Overdue means the stored next service date falls before today's local date.
					dueCursor2 = database.query(" SELECT DISTINCT ii.inventoryid,i.NAME,ii.assettype AS Type,piis.status,l.NAME,ii.serialnumber,ii.nextservicedate,i.shortdescription,ii.AssetId,ii.rfid,inspection.ServiceTechinician_PersonId FROM   SS_AM_Inspections im JOIN (SELECT Max(dt_created) AS DateCreated, AssetId FROM SS_AM_Inspections GROUP  BY AssetId) x ON im.dt_created = x.datecreated  AND im.AssetId = x.AssetId AND im.deleted = 0  JOIN SS_AM_Assets ii  ON im.AssetId = ii.AssetId AND ii.deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId AND piis.allowinspections =1 AND piis.deleted = 0 JOIN (SELECT img.InspectionId,ServiceTechinician_PersonId FROM (SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE  isv.deleted = 0 GROUP  BY InspectionId) AS img  JOIN (SELECT InspectionId, ServiceTechinician_PersonId,Count(1) AS InspectionAssignedForServiceTechnician FROM   SS_AM_InspectionSteps isv WHERE( Lower(ServiceTechinician_PersonId) =  Lower(  ?)  OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?)   OR ( 1 = 1  AND ServiceTechinician_PersonId IS NULL ))AND isv.completed = 0    GROUP  BY InspectionId,   ServiceTechinician_PersonId) AS imgst  ON img.InspectionId = imgst.InspectionId   AND img.inspectionstepcount = imgst.inspectionassignedforservicetechnician) inspection    ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i    ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l    ON ii.LocationId = l.LocationId AND l.deleted = 0 WHERE Date(ii.nextservicedate) < Date('NOW', 'localtime')  AND ii.deleted = 0  AND i.deleted = 0 ORDER  BY ii.inventoryid", new String[]{workerId, workerId});

				} else {
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechinician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps ise WHERE ServiceTechinician_PersonId =? AND ise.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId  LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) < DATE('NOW','localtime') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId});

				}

			} else if (dueFlag.compareToIgnoreCase("AssignedToTeam") == 0) {


				// Uses the same SQL as the team overdue query above and runs it whatever the
				// assignment level.
				dueCursor2 = database.query(" SELECT DISTINCT ii.inventoryid,i.NAME,ii.assettype AS Type,piis.status,l.NAME,ii.serialnumber,ii.nextservicedate,i.shortdescription,ii.AssetId,ii.rfid,inspection.ServiceTechinician_PersonId FROM   SS_AM_Inspections im JOIN (SELECT Max(dt_created) AS DateCreated, AssetId FROM SS_AM_Inspections GROUP  BY AssetId) x ON im.dt_created = x.datecreated  AND im.AssetId = x.AssetId AND im.deleted = 0  JOIN SS_AM_Assets ii  ON im.AssetId = ii.AssetId AND ii.deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId AND piis.allowinspections =1 AND piis.deleted = 0 JOIN (SELECT img.InspectionId,ServiceTechinician_PersonId FROM (SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE  isv.deleted = 0 GROUP  BY InspectionId) AS img  JOIN (SELECT InspectionId, ServiceTechinician_PersonId,Count(1) AS InspectionAssignedForServiceTechnician FROM   SS_AM_InspectionSteps isv WHERE( Lower(ServiceTechinician_PersonId) =  Lower(  ?)  OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?)   OR ( 1 = 1  AND ServiceTechinician_PersonId IS NULL ))AND isv.completed = 0    GROUP  BY InspectionId,   ServiceTechinician_PersonId) AS imgst  ON img.InspectionId = imgst.InspectionId   AND img.inspectionstepcount = imgst.inspectionassignedforservicetechnician) inspection    ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i    ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l    ON ii.LocationId = l.LocationId AND l.deleted = 0 WHERE Date(ii.nextservicedate) < Date('NOW', 'localtime')  AND ii.deleted = 0  AND i.deleted = 0 ORDER  BY ii.inventoryid", new String[]{workerId, workerId});

			}

			// With an unknown flag the cursor and inspectionList stay null; org.json's put with a
			// null value removes the key, so the response then has no "inspectionList" entry.
			if (dueCursor2 != null && dueCursor2.moveToFirst()) {
				String serviceTechperson;
				inspectionList = new JSONArray();
				for (int dueInspectionArrayIndex = 0; dueInspectionArrayIndex < dueCursor2.getCount(); dueInspectionArrayIndex++) {
					JSONArray IDs = new JSONArray();
					IDs.put(0, dueCursor2.getString(0));
					IDs.put(1, dueCursor2.getString(1));
					IDs.put(2, dueCursor2.getString(2));
					IDs.put(3, dueCursor2.getString(3));
					IDs.put(4, dueCursor2.getString(4));
					IDs.put(5, dueCursor2.getString(5));
					// Keeps the first 10 characters, the YYYY-MM-DD part of a value such as
					// "YYYY-MM-DD hh:mm:ss". A shorter value is kept whole.
					if (dueCursor2.getString(6) != null && dueCursor2.getString(6).length() > 0) {
						IDs.put(6, dueCursor2.getString(6).subSequence(0, Math.min(10, dueCursor2.getString(6).length())));
					} else {
						IDs.put(6, dueCursor2.getString(6));
					}
					IDs.put(7, dueCursor2.getString(7));
					IDs.put(8, dueCursor2.getString(8));
					IDs.put(9, dueCursor2.getString(9));

					// Team-level labels: a NULL technician gives "Un Assigned", and the worker's
					// own id (in any case) gives "Self". Any other id gives its name from
					// configJson, or "Team" when configJson has no entry for it.
					if (assignmentLevel > 1) {
						if (dueCursor2.isNull(10)) {
							IDs.put(10, "Un Assigned");
						} else {
							if (workerId.equalsIgnoreCase(dueCursor2.getString(10))) {
								IDs.put(10, "Self");

							} else {
								try {
									serviceTechperson = Application.configJson.getString(dueCursor2.getString(10));
									if (serviceTechperson == null) {
										IDs.put(10, "Team");
									} else {
										IDs.put(10, serviceTechperson);
									}
								} catch (JSONException e) {
									IDs.put(10, "Team");
								}
							}
						}

					} else {
						// At level 1 or lower, getString throws a JSONException for a technician
						// id with no entry in configJson; only SQLException is caught here, so
						// that exception leaves the method.
						serviceTechperson = Application.configJson.getString(dueCursor2.getString(10));
						if (serviceTechperson == null) {
							IDs.put(10, "Self");
						} else {
							IDs.put(10, serviceTechperson);
						}
					}

					inspectionList.put(dueInspectionArrayIndex, IDs);
					dueCursor2.moveToNext();
				}
			}
			jsonresponse.put("inspectionList", inspectionList);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dueCursor2 != null) {
				dueCursor2.close();
			}
		}
		return jsonresponse;
	}



	// This file shows part 5 of 9 of the DatabaseAdapter class. This part holds the lookups that
	// resolve names, profile ids and emails for persons, and the builder that gathers inspection data for an asset.
	// Used here, declared in other parts:
	//   public final int getAssignmentLevel(String s)
	//   private void logInspectionRows()
	//   private static String decodeBase64Text(byte[] bs, String s)

    private String storedValue = null;



    /**
     * Returns "First Last" of the first non-deleted profile with this business email, or null when
     * none exists; a NULL name part appears as the text null through string concatenation.
     */
    public final String getNameByEmail(String email) {
        Cursor c = null;
        String name = null;
        try {
            String SELECT_NAME = "SELECT DISTINCT FirstName ,LastName FROM SS_UM_UserProfiles WHERE BusinessEmail=? and Deleted = 0";
            String[] args = new String[]{email};
            c = database.query(SELECT_NAME, args);
            if (c.moveToFirst()) {
                name = (c.getString(0) + " " + c.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return name;

    }

    /**
     * Returns the UserProfileId of a non-deleted person, or an empty string when none is found;
     * findProfileIdByPersonId runs the same lookup but returns null instead.
     */
    public final String getProfileIdByPersonId(String personId) {
        Cursor c = null;
        String profileId = "";

        try {
            String SELECT_NAME = "SELECT UserProfileId FROM SS_WM_Persons  WHERE PersonId =? and Deleted = 0";
            String[] args = new String[]{personId};
            c = database.query(SELECT_NAME, args);
            if (c != null && c.moveToFirst()) {
                profileId = c.getString(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return profileId;
    }

    /**
     * Returns "First Last" for a non-deleted profile, or an empty string when none is found, so
     * callers never get null from it.
     */
    public final String getNameByProfileId(String profileId) {
        Cursor c = null;
        String name = "";

        try {
            String SELECT_NAME = "SELECT FirstName, LastName FROM SS_UM_UserProfiles WHERE UserProfileId =? and Deleted = 0";
            String[] args = new String[]{profileId};
            c = database.query(SELECT_NAME, args);
            if (c != null && c.moveToFirst()) {
                name = (c.getString(0)) + " " + (c.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return name;
    }

    /**
     * Finds the profile of a login id through person, profile and user rows that must all be
     * non-deleted; LoginID is compared exactly, and resolveName passes the id in upper case.
     */
    private String getProfileIdByLoginId(String loginId) {
        Cursor c = null;
        String profileId = null;
        try {
            String SELECT_NAME = "SELECT up.UserProfileId "
                    + "FROM SS_WM_Persons P "
                    + "JOIN SS_UM_UserProfiles UP ON P.UserProfileId = UP.UserProfileId AND P.Deleted = 0 AND UP.Deleted = 0 "
                    + "JOIN SS_UM_Users U ON U.UserProfileId = UP.UserProfileId AND U.Deleted = 0  WHERE u.LoginID = ?";
            String[] args = new String[]{loginId};
            c = database.query(SELECT_NAME, args);
            if (c != null && c.moveToFirst()) {
                profileId = c.getString(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return profileId;
    }
    /**
     * Returns Identifier1 when set, otherwise the login id, for a person with non-deleted person,
     * profile and user rows; returns null when no row matches.
     */
    public final String getIdentifierByPersonId(String personId) {
        Cursor c = null;
        String profileId = null;
        try {
            String SELECT_NAME = "SELECT IFNULL(Identifier1 ,U.LoginID)  FROM  SS_WM_Persons P " +
                    "JOIN SS_UM_UserProfiles UP ON P.UserProfileId = UP.UserProfileId AND P.Deleted = 0 AND UP.Deleted = 0 " +
                    "JOIN SS_UM_Users U ON U.UserProfileId = UP.UserProfileId AND U.Deleted = 0 " +
                    "WHERE PersonId = ?";
            String[] args = new String[]{personId};
            c = database.query(SELECT_NAME, args);
            if (c != null && c.moveToFirst()) {
                profileId = c.getString(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return profileId;
    }

    /**
     * Same query as getProfileIdByPersonId, but with null as the not-found result.
     */
    public final String findProfileIdByPersonId(String personId) {
        Cursor c = null;
        String userProfileId = null;
        try {
            String SELECT_USER_PROFILE_ID = "Select UserProfileId FROM SS_WM_Persons WHERE PersonId =? and Deleted = 0";
            String[] args = new String[]{personId};
            c = database.query(SELECT_USER_PROFILE_ID, args);

            if (c.moveToFirst()) {
                userProfileId = c.getString(0);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userProfileId;
    }

    /**
     * Reads the business email through the person's profile id; if the subquery yields several
     * rows, SQLite's "=" uses the first. Returns null when nothing matches.
     */
    public final String getBusinessEmailByPersonId(String personId) {
        Cursor c = null;
        String businessEmail = null;
        try {
            String SELECT_USER_PROFILE_ID = "select BusinessEmail from SS_UM_UserProfiles where UserProfileId= " +
                    " (select UserProfileId from SS_WM_Persons where PersonId=? and Deleted = 0) and Deleted = 0";
            String[] args = new String[]{personId};
            c = database.query(SELECT_USER_PROFILE_ID, args);

            if (c != null && c.moveToFirst()) {
                businessEmail = c.getString(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return businessEmail;
    }

    /**
     * Builds the inspection form for the asset in assetIdJson[0]. It holds one entry per step of
     * the asset's latest inspection, a closing "Finalize Inspection" entry, Pass and Fail options,
     * and any saved comments and answers.
     */
    public final JSONObject getInspectionData(JSONArray assetIdJson) throws JSONException {
        Cursor c = null;
        JSONObject json = new JSONObject();
        String assetId = assetIdJson.optString(0);
        logInspectionRows();
        // The level is taken for the sync manager's personGuid, not for the asset or any worker
        // passed in.
        int versionOfApp = getAssignmentLevel(Application.getSyncManager().personGuid), i = 0;
        String workerID = "";
        String _apiQuery = "";
        String query = "";
        // The query is picked by the assignment level; every level currently uses the same query
        if (versionOfApp == 3) {
            // The join with step templates repeats each step once per template step; distinct
            // removes the repeats because no column of ist is selected. The inspection used is the
            // one with the greatest DT_Created for the asset in its project, and steps come in
            // Sequence order.
            _apiQuery =
                    "select distinct i.InspectionTemplateId, i.InspectionTemplateId,null as Type, isv.InspectionStepTemplateId, isv.Title, isv.Body,ifnull(isv.Sequence,''), isv.InspectionStepId " +
                            "from SS_AM_Assets ii " +
                            " join SS_AM_Products it on ii.ProductId = it.ProductId " +
                            " join SS_AM_InspectionTemplates i on it.ProductId = i.ProductId " +
                            " join SS_AM_InspectionStepTemplates ist on i.InspectionTemplateId = ist.InspectionTemplateId " +
                            " join SS_AM_Inspections im on ii.AssetId = im.AssetId " +
                            "and im.DT_Created = (select MAX(m2.DT_Created) from " +
                            " SS_AM_Inspections as m2 " +
                            " where m2.ProjectId = ii.ProjectId and m2.AssetId = ii.AssetId and m2.Deleted = 0) " +
                            " join SS_AM_InspectionSteps isv on im.InspectionId = isv.InspectionId " +
                            "where ii.AssetId = ? AND im.Deleted = 0 and isv.Deleted = 0 and it.Deleted = 0 and i.Deleted = 0 and ist.Deleted =0 " +
                            "ORDER BY isv.Sequence";

            // The SQL holds no format specifier, so String.format returns it as written; any
            // literal % added to it would have to be written as %%.
            query = String.format(_apiQuery, "S_Inspection_Step_Values_Ext");
        }
        else if (versionOfApp == 2) {
            _apiQuery =
                    "select distinct i.InspectionTemplateId, i.InspectionTemplateId,null as Type, isv.InspectionStepTemplateId, isv.Title, isv.Body,ifnull(isv.Sequence,''), isv.InspectionStepId " +
                            "from SS_AM_Assets ii " +
                            " join SS_AM_Products it on ii.ProductId = it.ProductId " +
                            " join SS_AM_InspectionTemplates i on it.ProductId = i.ProductId " +
                            " join SS_AM_InspectionStepTemplates ist on i.InspectionTemplateId = ist.InspectionTemplateId " +
                            " join SS_AM_Inspections im on ii.AssetId = im.AssetId " +
                            "and im.DT_Created = (select MAX(m2.DT_Created) from " +
                            " SS_AM_Inspections as m2 " +
                            " where m2.ProjectId = ii.ProjectId and m2.AssetId = ii.AssetId and m2.Deleted = 0) " +
                            " join SS_AM_InspectionSteps isv on im.InspectionId = isv.InspectionId " +
                            "where ii.AssetId = ? AND im.Deleted = 0 and isv.Deleted = 0 and it.Deleted = 0 and i.Deleted = 0 and ist.Deleted =0 " +
                            "ORDER BY isv.Sequence";

            query = String.format(_apiQuery, "S_Inspection_Step_Values_Ext");

        } else
        {
            _apiQuery =
                    "select distinct i.InspectionTemplateId, i.InspectionTemplateId,null as Type, isv.InspectionStepTemplateId, isv.Title, isv.Body,ifnull(isv.Sequence,''), isv.InspectionStepId " +
                            "from SS_AM_Assets ii " +
                            " join SS_AM_Products it on ii.ProductId = it.ProductId " +
                            " join SS_AM_InspectionTemplates i on it.ProductId = i.ProductId " +
                            " join SS_AM_InspectionStepTemplates ist on i.InspectionTemplateId = ist.InspectionTemplateId " +
                            " join SS_AM_Inspections im on ii.AssetId = im.AssetId " +
                            "and im.DT_Created = (select MAX(m2.DT_Created) from " +
                            " SS_AM_Inspections as m2 " +
                            " where m2.ProjectId = ii.ProjectId and m2.AssetId = ii.AssetId and m2.Deleted = 0) " +
                            " join SS_AM_InspectionSteps isv on im.InspectionId = isv.InspectionId " +
                            "where ii.AssetId = ? AND im.Deleted = 0 and isv.Deleted = 0 and it.Deleted = 0 and i.Deleted = 0 and ist.Deleted =0 " +
                            "ORDER BY isv.Sequence";

            query = String.format(_apiQuery, "S_Inspection_Step_Values_Ext");
        }

        try {
            // Executing the query

            c = database.query(query, new String[]{assetId});
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {

                    //----------------Generating the json-----------------------------------------------------
                        /*
                        * NOTES on inspection json format
                        * InspectionID: the inspectionTemplateId select taken from inspection tables
                        * InspectionType: the query selects null for it
                        * */
                    json.put("workerID", workerID);
                    json.put("InventoryID", assetId);
                    // InspectionID holds the template id from column 1, and InspectionType is
                    // always null from the SQL. numberOfSteps counts the real steps, one fewer
                    // than the entries in "steps".
                    json.put("InspectionID", c.getString(1));
                    json.put("InspectionType", c.getString(2));
                    json.put("numberOfSteps", c.getCount());

                    // Build status options
                    JSONArray statusArray = new JSONArray();
                    String status1 = "Pass";
                    statusArray.put(0, status1);
                    String status2 = "Fail";
                    statusArray.put(1, status2);
                    json.put("StatusOptions", statusArray);

                    // Build steps array
                    JSONArray stepArray = new JSONArray();
                    JSONObject stepJson = null;
                    for (i = 0; i < c.getCount(); i++) {
                        stepJson = new JSONObject();
                        // InspectionStepValueGuid carries the step row's own id from column 7, and
                        // InspectionStepID the step template id from column 3; saveInspection
                        // reads the row id back under the key inspectionStepValueGuid, with a
                        // lower-case first letter.
                        stepJson.put("InspectionStepValueGuid", c.getString(7));
                        stepJson.put("InspectionStepID", c.getString(3));
                        stepJson.put("title", c.getString(4));
                        stepJson.put("description", c.getString(5));
                        try {

                            String imageQuery = "select Image from SS_AM_InspectionStepTemplates where InspectionStepTemplateId=? and Deleted = 0";
                            // The step template's Image blob is written to storage by
                            // decodeBase64Text under the template id, and photoUrl holds what that
                            // call returns; a step without an image gets no photoUrl.
                            Cursor cursorImageX = database.query(imageQuery, new String[]{c.getString(3)});
                            try {
                                if (cursorImageX.moveToFirst()) {
                                    String imageSrcLocal = decodeBase64Text(cursorImageX.getBlob(0), c.getString(3));
                                    stepJson.put("photoUrl", imageSrcLocal);
                                }
                            } finally {
                                cursorImageX.close();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            // A garbage-collection request follows every step, whether or not an
                            // image was loaded.
                            System.gc();
                        }
                        stepJson.put("Sequence", c.getString(6));
                        stepJson.put("answer", new JSONObject());
                        stepArray.put(i, stepJson);
                        c.moveToNext();
                    }

                    // Add InspectionFinalize step
                    stepJson = new JSONObject();
                    stepJson.put("title", "Finalize Inspection");
                    stepJson.put("description", "");
                    // The finalize entry takes the index just past the last step, so "steps"
                    // always ends with it.
                    stepArray.put(c.getCount(), stepJson);
                    json.put("steps", stepArray);
                }
            } finally {
                c.close();
            }
            c.close();

            // Takes whichever inspection row SQLite returns first for the asset; this query has no
            // ORDER BY and no Deleted test.
            c = database.query("select InspectionId from SS_AM_Inspections where AssetId =?", new String[]{assetId});
            String inspectionId = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            if (inspectionId != null) {
                // Values come back in stored row order, not by Sequence, under the keys comments
                // and answer.
                c = database.query("select Comment,Value from SS_AM_InspectionSteps  where AssetId =? and InspectionId=?", new String[]{assetId, inspectionId});
                JSONArray inspectionStepValuesArray = null;
                try {
                    if (c.getCount() > 0 && c.moveToFirst()) {
                        inspectionStepValuesArray = new JSONArray();
                        for (i = 0; i < c.getCount(); i++) {
                            JSONObject stepValueJson = new JSONObject();
                            stepValueJson.put("comments", c.getString(0));
                            stepValueJson.put("answer", c.getString(1));
                            inspectionStepValuesArray.put(i, stepValueJson);
                            c.moveToNext();
                        }
                    }
                } finally {
                    c.close();
                }
                c.close();
                if (inspectionStepValuesArray != null)
                    json.put("InspectionStepValues", inspectionStepValuesArray);
            }
        } catch (SQLException e) {
            // An SQL error leaves json with whatever was added before it.
            e.printStackTrace();
        }

        return json;
    }

	private String env = null;

	/**
	 * Saves a finished inspection from data[0]. It updates the asset's status and service dates,
	 * completes the latest pending inspection or inserts a new completed one, then writes each
	 * step's answer, comment and snapshot. It returns ["ok"] only when an existing pending
	 * inspection was completed.
	 */
	public final JSONArray saveInspection(JSONArray data) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		String serviceStatus = null;
		String projectIdfromInspection = null;
		JSONObject datas = data.optJSONObject(0);
		String serverTimeZone = Application.getPreferences().getString(
				R.string.prefServerTimeZone, "");

		String companyTimeZone = Application.getPreferences().getString(
				R.string.prefCompanyTimeZone, "");
		// workerID is written as the technician on the inspection and on every step.
		String serviceTechnicianId = datas.optString("workerID");
		// InventoryID from the input is used as the AssetId in every query and write below.
		String Inventoryid = datas.optString("InventoryID");
		// InspectionID is stored as each step's InspectionTemplateId, matching the template id
		// getInspectionData sends under that key.
		String InspectionID = datas.optString("InspectionID");
		String InspectionStatus = datas.optString("InspectionStatus");
		String assetStatus = datas.optString("assetStatus");
		try {
			Cursor cur;
			// "Leave Available" skips the status change. "Retire" and "Out For Service" each pick
			// the project's first status with matching ServiceTime, CheckedIn and ResetServiceTime
			// flags. Any other text leaves serviceStatus null, so the asset status is not written.
			if (!assetStatus.equalsIgnoreCase("Leave Available")) {
				cur = database.query(
						"select ProjectId from SS_AM_Assets where AssetId=? and Deleted = 0",
						new String[] { Inventoryid });
				if (cur.moveToFirst()) {
					projectIdfromInspection = cur.getString(0);
				}
				cur.close();
				if (projectIdfromInspection != null) {
					if (assetStatus.equalsIgnoreCase("Retire")) {
						cur = database
								.query("select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 1 and ResetServiceTime = 0 and Deleted = 0 and ProjectId =?",
										new String[] { projectIdfromInspection });
						if (cur.moveToFirst()) {
							serviceStatus = cur.getString(0);
						}
						cur.close();
					} else if (assetStatus.equalsIgnoreCase("Out For Service")) {
						cur = database
								.query("select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 0 and ResetServiceTime = 1 and Deleted = 0 and ProjectId =?",
										new String[] { projectIdfromInspection });
						if (cur.moveToFirst()) {
							serviceStatus = cur.getString(0);
						}
						cur.close();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// An SQL error while picking the status returns the empty array before any write.
			return jsonArray;
		}

		String nextDate = null;
		try {
			Cursor cur = database
					.query("SELECT InventoryID,ServiceTimePeriod, ServiceTimePeriodType  FROM SS_AM_Assets  WHERE AssetId = ?  and Deleted = 0",
							new String[] { Inventoryid });
			try {
				// now starts at the current time and is moved forward by the asset's service
				// period.
				Calendar now = Calendar.getInstance();
				if (cur.moveToFirst()) {

					String preferred = cur.getString(2);

					// An empty or NULL period leaves nextDate null, which clears NextServiceDate
					// on the asset.
					if (cur.getString(1) != null
							&& cur.getString(1).length() > 0) {
						// The period text must parse as an int, and the unit is matched without
						// regard to case. Weeks add 7 days each and months 30 days each, so 2
						// Weeks adds 14 days and 1 Month adds 30. An unknown unit adds nothing, so
						// nextDate becomes the current time; a NULL unit throws here.
						if (preferred.equalsIgnoreCase("Hours")) {
							now.add(Calendar.HOUR,
									Integer.parseInt(cur.getString(1)));
						} else if (preferred.equalsIgnoreCase("Minutes")) {
							now.add(Calendar.MINUTE,
									Integer.parseInt(cur.getString(1)));
						} else if (preferred.equalsIgnoreCase("Days")
								|| preferred.equalsIgnoreCase("Day")) {
							now.add(Calendar.DATE,
									Integer.parseInt(cur.getString(1)));
						} else if (preferred.equalsIgnoreCase("Weeks")
								|| preferred.equalsIgnoreCase("Week")) {
							now.add(Calendar.DATE,
									(Integer.parseInt(cur.getString(1)) * 7));
						} else if (preferred.equalsIgnoreCase("Months")
								|| preferred.equalsIgnoreCase("Month")) {
							now.add(Calendar.DATE,
									(Integer.parseInt(cur.getString(1)) * 30));
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						nextDate = sdf.format(now.getTime());
						// Converted from the company to the server zone, because stored dates are
						// kept in the server zone and read back through the opposite conversion.
						nextDate = TimeZoneConverter.convertDateBetweenZones(
								nextDate, companyTimeZone, serverTimeZone);
					} else {
						nextDate = null;
					}
					Uri uri = EspProvider.getDirUri("SS_AM_Assets");
					ContentValues values = new ContentValues();
					if (serviceStatus != null) {
						values.put("AssetStatusId", serviceStatus);
					}
					// Retiring an asset or sending it out for service also removes the person it
					// was assigned to.
					if (assetStatus.equalsIgnoreCase("Retire")
							|| assetStatus
									.equalsIgnoreCase("Out For Service")) {
						values.putNull("AssignedTo_PersonId");
					}
					values.put(
							"LastServiceDate",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					values.put("NextServiceDate", nextDate);
					values.put(
							"DT_LastModified",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					// Writes go through the EspProvider URIs; reads use database directly.
					context.getContentResolver().update(uri, values,
							"AssetId=?", new String[] { Inventoryid });
				} else {
					nextDate = null;
				}
			} catch (SQLException e) {
				e.getMessage();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
			// im.Deleted and ServiceStatus in the WHERE clause make the outer join act as an inner
			// one, so only an asset with a non-deleted pending inspection yields a row; the newest
			// by DT_Created is taken.
			cur = database
					.query("SELECT im.InspectionId,ii.NextServiceDate  FROM SS_AM_Assets ii LEFT OUTER JOIN SS_AM_Inspections im ON ii.AssetId = im.AssetId WHERE ii.AssetId =? AND ii.Deleted = 0 and im.Deleted = 0  AND (lower(ServiceStatus) = 'pending')order by im.DT_Created desc limit 1",
							new String[] { Inventoryid });

			String InspectionId = null;
			try {
				if (cur.moveToFirst()) {
					InspectionId = cur.getString(0);
					String nxt = cur.getString(1);
					cur.close();
					Uri uri = EspProvider.getDirUri("SS_AM_Inspections");
					ContentValues values = new ContentValues();
					values.put("ServiceStatus", "Completed");
					values.put("ServiceResults", InspectionStatus);
					values.put(
							"DT_LastModified",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					values.put(
							"ActualServiceDate",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					// Uses the asset row's NextServiceDate rather than the nextDate computed
					// above; it is already in the server time zone.
					values.put("NextServiceDate", nxt);
					values.put("ServiceTechnician_PersonId", serviceTechnicianId);
					context.getContentResolver().update(uri, values,
							"InspectionId=?", new String[] { InspectionId });

					// Only this branch adds "ok"; when a new inspection is inserted below, the
					// returned array stays empty.
					jsonArray.put("ok");
				} else {
					cur.close();
					cur = database
							.query("select ProjectId from SS_AM_Assets where AssetId=? and Deleted = 0",
									new String[] { Inventoryid });
					if (cur.moveToFirst()) {
						projectIdfromInspection = cur.getString(0);
					}
					cur.close();

					Uri uri = EspProvider.getDirUri("SS_AM_Inspections");
					ContentValues values = new ContentValues();
					// A fresh random UUID becomes the id of the new inspection, and the step
					// updates below reference it.
					InspectionId = UUID.randomUUID().toString();
					values.put("DT_Created",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					values.put("DT_LastModified",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					// The inserted inspection is marked Completed at once, with ServiceType
					// Inspection and the project id read just above, which stays null if the asset
					// row is missing.
					values.put("Deleted", 0);
					values.put("AssetId", Inventoryid);

					values.put("ServiceTechnician_PersonId", serviceTechnicianId);
					values.put("InspectionId", InspectionId);
					values.put("ServiceStatus", "Completed");
					values.put("ServiceResults", InspectionStatus);
					values.put("ActualServiceDate",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					values.put("NextServiceDate", nextDate);
					values.put("ServiceType", "Inspection");
					values.put("ProjectId", projectIdfromInspection);
					context.getContentResolver().insert(uri, values);
				}
			} catch (SQLException e) {
				e.getMessage();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}

			// getJSONArray throws a JSONException, which leaves the method, when "stepValues" is
			// missing.
			JSONArray stepValues = datas.getJSONArray("stepValues");
			if ((stepValues != null)) {
				Uri StepsUri = EspProvider.getDirUri("SS_AM_InspectionSteps");

				for (int i = 0; i < stepValues.length(); i++) {
					JSONObject stepValue = stepValues.getJSONObject(i);
					String Guid = stepValue.optString("inspectionStepValueGuid");
					ContentValues Stevalues = new ContentValues();
					ContentValues values = new ContentValues();
					// The first update writes the template, asset, inspection, comment and answer
					// fields. The same ContentValues is then extended and written again, so the
					// second update repeats these fields along with the completion data.
					values.put(
							"DT_LastModified",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					values.put("Deleted", 0);
					values.put("InspectionTemplateId", InspectionID);
					values.put("AssetId", Inventoryid);

					values.put("InspectionStepTemplateId",
							stepValue.optString("InspectionStepID"));
					values.put("InspectionId", InspectionId);
					values.put("Comment", stepValue.optString("Comment"));
					values.put("Value", stepValue.optString("answer"));
					context.getContentResolver().update(StepsUri, values,
							"InspectionStepId=?", new String[] { Guid });
					// Passed is "1" only for the answer "Pass" in any letter case; every other
					// answer, including an empty one, stores "0".
					String Passfail = "0";
					if (stepValue.optString("answer").equalsIgnoreCase("Pass")) {
						Passfail = "1";
					}
					values.put("ServiceTechinician_PersonId", serviceTechnicianId);
					values.put("Passed", Passfail);
					values.put("Completed", 1);
					values.put("CompletedDate",
							TimeZoneConverter.convertDateBetweenZones(
									getCurrentDateTime(), companyTimeZone,
									serverTimeZone));
					// optString yields an empty string for a missing imageUrl, so toImageBytes
					// receives a non-null value here.
					String thumbnail = stepValue.optString("imageUrl");
					values.put("Snapshot", toImageBytes(thumbnail));

					context.getContentResolver().update(StepsUri, values,
							"InspectionStepId=?", new String[] { Guid });

				}
				// Runs once, after every step has been written.
				FileStorage.cleanupStepFiles();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return jsonArray;
		}
		return jsonArray;
	}

	/**
	 * Returns null for a null input, and otherwise whatever FileStorage.readCompressedImage reads
	 * for that value.
	 */
	public static byte[] toImageBytes(String strbase64) {
		return strbase64 != null ? FileStorage.readCompressedImage(strbase64) : null;
	}

	/**
	 * Writes every StepImage blob in inspection_Step_Values_Documents to storage as "captured_"
	 * plus its row index, and returns the results under image0, image1 and so on.
	 */
	public final JSONObject getCapturedImages() {
		JSONObject jsons = new JSONObject();

		try {
			Cursor cur = database.query("select StepImage from inspection_Step_Values_Documents",null);
			new StringBuilder("Count").append(cur.getCount());
			if (cur.moveToFirst()) {
				for (int i = 0; i < cur.getCount(); i++) {
					try {
						// A JSONException on one row is printed, and the loop moves on to the next
						// row.
						jsons.put("image" + i,
								decodeBase64Text(cur.getBlob(0), "captured_" + i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					cur.moveToNext();
				}

			}
			cur.close();
		} catch (SQLException e) {
			e.printStackTrace();
			return jsons;
		} finally {
			System.gc();
		}

		return jsons;
	}

	/**
	 * Stores the image bytes as a step image; a Base64 value is decoded
	 * first, anything that cannot be decoded is stored as it is.
	 */
	private static String decodeBase64Text(byte[] rawOrBase64, String name) {
		String result = null;
		if (rawOrBase64 != null) {
			// If Base64 decoding throws, or saving the decoded bytes throws, the raw bytes are
			// saved under the same name instead; a null blob returns null without saving anything.
			try {
				result = FileStorage.saveStepImage(Base64.decode(rawOrBase64, Base64.DEFAULT), name);
			} catch (Exception e) {
				result = FileStorage.saveStepImage(rawOrBase64, name);
			}
		}
		return result;
	}

	/**
	 * Same decode-then-fallback logic as decodeBase64Text, but saving through
	 * FileStorage.saveThumbnail; getInspectionStepsJson uses it for step snapshots.
	 */
	private static String decodeRawText(byte[] rawOrBase64, String fileBaseName) {
		String result = null;
		if (rawOrBase64 != null) {
			try {
				result = FileStorage.saveThumbnail(Base64.decode(rawOrBase64, Base64.DEFAULT), fileBaseName);
			} catch (Exception e) {
				result = FileStorage.saveThumbnail(rawOrBase64, fileBaseName);
			}
		}
		return result;
	}

	/**
	 * Always returns a new empty object; the first element of data is read and discarded.
	 */
	public static JSONObject emptyResult(JSONArray data) throws JSONException {
		data.optJSONObject(0);
		return new JSONObject();
	}

	/**
	 * Resolves a display name for data[0], trying it in turn as a login id, an email and a person
	 * id, and returns it under "name".
	 */
	public final JSONObject resolveName(JSONArray data) {
		JSONObject json = new JSONObject();
		String userId = data.optString(0);
		String resolvedName;
		try {
			// A login match wins and returns the profile name, which is an empty string rather
			// than null when the profile is missing. Without a login match the value is tried as
			// an email, which gives null when nothing matches.
			String profileId = getProfileIdByLoginId(userId.toUpperCase());
			if (profileId != null) {
				resolvedName = getNameByProfileId(profileId);
			} else {
				resolvedName = getNameByEmail(userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resolvedName = null;
		}
		try {
			if (resolvedName != null) {
				json.put("name", resolvedName);
			} else {
				// The last fallback treats the value as a person id; getNameByProfileId then
				// yields an empty string when nothing matches, so "name" is present unless the put
				// itself fails.
				json.put("name",
						getNameByProfileId(getProfileIdByPersonId(userId)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}


	
	/**
	 * Counts the pending inspections visible to the person in arg[0] by due bucket (overdue,
	 * today, this week, this month) and returns them under "inspection", with two fixed report
	 * entries under "reports".
	 */
	public final JSONObject getInspectionSummary(JSONArray arg) throws JSONException {

		JSONArray summaryArr = new JSONArray();
		JSONObject data = new JSONObject();
		data = new JSONObject();

		Cursor cursor = null;
		int overdue = 0, today = 0, countThisWeekTeamInspection = 0, 
				countThisMonthTeamInspection = 0, countThisWeekNextMonthTeamInspection = 0, countThisWeekLateTeamInspection = 0,
				countOverdueTeamInspection = 0,countTodayTeamInspection = 0,countThisWeek = 0,countThisMonth = 0;
		
		try {
			
			String personId = arg.optString(0);
			String whereClause = "";
			
			if (personId != null)
			{
				// Both boundaries come back with a time of day, but parsing with "yyyy-MM-dd"
				// keeps only the day, so date1 and date3 are midnight of the first day of next
				// week and of next month.
				String nextMonthStartDate = getDayAfterPeriodEnd("thismonth");
				String nextWeekStartDate = getDayAfterPeriodEnd("thisweek");
				
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
				String date;
				Date tempDate = null;
				Date convertedDate = null;
				Date date1 = null;
						
				date1 = dateFormat.parse(nextWeekStartDate);
				Date date3 = null;
				date3 = dateFormat.parse(nextMonthStartDate);
				
				String query = "";

				int RoleId = getAssignmentLevel(personId);
				
				if (RoleId == 3)
				{
					// date1 after date3 means the current week runs into next month, so the upper
					// bound comes from the week rather than from the month end.
					if(date1.after(date3) )
					{
						// Level 3 counts every latest pending inspection of assets in the person's
						// company; column 1 counts steps and column 2 counts the steps that have a
						// technician.
						query = "SELECT NextServiceDate, " +
								"COUNT(InspectionStepId) TotalSteps," +
								"SUM(Assigned) AssignedSteps, InspectionId,InventoryID, " +
								"NextServiceDate, Name, Type," +
								"Status, Name, SerialNumber, " +
								"ShortDescription, " +
								"AssetId, " +
								"RFID " +
								"FROM(SELECT im.InspectionId, " +			
								"isv.InspectionStepId," +
								"CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 ELSE 0 END AS Assigned, " +
								"im.NextServiceDate, " +
								"ii.InventoryID,i.Name, " +
								"ii.AssetType AS Type,piis.Status, " +
								"l.Name, " +	
								"ii.SerialNumber, " +
								"i.ShortDescription, " +
								"ii.AssetId, " +
								"ii.RFID " +
								"FROM SS_AM_Inspections im " +
								"JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId " +
								"FROM SS_AM_Inspections " +
								"GROUP BY AssetId) x " +
								"ON im.DT_CREATED = x.DateCreated " +
								"AND im.AssetId = x.AssetId " +
								"AND im.Deleted = 0 " +
								"JOIN SS_AM_InspectionSteps isv " +
								"ON im.InspectionId = isv.InspectionId " +
								"AND isv.Deleted = 0 " +
								"JOIN SS_AM_Assets ii " +
								"ON im.AssetId = ii.AssetId " +
								"AND ii.Deleted = 0  and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?) JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId AND piis.Deleted = 0 AND piis.AllowInspections = 1 JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId " +
								"AND l.deleted=0 " +
								"WHERE im.ServiceStatus = 'Pending' AND date(im.NextServiceDate) < ? AND ii.Deleted = 0 AND i.deleted = 0 ) a " +
								"GROUP BY a.InspectionId";
							
						cursor = database.query(query, new String[]{
								personId, 
								date1.toString()
							});
					}
					else
					{
						query = "SELECT NextServiceDate, " +
								"COUNT(InspectionStepId) TotalSteps," +
								"SUM(Assigned) AssignedSteps, InspectionId,InventoryID, " +
								"NextServiceDate, Name, Type," +
								"Status, Name, SerialNumber, " +
								"ShortDescription, " +
								"AssetId, " +
								"RFID " +
								"FROM(SELECT im.InspectionId, " +			
								"isv.InspectionStepId,CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 " +
								"ELSE 0 END AS Assigned, " +
								"im.NextServiceDate, " +
								"ii.InventoryID," +
								"i.Name, " +
								"ii.AssetType AS Type," +
								"piis.Status, " +
								"l.Name, " +	
								"ii.SerialNumber, " +
								"i.ShortDescription, " +
								"ii.AssetId, " +
								"ii.RFID " +
								"FROM SS_AM_Inspections im " +
								"JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId " +
								"FROM SS_AM_Inspections " +
								"GROUP BY AssetId) x " +
								"ON im.DT_CREATED = x.DateCreated " +
								"AND im.AssetId = x.AssetId " +
								"AND im.Deleted = 0 " +
								"JOIN SS_AM_InspectionSteps isv " +
								"ON im.InspectionId = isv.InspectionId " +
								"AND isv.Deleted = 0 " +
								"JOIN SS_AM_Assets ii ON im.AssetId = ii.AssetId AND ii.Deleted = 0 and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?) JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId AND piis.AllowInspections = 1 AND piis.Deleted = 0 JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE im.ServiceStatus = 'Pending' AND date(im.NextServiceDate) <= " +
								"DATE('NOW','START OF MONTH','+1 MONTH','-1 DAY') " +
								"AND ii.Deleted = 0 AND i.deleted = 0 ) a GROUP BY a.InspectionId";
							
						cursor = database.query(query, new String[]{
								personId 
							});
					}
				}
				else if (RoleId == 2)
				{
					// Same boundary choice as at level 3, passed as the bound argument for the
					// query's last "?".
					whereClause = (date1.after(date3)) ? date1.toString() : "=DATE('NOW','START OF MONTH','+1 MONTH','-1 DAY')";
						
					// Level 2 takes inspections with any step held by the person, by someone they
					// manage, or by no one; the "?" are bound in the order person, manager,
					// company person, bound.
					query = "SELECT NextServiceDate, " +
							"COUNT(InspectionStepId) TotalSteps," +
							"SUM(Assigned) AssignedSteps, InspectionId,InventoryID, " +
							"NextServiceDate, Name, Type," +
							"Status, Name, SerialNumber, " +
							"ShortDescription, " +
							"AssetId, " +
							"RFID " +
							"FROM" +
							"(SELECT im.InspectionId, " +
							"isv.InspectionStepId," +		
							"CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 ELSE 0 END AS Assigned, " +
							"im.NextServiceDate, " +
							"ii.InventoryID," +
							"i.Name, " +
							"ii.AssetType AS Type," +
							"piis.Status, " +
							"l.Name, " +
							"ii.SerialNumber, " +
							"i.ShortDescription, " +
							"ii.AssetId, " +
							"ii.RFID " +
							"FROM SS_AM_Inspections im " +
							"JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId " +
							"FROM SS_AM_Inspections " +
							"GROUP BY AssetId) x " +
							"ON im.DT_CREATED = x.DateCreated " +
							"AND im.AssetId = x.AssetId " +
							"AND im.Deleted = 0 " +
							"JOIN ( " +
							"SELECT DISTINCT InspectionId " +
							"FROM SS_AM_InspectionSteps isv " +
							"INNER JOIN " +
							"( " +
							"select ? AS PersonId " +
							"union select PersonId from SS_WM_Persons " +
							"where Manager_PersonId = ? " +
							") persons " +
							"ON isv.ServiceTechinician_PersonId = persons.PersonId " +
							"OR isv.ServiceTechinician_PersonId IS NULL) assignedInspection " +
							"ON im.InspectionId = assignedInspection.InspectionId " +
							"JOIN SS_AM_InspectionSteps isv ON im.InspectionId = isv.InspectionId " +
							"JOIN SS_AM_Assets ii ON im.AssetId = ii.AssetId AND ii.Deleted = 0 and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?) JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId AND piis.Deleted = 0 AND piis.AllowInspections = 1 JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 " +
							"WHERE im.ServiceStatus = 'Pending' AND date(im.NextServiceDate) <? AND ii.Deleted = 0 AND i.deleted = 0 ) a GROUP BY a.InspectionId";
							
					cursor = database.query(query, new String[]{
							personId, 
							personId, 
							personId, 
							whereClause
						});
				}
				else
				{
					whereClause = (date1.after(date3)) ? date1.toString() : "=DATE('NOW','START OF MONTH','+1 MONTH','-1 DAY')";
						
					// Other levels take only inspections with at least one step held by the person
					// or by someone they manage; unassigned steps alone do not qualify.
					query = "SELECT NextServiceDate, " +
							"COUNT(InspectionStepId) TotalSteps," +
							"SUM(Assigned) AssignedSteps, InspectionId,InventoryID, " +
							"NextServiceDate, Name, Type," +
							"Status, Name, SerialNumber, " +
							"ShortDescription, " +
							"AssetId, " +
							"RFID " +
							"FROM" +
							"(SELECT im.InspectionId, " +
							"isv.InspectionStepId," +		
							"CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 ELSE 0 END AS Assigned, " +
							"im.NextServiceDate, " +
							"ii.InventoryID," +
							"i.Name, " +
							"ii.AssetType AS Type," +
							"piis.Status, " +
							"l.Name, " +
							"ii.SerialNumber, " +
							"i.ShortDescription, " +
							"ii.AssetId, " +
							"ii.RFID " +
							"FROM SS_AM_Inspections im " +
							"JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId " +
							"FROM SS_AM_Inspections " +
							"GROUP BY AssetId) x " +
							"ON im.DT_CREATED = x.DateCreated " +
							"AND im.AssetId = x.AssetId " +
							"AND im.Deleted = 0 " +
							"JOIN ( " +
							"SELECT DISTINCT InspectionId " +
							"FROM SS_AM_InspectionSteps isv " +
							"INNER JOIN ( " +
							"select ? AS PersonId " +
							"union select PersonId from SS_WM_Persons " +
							"where Manager_PersonId = ? " +
							") persons " +
							"ON isv.ServiceTechinician_PersonId = persons.PersonId " +
							") assignedInspection ON im.InspectionId = assignedInspection.InspectionId " +
							"JOIN SS_AM_InspectionSteps isv " +
							"ON im.InspectionId = isv.InspectionId " +
							"AND isv.Deleted = 0 " +
							"JOIN SS_AM_Assets ii ON im.AssetId = ii.AssetId " +
							"AND ii.Deleted = 0 and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?) JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId AND piis.AllowInspections = 1  AND piis.Deleted = 0 JOIN SS_AM_Products i ON ii.ProductId = i.ProductId  LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId " +
							"AND l.deleted=0 " +
							"WHERE im.ServiceStatus = 'Pending' AND date(im.NextServiceDate) <? AND ii.Deleted = 0 AND i.deleted = 0 ) a GROUP BY a.InspectionId";
							
					cursor = database.query(query, new String[]{
							personId, 
							personId, 
							personId, 
							whereClause
						});
				}

				if (cursor != null && cursor.moveToFirst())
				{
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = sdf.format(cal.getTime()); 
					
					String serverTimeZone = "";
					String companyTimeZone = "";
					
					serverTimeZone = Application.getPreferences().getString(R.string.prefServerTimeZone, "");
					companyTimeZone = Application.getPreferences().getString(R.string.prefCompanyTimeZone, "");
					
					// Today's date in the company zone, cut to midnight by the "yyyy-MM-dd" parse,
					// is the reference day for the buckets.
					date = TimeZoneConverter.convertDateToZone(date,companyTimeZone);
					tempDate = dateFormat.parse(date);
					
					// Every level other than 1, including 0, counts as a team role.
					boolean isTeamRole= !(RoleId == 1); 
					
					for (int i = 0; i < cursor.getCount(); i++)
					{
						if(cursor.getString(0) != null){
							
							String tempnextservice = cursor.getString(0);
							int countTotalSteps = Integer.parseInt(cursor.getString(1));
							int countAssignedSteps = Integer.parseInt(cursor.getString(2));
							
							date = TimeZoneConverter.convertDateBetweenZones(tempnextservice,serverTimeZone, companyTimeZone);
							convertedDate = dateFormat.parse(date);

							// Buckets are checked in order: before today is overdue, equal is
							// today, before next week's first day is this week, and before next
							// month's first day is this month; later dates are not counted. An
							// inspection counts as the person's own when every step has a
							// technician or the role is 1, otherwise as a team one. For example, 5
							// steps with 3 assigned, due today at level 2, go to
							// countTodayTeamInspection.
							if (tempDate.after(convertedDate))
							{
								if ( countTotalSteps == countAssignedSteps || !isTeamRole){
									overdue++;
								}else{
									countOverdueTeamInspection++;
								}										
							}
							else if (tempDate.compareTo(convertedDate) == 0)
							{
								if ( countTotalSteps == countAssignedSteps || !isTeamRole){
									today++;
								}else{
									countTodayTeamInspection++;
								}										
							}
							else if (date1.after(convertedDate))
							{	
								// Within this week, a day before next month's first day goes to
								// countThisWeek or countThisWeekLateTeamInspection; a day in next
								// month goes to countThisWeekTeamInspection or
								// countThisWeekNextMonthTeamInspection.
								if(convertedDate.before(date3)){
									if ( countTotalSteps == countAssignedSteps || !isTeamRole){
										countThisWeek++;
									}else{
										countThisWeekLateTeamInspection++;
									}											
								}else{
									if ( countTotalSteps == countAssignedSteps || !isTeamRole){
										countThisWeekTeamInspection++;
									}else{
										countThisWeekNextMonthTeamInspection++;
									}										
								}
							}
							else if (date3.after(convertedDate))
							{
								if ( countTotalSteps == countAssignedSteps || !isTeamRole){
									countThisMonth++;
								}else{
									countThisMonthTeamInspection++;
								}										
							}
						}
						cursor.moveToNext();
					}
				}
				

				// Level 1 reports plain counts. The week total adds today's count, and the month
				// total is this week plus today plus the rest of the month: with 1 due today, 2
				// this week and 3 later this month, it reports 1, 3 and 6.
				if(RoleId == 1){
				JSONObject inspection = new JSONObject();
					inspection.put("name", "Overdue Inspection");
					inspection.put("count", overdue);
					inspection.put("duration", "Overdue");
					
				summaryArr.put(inspection);
					
				inspection = new JSONObject();
					
					inspection.put("name", "Today Inspection");
					inspection.put("count", today);
					inspection.put("duration", "Today");

				summaryArr.put(inspection);
					
				inspection = new JSONObject();
					inspection.put("name", "This Week Inspection");
					inspection.put("count", countThisWeek + countThisWeekTeamInspection + today);
					inspection.put("duration", "This Week");

				summaryArr.put(inspection);
					
				inspection = new JSONObject();
					inspection.put("name", "This Month Inspection");
					inspection.put("count", countThisWeek + today + countThisMonth);
					inspection.put("duration", "This Month");
					
				summaryArr.put(inspection);
				}
				else{
					// Other levels report "own/all" text pairs: with 2 own overdue and 3 team
					// overdue, the overdue count is "2/5". teamcount is always 0.
					JSONObject inspection = new JSONObject();
					int totalNoTeamInspection = overdue;
					int teamNoTeamInspection = overdue + countOverdueTeamInspection;
					inspection.put("name", "Overdue Inspection");
					inspection.put("count", totalNoTeamInspection + "/" + teamNoTeamInspection);
					inspection.put("duration", "Overdue");
					inspection.put("teamcount", 0);
						
					summaryArr.put(inspection);
						
					inspection = new JSONObject();
						
					totalNoTeamInspection = today;
					teamNoTeamInspection = today + countTodayTeamInspection;
						
					inspection.put("name", "Today Inspection");
					inspection.put("count", totalNoTeamInspection + "/" + teamNoTeamInspection);
					inspection.put("duration", "Today");
					inspection.put("teamcount", 0);

					summaryArr.put(inspection);
						
					inspection = new JSONObject();
					
					totalNoTeamInspection = countThisWeek + today + countThisWeekTeamInspection;
					teamNoTeamInspection = countThisWeek + today + countThisWeekTeamInspection + countThisWeekNextMonthTeamInspection + countTodayTeamInspection + countThisWeekLateTeamInspection;
						
					inspection.put("name", "This Week Inspection");
					inspection.put("count", totalNoTeamInspection + "/" + teamNoTeamInspection);
					inspection.put("duration", "This Week");
					inspection.put("teamcount", 0);

					summaryArr.put(inspection);
						
					inspection = new JSONObject();
						
					totalNoTeamInspection = countThisWeek + today + countThisMonth;
					teamNoTeamInspection = countThisWeek + today + countThisMonth + countThisMonthTeamInspection + countTodayTeamInspection + countThisWeekLateTeamInspection;

						inspection.put("name", "This Month Inspection");
						inspection.put("count", totalNoTeamInspection + "/" + teamNoTeamInspection );
						inspection.put("duration", "This Month");
						inspection.put("teamcount", 0);

						summaryArr.put(inspection);
				}
					data.put("inspection", summaryArr);
					
					summaryArr = new JSONArray();
					
					// The report entries are fixed and carry "NA" as their count.
					JSONObject report = new JSONObject();
					report.put("name", "Audit Reports");
					report.put("count", "NA");
					summaryArr.put(report);
					report = new JSONObject();
					
					report.put("name", "Inspection History");
					report.put("count", "NA");
					summaryArr.put(report);
					
				data.put("reports", summaryArr);
			}
			
		} catch (Exception ex) {
			// Any exception, including a date parse failure, returns the object built so far,
			// which may lack both keys.
			ex.printStackTrace();
			
		}
		
		return data;
	}



    /**
     * Builds the dashboard inspection list of a worker, filtered by the due
     * period ("dueFlag") and the assignment state ("isAssigned").
     *
     * @param json array whose first object holds workerId, dueFlag and isAssigned
     */
    public final JSONObject getDashboardInspectionList(JSONArray json)
            throws JSONException {
        String query = "";
        JSONObject jsonData = new JSONObject();
        JSONArray jsonObjectList = null;
        JSONObject obj = json.optJSONObject(0);
        String personId = obj.optString("workerId");
        String flag = obj.optString("dueFlag");
        String assignedFilter = obj.optString("isAssigned");

        // The two conditions together are true for any non-null counts, so this filter keeps every
        // row whatever its assignment.
        String assignedStepsFilter = "AssignedSteps <> TotalSteps" + " or "
                + "AssignedSteps = TotalSteps";
        if (personId != null && flag != null) {
            Cursor cursor = null;
            try {
                String monthEndDate = "";
                String mThisWeek = "";
                String weekDate = "";
                // Both boundaries are parsed with "yyyy-MM-dd", so mEndDate is midnight of the
                // last day of this month and msatrtDate is midnight of the first day of next week.
                monthEndDate = getPeriodEndDate("thismonth");
                mThisWeek = getDayAfterPeriodEnd("thisweek");

                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                Date msatrtDate = formatDate.parse(mThisWeek);
                Date mEndDate = formatDate.parse(monthEndDate);
                if (msatrtDate.after(mEndDate)) {
                    weekDate = "'" + getDayAfterPeriodEnd("thisweek") + "'";
                }
                int assignmentDPCLevel = getAssignmentLevel(personId);
                // the worker id is bound for every '?' in the query
                String[] queryArgs = new String[]{personId};
                // Level 3 reads all latest pending inspections of the person's company.
                // "UnAssigned" keeps those with a step lacking a technician, "OverAll" keeps all,
                // and any other filter keeps only fully assigned ones.
                if (assignmentDPCLevel == 3) {
                    // every inspection of the worker's company
                    if ("UnAssigned".equalsIgnoreCase(assignedFilter)) {
                        // The date slot keeps next service dates up to 30 days from today with no
                        // lower bound, so overdue rows are loaded as well and split by flag in
                        // Java below.
                        query = String
                                .format(
                                        "SELECT NextServiceDate, TotalSteps, AssignedSteps, InspectionId,InventoryID, ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID , TotalCompletedSteps from ( "
                                                + "SELECT NextServiceDate, COUNT(InspectionStepId) TotalSteps,SUM(Assigned) AssignedSteps, InspectionId,InventoryID,  ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID,SUM(CompletedSteps) as TotalCompletedSteps  "
                                                + "FROM("
                                                + "SELECT im.InspectionId, isv.InspectionStepId,CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 ELSE 0 END AS Assigned, im.NextServiceDate, ii.InventoryID,i.Name as ProductName, ii.AssetType AS Type,"
                                                + "piis.Status, l.Name as location, ii.SerialNumber, i.ShortDescription, ii.AssetId, ii.RFID,CASE WHEN isv.Completed = 1 THEN 1 ELSE 0 END AS CompletedSteps  "
                                                + " FROM SS_AM_Inspections im "
                                                + "JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId) x ON im.DT_CREATED = x.DateCreated  AND im.AssetId = x.AssetId AND im.Deleted = 0 "
                                                + "JOIN SS_AM_InspectionSteps isv ON im.InspectionId = isv.InspectionId AND isv.Deleted = 0 "
                                                + "JOIN SS_AM_Assets ii  ON im.AssetId = ii.AssetId AND ii.Deleted = 0 and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?)  "
                                                + "JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId  AND piis.AllowInspections = 1 AND piis.Deleted = 0 "
                                                + "JOIN SS_AM_Products i ON ii.ProductId = i.ProductId "
                                                + "LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0  "
                                                + "WHERE im.ServiceStatus = 'Pending' AND %s AND ii.Deleted = 0 AND i.deleted = 0 "
                                                + ") a " + "GROUP BY a.InspectionId) where %s "
                                                + "order by NextServiceDate",
                                        "date(im.nextservicedate) <= DATE('NOW','30 DAY')",
                                        "AssignedSteps <> TotalSteps");
                    } else if ("OverAll".equalsIgnoreCase(assignedFilter)) {
                        query = String
                                .format(
                                        "SELECT NextServiceDate, TotalSteps, AssignedSteps, InspectionId,InventoryID, ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID , TotalCompletedSteps from ( "
                                                + "SELECT NextServiceDate, COUNT(InspectionStepId) TotalSteps,SUM(Assigned) AssignedSteps, InspectionId,InventoryID,  ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID,SUM(CompletedSteps) as TotalCompletedSteps  "
                                                + "FROM("
                                                + "SELECT im.InspectionId, isv.InspectionStepId,CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 ELSE 0 END AS Assigned, im.NextServiceDate, ii.InventoryID,i.Name as ProductName, ii.AssetType AS Type,"
                                                + "piis.Status, l.Name as location, ii.SerialNumber, i.ShortDescription, ii.AssetId, ii.RFID,CASE WHEN isv.Completed = 1 THEN 1 ELSE 0 END AS CompletedSteps  "
                                                + " FROM SS_AM_Inspections im "
                                                + "JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId) x ON im.DT_CREATED = x.DateCreated  AND im.AssetId = x.AssetId AND im.Deleted = 0 "
                                                + "JOIN SS_AM_InspectionSteps isv ON im.InspectionId = isv.InspectionId AND isv.Deleted = 0 "
                                                + "JOIN SS_AM_Assets ii  ON im.AssetId = ii.AssetId AND ii.Deleted = 0 and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?)  "
                                                + "JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId  AND piis.AllowInspections = 1 AND piis.Deleted = 0 "
                                                + "JOIN SS_AM_Products i ON ii.ProductId = i.ProductId "
                                                + "LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0  "
                                                + "WHERE im.ServiceStatus = 'Pending' AND %s AND ii.Deleted = 0 AND i.deleted = 0 "
                                                + ") a " + "GROUP BY a.InspectionId) where %s "
                                                + "order by NextServiceDate",
                                        "date(im.nextservicedate) <= DATE('NOW','30 DAY')",
                                        assignedStepsFilter);
                    } else {
                        query = String
                                .format(
                                        "SELECT NextServiceDate, TotalSteps, AssignedSteps, InspectionId,InventoryID, ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID , TotalCompletedSteps from ( "
                                                + "SELECT NextServiceDate, COUNT(InspectionStepId) TotalSteps,SUM(Assigned) AssignedSteps, InspectionId,InventoryID,  ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID,SUM(CompletedSteps) as TotalCompletedSteps  "
                                                + "FROM("
                                                + "SELECT im.InspectionId, isv.InspectionStepId,CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 ELSE 0 END AS Assigned, im.NextServiceDate, ii.InventoryID,i.Name as ProductName, ii.AssetType AS Type,"
                                                + "piis.Status, l.Name as location, ii.SerialNumber, i.ShortDescription, ii.AssetId, ii.RFID,CASE WHEN isv.Completed = 1 THEN 1 ELSE 0 END AS CompletedSteps  "
                                                + " FROM SS_AM_Inspections im "
                                                + "JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId) x ON im.DT_CREATED = x.DateCreated  AND im.AssetId = x.AssetId AND im.Deleted = 0 "
                                                + "JOIN SS_AM_InspectionSteps isv ON im.InspectionId = isv.InspectionId AND isv.Deleted = 0 "
                                                + "JOIN SS_AM_Assets ii  ON im.AssetId = ii.AssetId AND ii.Deleted = 0 and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?)  "
                                                + "JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId  AND piis.AllowInspections = 1 AND piis.Deleted = 0 "
                                                + "JOIN SS_AM_Products i ON ii.ProductId = i.ProductId "
                                                + "LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0  "
                                                + "WHERE im.ServiceStatus = 'Pending' AND %s AND ii.Deleted = 0 AND i.deleted = 0 "
                                                + ") a " + "GROUP BY a.InspectionId) where %s "
                                                + "order by NextServiceDate",
                                        "date(im.nextservicedate) <= DATE('NOW','30 DAY')",
                                        "AssignedSteps = TotalSteps");
                    }
                } else {
                    // inspections of the worker and of the persons they manage
                    String queryTemplate;
                    if (assignmentDPCLevel == 2) {
                        // also takes inspections that still have unassigned steps
                        queryTemplate = "SELECT NextServiceDate, TotalSteps, AssignedSteps, InspectionId,InventoryID, ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID, TotalCompletedSteps from (   "
                                + "SELECT NextServiceDate, COUNT(InspectionStepId) TotalSteps,SUM(Assigned) AssignedSteps, InspectionId,InventoryID,  ProductName, Type,Status, location, SerialNumber, ShortDescription,  "
                                + " AssetId, RFID,SUM(CompletedSteps) as TotalCompletedSteps    "
                                + "FROM(SELECT im.InspectionId, isv.InspectionStepId,CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1  ELSE 0 END AS Assigned, im.NextServiceDate, ii.InventoryID,i.Name as ProductName, ii.AssetType AS Type,"
                                + "piis.Status, l.Name as location, ii.SerialNumber, i.ShortDescription, ii.AssetId, ii.RFID, "
                                + "CASE WHEN isv.Completed = 1 THEN 1 ELSE 0 END AS CompletedSteps  "
                                + "FROM SS_AM_Inspections im "
                                + "JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId) x ON im.DT_CREATED = x.DateCreated  AND im.AssetId = x.AssetId AND im.Deleted = 0  "
                                + "JOIN ( SELECT DISTINCT InspectionId FROM SS_AM_InspectionSteps isv INNER JOIN ( select ? AS PersonId   "
                                + "union select PersonId from ss_wM_Persons where manager_PersonId = ? ) persons ON   "
                                + "isv.ServiceTechinician_PersonId = persons.PersonId OR isv.ServiceTechinician_PersonId IS NULL) assignedInspection   "
                                + "ON im.InspectionId = assignedInspection.InspectionId   "
                                + "JOIN SS_AM_InspectionSteps isv ON im.InspectionId = isv.InspectionId   AND isv.Deleted = 0 "
                                + "JOIN SS_AM_Assets ii   ON im.AssetId = ii.AssetId AND ii.Deleted = 0 and ii.CompanyId = (select parent_CompanyId from ss_wM_Persons where PersonId=?)  "
                                + "JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId   AND piis.Deleted = 0   AND piis.AllowInspections = 1 JOIN SS_AM_Products i ON ii.ProductId = i.ProductId "
                                + "LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0   "
                                + "WHERE im.ServiceStatus = 'Pending' AND %s AND ii.Deleted = 0 AND i.deleted = 0 ) a GROUP BY a.InspectionId ) where %s order by NextServiceDate";
                    } else {
                        // Below level 2, an inspection needs at least one step held by the person
                        // or by someone they manage.
                        queryTemplate = "SELECT NextServiceDate, TotalSteps, AssignedSteps, InspectionId,InventoryID, ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID,TotalCompletedSteps from ( "
                                + "SELECT NextServiceDate, COUNT(InspectionStepId) TotalSteps,SUM(Assigned) AssignedSteps, InspectionId,InventoryID,  ProductName, Type,Status, location, SerialNumber, ShortDescription, AssetId, RFID,SUM(CompletedSteps) as TotalCompletedSteps  "
                                + "FROM("
                                + "SELECT im.InspectionId, isv.InspectionStepId,CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1 ELSE 0 END AS Assigned, im.NextServiceDate, ii.InventoryID,i.Name as ProductName, ii.AssetType AS Type,"
                                + "piis.Status, l.Name as location, ii.SerialNumber, i.ShortDescription, ii.AssetId, ii.RFID, CASE WHEN isv.Completed = 1 THEN 1 ELSE 0 END AS CompletedSteps "
                                + "FROM SS_AM_Inspections im "
                                + "JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId AND im.Deleted = 0 "
                                + "JOIN ( "
                                + "SELECT DISTINCT InspectionId FROM SS_AM_InspectionSteps isv INNER JOIN ( "
                                + "select ? AS PersonId "
                                + "union select PersonId from SS_WM_Persons where Manager_PersonId = ? ) persons ON isv.ServiceTechinician_PersonId = persons.PersonId) assignedInspection "
                                + "ON im.InspectionId = assignedInspection.InspectionId "
                                + "JOIN SS_AM_InspectionSteps isv ON im.InspectionId = isv.InspectionId AND isv.Deleted = 0 "
                                + "JOIN SS_AM_Assets ii ON im.AssetId = ii.AssetId AND ii.Deleted = 0 and ii.CompanyId = (select Parent_CompanyId from SS_WM_Persons where PersonId=?) "
                                + "JOIN SS_AM_AssetStatuses piis ON ii.AssetStatusId = piis.AssetStatusId AND piis.AllowInspections = 1 AND piis.Deleted = 0 "
                                + "JOIN SS_AM_Products i ON ii.ProductId = i.ProductId "
                                + "LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 "
                                + "WHERE im.ServiceStatus = 'Pending' AND %s AND ii.Deleted = 0 AND i.deleted = 0 "
                                + ") a " + "GROUP BY a.InspectionId ) where %s "
                                + "order by NextServiceDate";
                    }
                    // Level 1 always gets every row, whatever isAssigned says. Other levels follow
                    // the same isAssigned rules as level 3, with an unrecognised value keeping
                    // only fully assigned inspections.
                    if ("UnAssigned".equalsIgnoreCase(assignedFilter) && assignmentDPCLevel != 1) {
                        query = String.format(queryTemplate,
                                "date(im.nextservicedate) <= DATE('NOW','30 DAY')",
                                "AssignedSteps <> TotalSteps");
                    } else if ("OverAll".equalsIgnoreCase(assignedFilter) && assignmentDPCLevel != 1) {
                        query = String.format(queryTemplate,
                                "date(im.nextservicedate) <= DATE('NOW','30 DAY')",
                                assignedStepsFilter);
                    } else if (assignmentDPCLevel == 1) {
                        query = String.format(queryTemplate,
                                "date(im.nextservicedate) <= DATE('NOW','30 DAY')",
                                assignedStepsFilter);
                    } else {
                        query = String.format(queryTemplate,
                                "date(im.nextservicedate) <= DATE('NOW','30 DAY')",
                                "AssignedSteps = TotalSteps");
                    }
                    // The template has three "?", bound in order to the person, the manager id for
                    // the team subquery, and the person whose company limits the assets.
                    queryArgs = new String[]{personId, personId, personId};
                }

                cursor = database.query(query, queryArgs);

                SimpleDateFormat formatter;
                Date fomratedLocalZoneDate;
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateInLocalZone = sdf.format(cal.getTime());

                String serverTimeZone = Application.getPreferences().getString(
                        R.string.prefServerTimeZone, "");
                String branchTimeZone = Application.getPreferences().getString(
                        R.string.prefCompanyTimeZone, "");
                // Today in the company zone, cut to midnight, is the reference day for the flag
                // filters below.
                dateInLocalZone = TimeZoneConverter.convertDateToZone(
                        dateInLocalZone, branchTimeZone);
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                fomratedLocalZoneDate = formatter.parse(dateInLocalZone);
                List<String> list = new ArrayList<String>();
                if (cursor != null && cursor.moveToFirst()) {
                    jsonObjectList = new JSONArray();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (cursor.getString(0) != null) {
                            JSONArray inspection = new JSONArray();
                            inspection.put(0, cursor.getString(4));
                            inspection.put(1, cursor.getString(5));
                            inspection.put(2, cursor.getString(6));
                            inspection.put(3, cursor.getString(7));
                            inspection.put(4, cursor.getString(8));
                            inspection.put(5, cursor.getString(9));
                            if (cursor.getString(0) != null) {
                                // next service date moved from the server zone to the company zone
                                inspection.put(6, TimeZoneConverter
                                        .convertDateBetweenZones(
                                                cursor.getString(0),
                                                serverTimeZone,
                                                branchTimeZone));
                            }
                            inspection.put(7, cursor.getString(10));
                            inspection.put(8, cursor.getString(11));
                            inspection.put(9, cursor.getString(12));
                            String totalSteps = cursor.getString(1);
                            String assignedSteps = cursor.getString(2);
                            int itotalSteps = Integer.parseInt(totalSteps);
                            int iassignedSteps = Integer
                                    .parseInt(assignedSteps);
                            // "Assigned" always shows the DASHBOARD_ALL label. "OverAll" shows it
                            // only when every step has a technician, otherwise "assigned/total"
                            // such as "2/5". Any other filter always shows "assigned/total".
                            // Position 11 is never set, so org.json pads it with null.
                            if (assignedFilter.equalsIgnoreCase("Assigned")) {
                                inspection
                                        .put(
                                                10,
                                                Application
                                                        .getPreferences()
                                                        .getLabel(
                                                                "DASHBOARD_ALL",
                                                                ""));
                            } else if (assignedFilter
                                    .equalsIgnoreCase("OverAll")) {
                                if (itotalSteps == iassignedSteps) {
                                    inspection
                                            .put(
                                                    10,
                                                    Application
                                                            .getPreferences()
                                                            .getLabel(
                                                                    "DASHBOARD_ALL",
                                                                    ""));

                                } else {
                                    inspection
                                            .put(10, iassignedSteps + "/"
                                                    + itotalSteps);
                                }
                            } else {
                                inspection.put(10, iassignedSteps + "/" + itotalSteps);
                            }
                            // Position 12 is "1" when the completed count in column 13 equals the
                            // step total, meaning every step is completed.
                            if ((itotalSteps) == Integer
                                    .parseInt(cursor.getString(13))) {
                                inspection.put(12, "1");
                            } else {
                                inspection.put(12, "0");
                            }
                            jsonObjectList.put(i, inspection);
                        }
                        cursor.moveToNext();
                    }

                }
                JSONArray inspList = new JSONArray();
                JSONArray todayList = new JSONArray();
                JSONArray weekList = new JSONArray();
                JSONArray monthList = new JSONArray();
                // Each flag filters by day in the company zone: "overdue" keeps days before today,
                // "today" keeps today, "thisweek" and "thismonth" keep today onward up to their
                // end, and "allInspections" keeps everything. An unknown flag writes no
                // "inspectionList".
                if (flag.compareToIgnoreCase("overdue") == 0) {
                    if (jsonObjectList == null) {
                        jsonData.put("inspectionList", inspList);
                    } else {
                        for (int i = 0; i < jsonObjectList.length(); i++) {
                            if ((jsonObjectList.getJSONArray(i) != null)) {
                                JSONArray jsonObj = jsonObjectList
                                        .getJSONArray(i);
                                Date inspDate = formatter.parse(jsonObj
                                        .getString(6));
                                if (fomratedLocalZoneDate.after(inspDate)) {
                                    inspList.put(jsonObj);
                                }
                                jsonData.put("inspectionList", inspList);
                            }
                        }
                    }
                } else if (flag.compareToIgnoreCase("today") == 0) {
                    if (jsonObjectList == null) {
                        jsonData.put("inspectionList", todayList);
                    } else {
                        for (int i = 0; i < jsonObjectList.length(); i++) {
                            if (jsonObjectList.getJSONArray(i) != null) {
                                JSONArray jsonObj = jsonObjectList
                                        .getJSONArray(i);
                                Date inspDate = formatter.parse(jsonObj
                                        .getString(6));
                                if (fomratedLocalZoneDate
                                        .compareTo(inspDate) == 0) {
                                    todayList.put(jsonObj);
                                }
                            }
                            jsonData.put("inspectionList", todayList);
                        }
                    }
                } else if (flag.compareToIgnoreCase("thisweek") == 0) {
                    if (jsonObjectList == null) {
                        jsonData.put("inspectionList", weekList);
                    } else {
                        for (int i = 0; i < jsonObjectList.length(); i++) {
                            if (jsonObjectList.getJSONArray(i) != null) {
                                JSONArray jsonObj = jsonObjectList
                                        .getJSONArray(i);
                                Date inspDate = formatter.parse(jsonObj
                                        .getString(6));
                                // A day counts for this week when it is today or later and is
                                // either before next week's first day or exactly the month's last
                                // day.
                                if ((fomratedLocalZoneDate
                                        .compareTo(inspDate) == 0 || inspDate
                                        .after(fomratedLocalZoneDate))
                                        && (inspDate.compareTo(mEndDate) == 0 || msatrtDate
                                        .after(inspDate))) {
                                    weekList.put(jsonObj);
                                }
                            }
                            jsonData.put("inspectionList", weekList);
                        }
                    }
                } else if (flag.compareToIgnoreCase("thismonth") == 0) {
                    if (jsonObjectList == null) {
                        jsonData.put("inspectionList", monthList);
                    } else {
                        for (int i = 0; i < jsonObjectList.length(); i++) {
                            if (jsonObjectList.getJSONArray(i) != null) {
                                JSONArray jsonObj = jsonObjectList
                                        .getJSONArray(i);
                                Date inspDate = formatter.parse(jsonObj
                                        .getString(6));
                                if ((fomratedLocalZoneDate
                                        .compareTo(inspDate) == 0 || inspDate
                                        .after(fomratedLocalZoneDate))
                                        && (inspDate.compareTo(mEndDate) == 0 || mEndDate
                                        .after(inspDate))) {
                                    monthList.put(jsonObj);
                                }
                            }
                            jsonData.put("inspectionList", monthList);
                        }
                    }
                } else if (flag.compareToIgnoreCase("allInspections") == 0) {
                    // return all of the inspections in the database
                    if (jsonObjectList == null) {
                        jsonData.put("inspectionList", new JSONArray());
                    } else {
                        jsonData.put("inspectionList", jsonObjectList);
                    }
                }

            } catch (Exception e) {
                // Any exception, including a date parse failure on a row, returns jsonData as
                // built so far.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return jsonData;
    }

    // get inspections of product under available inventoryids
    public final JSONArray getProductInspectionCounts(
            HashMap<Integer, String> idsList
    ) {
        Cursor cursor = null;
        JSONArray arr = new JSONArray();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, String> entry : idsList.entrySet()) {
            // quotes inside an id are doubled so the id stays one SQL literal
            builder.append("'" + String.valueOf(entry.getValue()).replace("'", "''") + "'");
            builder.append(",");
        }
        // Drops the trailing comma; the map must not be empty, since setLength(-1) on an empty
        // builder throws.
        builder.setLength(builder.length() - 1);
        // Counts pending non-deleted inspections per product across the given assets. AssetId in
        // each result row comes from one row of its product group, so with several assets per
        // product only one asset id is returned.
        String query = String
                .format(
                        "select  pci.name,pci.ProductId, pcii.AssetId, count(pci.ProductId),pci.MfgPartNo from SS_AM_Products pci join SS_AM_Assets pcii on pci.ProductId=pcii.ProductId JOIN SS_AM_Inspections im on im.AssetId = pcii.AssetId and im.ServiceStatus='Pending' and im.deleted=0 "
                                + " where pcii.AssetId in(%s) group by  pci.ProductId", builder
                );

        try {

            cursor = database.query(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                for (int i = 0; i < cursor.getCount(); i++) {

                    JSONObject obj = new JSONObject();
                    obj.put("name", cursor.getString(0));
                    obj.put("PC_itemGuid", cursor.getString(1));
                    obj.put("itemInventoryIdGuid", cursor.getString(2));
                    obj.put("noOfInspections", cursor.getString(3));
                    obj.put("Mgfrno", cursor.getString(4));
                    arr.put(obj);
                    cursor.moveToNext();
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught here; an SQL error leaves the method.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arr;
    }




    /**
     * Returns the ids of the latest pending inspections of the given assets whose product id
     * equals the second argument; one "?" per asset keeps the ids bound.
     */
    private ArrayList<String> findPendingInspectionIds(HashMap<Integer, String> assetGuids, String locationCode) {
        ArrayList<String> inspectionIds = new ArrayList<>();
        ArrayList<String> queryArgs = new ArrayList<>();
        String ids = "";
        for (Map.Entry<Integer, String> entry : assetGuids.entrySet()) {
            ids += "?" + ",";
            queryArgs.add(entry.getValue());
        }

        // Removes the last comma; an empty map throws here, because substring receives -1.
        ids = ids.substring(0, ids.length() - 1);
        // Added after the asset ids because its "?" follows the IN list in the SQL.
        queryArgs.add(locationCode);

        String query = String.format("select InspectionId from  SS_AM_Inspections im " +
                "join SS_AM_Assets pci on im.AssetId = pci.AssetId and pci.deleted=0 " +
                "JOIN (SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED =  x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 " +
                "join SS_AM_Products pcitm on pcitm.ProductId = pci.ProductId and pcitm.deleted=0 " +
                "where im.AssetId in (%s) and pcitm.ProductId =? and im.ServiceStatus='Pending' and im.deleted=0", ids);
        Cursor cursor = null;

        try {
            cursor = database.query(query, queryArgs.toArray(new String[0]));

            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    inspectionIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return inspectionIds;
    }

    public final JSONArray getInspectionStepsJson(HashMap<Integer, String> assetGuids, String locationCode) {
        JSONArray detailJsonArray = new JSONArray();
        JSONArray jsonArray = new JSONArray();

        ArrayList<String> inspectionIds = findPendingInspectionIds(assetGuids, locationCode);
        String inspectionInString = "";

        for (String inspectionId : inspectionIds) {
            inspectionInString += "?" + ",";
        }
        // With no pending inspection the IN list stays empty; SQLite accepts that and matches
        // nothing, so the method returns one empty group.
        if (inspectionInString.length() > 0) {
            inspectionInString = inspectionInString.substring(0, inspectionInString.length() - 1);
        }
        String query;

        // comment and snapshot columns are only loaded for a single inspection
        if (inspectionIds.size() == 1) {
            query = String.format("select pci.inventoryId, pci.AssetId, isv.passed, isv.completed, isv.InspectionStepId," +
                    " isv.sequence,isv.InspectionId,isv.comment,isv.snapshot from SS_AM_Assets pci " +
                    "join SS_AM_Inspections pcim " +
                    "on pcim.AssetId = " +
                    "pci.AssetId join" +
                    " SS_AM_InspectionSteps isv " +
                    "on pcim.InspectionId=isv.InspectionId " +
                    "where isv.InspectionId in (%s) " +
                    " and pcim.servicestatus='Pending' " +
                    "order by isv.sequence", inspectionInString);
        } else {

            query = String.format("select pci.inventoryId, pci.AssetId, isv.passed, isv.completed, isv.InspectionStepId," +
                    " isv.sequence,isv.InspectionId from SS_AM_Assets pci " +
                    "join SS_AM_Inspections pcim " +
                    "on pcim.AssetId = " +
                    "pci.AssetId join" +
                    " SS_AM_InspectionSteps isv " +
                    "on pcim.InspectionId=isv.InspectionId " +
                    "where isv.InspectionId in (%s) " +
                    " and pcim.servicestatus='Pending' " +
                    "order by isv.sequence", inspectionInString);
        }

        Cursor cursor = null;

        try {
            cursor = database.query(query, inspectionIds.toArray(new String[0]));

            if (cursor != null && cursor.moveToFirst()) {
                int currentSeq = -1;

                // rows are grouped into one array per sequence number
                for (int i = 0; i < cursor.getCount(); i++) {

                    JSONObject detailJson = new JSONObject();
                    // Rows arrive ordered by sequence, so equal sequences are adjacent: sequences
                    // 1, 1, 2 give [[row1, row2], [row3]]. A change of sequence closes the current
                    // group before the row starts a new one. The sequence text must parse as an
                    // int.
                    if (currentSeq == -1 || currentSeq == Integer.parseInt(cursor.getString(5))) {

                        detailJson.put("inventoryId", cursor.getString(0));
                        detailJson.put("inventoryguid", cursor.getString(1));
                        detailJson.put("passed", cursor.getString(2));
                        detailJson.put("completed", cursor.getString(3));
                        detailJson.put("inspection_value_ext_guid", cursor.getString(4));
                        detailJson.put("sequance", cursor.getString(5));
                        detailJson.put("itemmaintainance", cursor.getString(6));
                        // Only the single-inspection query has more than 7 columns, so this test
                        // decides whether the comment and snapshot are read.
                        if (cursor.getColumnCount() > 7) {
                            if (!cursor.isNull(7)) {
                                detailJson.put("comment", cursor.getString(7));
                            }
                            // Snapshots are written to storage through decodeRawText, with the
                            // step id as the file name.
                            if (!cursor.isNull(8))
                                detailJson.put("snapshot", decodeRawText(cursor.getBlob(8), cursor.getString(4)));
                        }

                        detailJsonArray.put(detailJson);

                    } else {
                        jsonArray.put(detailJsonArray);
                        detailJsonArray = new JSONArray();
                        detailJson.put("inventoryId", cursor.getString(0));
                        detailJson.put("inventoryguid", cursor.getString(1));
                        detailJson.put("passed", cursor.getString(2));
                        detailJson.put("completed", cursor.getString(3));
                        detailJson.put("inspection_value_ext_guid", cursor.getString(4));
                        detailJson.put("sequance", cursor.getString(5));
                        detailJson.put("itemmaintainance", cursor.getString(6));
                        if (cursor.getColumnCount() > 7) {
                            if (!cursor.isNull(7)) {
                                detailJson.put("comment", cursor.getString(7));
                            }
                            if (!cursor.isNull(8))
                                detailJson.put("snapshot", decodeRawText(cursor.getBlob(8), cursor.getString(4)));
                        }
                        detailJsonArray.put(detailJson);
                    }
                    currentSeq = Integer.parseInt(cursor.getString(5));
                    cursor.moveToNext();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            // The last group is added in finally, so the result always holds at least one array,
            // even when no rows came back or an exception occurred.
            jsonArray.put(detailJsonArray);
        }

        return jsonArray;
    }


    /**
     * Returns the Sequential value of the first template whose product id equals the argument, or
     * -1 when none exists.
     */
    public final int getTemplateSequential(String locationCode) {
        int sequential = -1;
        Cursor cursor = null;

        try {
            String sqlquery = "select Sequential from SS_AM_InspectionTemplates insTemp where InspectionTemplateId in (select InspectionTemplateId " +
                    "from SS_AM_InspectionTemplates ins join SS_AM_Products pci on pci.ProductId = ins.ProductId " +
                    "where pci.ProductId = ?)";

            cursor = database.query(sqlquery, new String[]{locationCode});

            if (cursor != null && cursor.moveToFirst()) {
                sequential = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return sequential;
    }

    /**
     * True when the step exists and its technician is the person or someone they manage; the
     * Completed value does not affect the result.
     */
    public final boolean isStepCompletedByPerson(String stepGuid, String personGuid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.query("select Completed from SS_AM_InspectionSteps isv where isv.ServiceTechinician_PersonId in (select ? AS PersonId union select PersonId from " +
                    "SS_WM_Persons where Manager_PersonId =?) and isv.InspectionStepId = ?", new String[]
                    {personGuid, personGuid, stepGuid});
            if (cursor.moveToFirst()) {
                int completed = cursor.getInt(0);
                result = true;
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Like isStepCompletedByPerson, but also true for a step with no technician.
     */
    public final boolean isStepAvailableToPerson(String stepGuid, String personGuid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.query("select Completed from SS_AM_InspectionSteps isv where (isv.ServiceTechinician_PersonId in (select ? AS PersonId union select PersonId from " +
                    "SS_WM_Persons where Manager_PersonId = ?) or isv.ServiceTechinician_PersonId is null) and isv.InspectionStepId = ?", new String[]
                    {personGuid, personGuid, stepGuid});
            if (cursor.moveToFirst()) {
                int completed = cursor.getInt(0);
                result = true;
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same condition as isStepAvailableToPerson, with the arguments bound in a different order;
     * true when any matching row exists.
     */
    public final boolean isStepAccessible(String stepGuid, String personGuid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.query("select Completed,ServiceTechinician_PersonId from SS_AM_InspectionSteps isv where isv.InspectionStepId = ? and " +
                    "( isv.ServiceTechinician_PersonId is null or  isv.ServiceTechinician_PersonId in ( select ? AS PersonId union select PersonId from " +
                    "SS_WM_Persons where Manager_PersonId = ?))", new String[]
                    {stepGuid, personGuid, personGuid});
            if (cursor.moveToFirst()) {
                result = true;
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns the step's Completed value when the step is unassigned or held by the person or
     * someone they manage, otherwise -1.
     */
    public final int getStepCompletedStatus(String stepGuid, String PersonGuid) {
        int completed = -1;
        Cursor cursor = null;
        try {
            cursor = database.query("select Completed from SS_AM_InspectionSteps isv where isv.InspectionStepId =? and " +
                    "( isv.ServiceTechinician_PersonId is null or  isv.ServiceTechinician_PersonId in ( select ? AS PersonId union select PersonId from " +
                    "SS_WM_Persons where Manager_PersonId = ?))", new String[]
                    {stepGuid, PersonGuid, PersonGuid});
            if (cursor.moveToFirst()) {
                completed = cursor.getInt(0);
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return completed;
    }

    /**
     * True only when the step is held by exactly this person, not by someone they manage, and its
     * Completed value is 0.
     */
    public final boolean isStepPendingForPerson(String stepGuid, String PersonGuid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.query("select Completed from SS_AM_InspectionSteps isv where isv.ServiceTechinician_PersonId =? and isv.InspectionStepId  = ?", new String[]
                    {PersonGuid, stepGuid});
            if (cursor.moveToFirst()) {
                int completed = cursor.getInt(0);
                if (completed == 0)
                    result = true;
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Saves the product's image through decodeBase64Text under the product id and returns the
     * result under "image"; any exception is printed and yields an object without that key.
     */
    public final JSONObject getProductDetails(String locationCode) {
        JSONObject detailJson = new JSONObject();
        Cursor cursor = null;
        try {
            String query = "SELECT image from SS_AM_Products where ProductId=?";
            cursor = database.query(query, new String[]{locationCode});
            if (cursor.moveToFirst()) {
                detailJson.put("image", decodeBase64Text(cursor.getBlob(0), locationCode));
            }
        } catch (Exception ex)

        {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return detailJson;
    }

    /**
     * Returns the result of saving the image of the asset's product, matched on both product and
     * project, under the asset id as name; returns null when nothing matches.
     */
    public final String getAssetImagePath(String assetGuid) {
        Cursor cursor = null;
        String image = null;
        System.out.println("assetID : " + assetGuid);
        try {
            String query = "SELECT prod.image, asst.ProductId from SS_AM_Products as prod join SS_AM_Assets as asst on prod.ProductId = asst.ProductId and prod.projectId = asst.projectId where asst.AssetId=?";
            cursor = database.query(query, new String[]{assetGuid});
            if (cursor.moveToFirst()) {
                image = decodeBase64Text(cursor.getBlob(0), assetGuid);
                System.out.println("ProductId : " + cursor.getString(1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return image;
    }

    /**
     * Returns the Completed value of a step held by exactly this person, or -1.
     */
    public final int getStepCompletedForPerson(String stepGuid, String PersonGuid) {
        int completed = -1;
        Cursor cursor = null;
        try {
            cursor = database.query("select Completed from SS_AM_InspectionSteps isv where isv.ServiceTechinician_PersonId =? and " +
                    "isv.InspectionStepId = ?", new String[]
                    {PersonGuid, stepGuid});
            if (cursor.moveToFirst()) {
                completed = cursor.getInt(0);
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return completed;
    }


    /**
     * Returns the step's Completed value whoever holds it, or -1 when no such step exists;
     * saveInspection writes 1 there.
     */
    public final int getStepCompleted(String stepGuid) {
        int completed = -1;
        Cursor cursor = null;
        try {
            cursor = database.query("Select Completed from SS_AM_InspectionSteps where InspectionStepId =?", new String[]{stepGuid});
            if (cursor.moveToFirst()) {
                completed = cursor.getInt(0);
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return completed;
    }

    /**
     * Returns the step id of the given sequence in the latest pending inspection of each asset,
     * keyed by asset id, or null when nothing matches.
     */
    public final HashMap<String, String> getStepValueGuids(ArrayList<String> assetGuids, String sequence) {
        // Null in, null out; an empty list throws at the substring below, because the id list is
        // empty.
        if (assetGuids == null) {
            return null;
        }
        ArrayList<String> queryArgs = new ArrayList<>();
        // The sequence goes first because its "?" precedes the IN list.
        queryArgs.add(sequence);
        String ids = "";
        for (String assetGuid : assetGuids) {
            ids += "?" + ",";
            queryArgs.add(assetGuid);
        }

        ids = ids.substring(0, ids.length() - 1);

        String query = String.format("select isv.InspectionStepId, isv.completed,isv.passed, isv.sequence,ii.AssetId " +
                "FROM SS_AM_Inspections im " +
                "JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId AND im.Deleted = 0 " +
                "JOIN SS_AM_InspectionSteps isv ON im.InspectionId = isv.InspectionId and  isv.Deleted = 0 " +
                "JOIN SS_AM_Assets ii ON im.AssetId = ii.AssetId AND ii.Deleted = 0  " +
                "WHERE im.ServiceStatus = 'Pending' AND sequence =(?) AND ii.AssetId in (%s)", ids);
        HashMap<String, String> stepIds = null;
        Cursor cursor = null;
        try {
            cursor = database.query(query, queryArgs.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                stepIds = new HashMap<>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Keyed by asset id; when an asset has several matching steps, the last row
                    // read wins. A null result, rather than an empty map, means no row matched.
                    stepIds.put(cursor.getString(4), cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return stepIds;
    }


    private void logInspectionRows() {
        Cursor cursor = null;
        try {
            cursor = database.query("select * from SS_AM_Inspections", null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {

                    String inspectionid = cursor.getString(5);
                    String servicestatus = cursor.getString(7);
                    String snapshot = cursor.getString(8);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns permission level for the user identified by {@code personID}.
     * 0 - no permissions
     * 1 - may assign or perform inspections
     * 2 - assigned to team
     * 3 - assigned to Site
     */
    public final int getAssignmentLevel(String personID) {
        int assignedToSite = 0;
        int assignedToTeam = 0;
        int assignedToInspection = 0;
        int performInspection = 0;
        Cursor cursor = null;
        try {
            String query = "select ifnull(AssignInspection,0), " +
                    "ifnull(PerformInspection,0), " +
                    "ifnull(AssignInspectionToworkerAtSiteLevel, 0)," +
                    "ifnull(AssignInspectionToworkerAtTeamLevel, 0), " +
                    "isManager from SS_UM_Groups where groupId in " +
                    "(select u.groupId from ss_UM_users u join ss_wm_persons p on p.userProfileId = u.userProfileId and p.personId=?)";
            // Only the first group row is read when the person's users belong to several groups.
            cursor = database.query(query, new String[]{personID});
            if (cursor.moveToFirst()) {
                assignedToInspection = cursor.getInt(0);
                performInspection = cursor.getInt(1);
                assignedToSite = cursor.getInt(2);
                assignedToTeam = cursor.getInt(3);

            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Flags are checked in priority order: site beats team, team beats assign, and either
        // inspection flag gives 1, so site 0, team 1 and assign 1 returns 2. No group row, or an
        // SQL error, leaves every flag 0 and returns 0.
        if (assignedToSite == 1)
            return 3;

        if (assignedToTeam == 1)
            return 2;

        if (assignedToInspection == 1)
            return 1;

        if (performInspection == 1)
            return 1;

        return 0;
    }
}
