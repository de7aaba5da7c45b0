package com.dravotro.inspectionmanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import app.inspection.AppConstants;
import app.inspection.ConnectivityUtils;
import app.inspection.InspectionDatabaseHelper;
import app.inspection.TimeZoneConverter;

import com.honeywell.InspectionManager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvin.android.syncframework.Setup;

public class DatabaseAdapter {

	public Context context;
	private InspectionDatabaseHelper database;

	private String cachedValue = null;
   
	private String personId = null;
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
	 * Returns the last day of the current week ("thisweek") or of the current month
	 * 
	 * @return date formatted as yyyy-MM-dd HH:mm:ss
	 */
	private static String getPeriodEndDate(String period) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endDate;
		if (period.compareToIgnoreCase("thisweek") == 0) {
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this moves to Saturday. For
			// example, a Wednesday (4) adds 3 days. The current time of day is kept, not set to
			// midnight.
			calendar.add(Calendar.DATE, 7 - calendar.get(Calendar.DAY_OF_WEEK));
			endDate = format.format(calendar.getTime());
		} else {
			// For example, the 12th of a 30-day month adds 18 days and lands on the 30th, still at
			// the current time of day.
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
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nextDate;
		if (period.compareToIgnoreCase("thisweek") == 0) {
			// One day past the Saturday of getPeriodEndDate. For example, a Wednesday (4) adds 4
			// days and gives Sunday.
			calendar.add(Calendar.DATE, 7 - calendar.get(Calendar.DAY_OF_WEEK) + 1);
			nextDate = format.format(calendar.getTime());
		} else {
			calendar.add(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1);
			nextDate = format.format(calendar.getTime());
		}
		return nextDate;
	}

	/**
	 * @return current date and time formatted as yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTime() {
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
	public final boolean isSyncScopeChanged() {

		// Option 1 syncs by person and option 2 by site. Any other option, or a null id, returns
		// false and leaves the sync status as it is.
		boolean changed = false;
		boolean isPersonIdFromLogin = Application.getSession().fromLogin;
		int prefSyncOption = Application.getPreferences().getInt(R.string.prefSyncOption, 0);
		// prepareSync sets this field again, and updateSyncIds stores it after a successful sync.
		personId = null;

		if (prefSyncOption == 1) {

			String tmpPersonId;
			if (isPersonIdFromLogin) {
				tmpPersonId = Application.getSession().personId;
			} else {
				tmpPersonId = Application.getSession().selectedPersonId;
			}
			if (tmpPersonId != null) {
				if (Application.getPreferences().getString(R.string.prefSyncUserID, null) != null
						&& tmpPersonId.compareTo(Application.getPreferences().getString(R.string.prefSyncUserID, null)) == 0) {
					// A side effect: the stored scope matches, so the status is marked synced (2).
					Application.getPreferences().putInt(R.string.prefSyncStatus, 2);
				} else {
					changed = true;
				}
			}

		} else if (prefSyncOption == 2) {

			String tmpSiteId = Application.getSession().siteId;
			if (tmpSiteId != null) {
				if (Application.getPreferences().getString(R.string.prefSyncSiteID, null) != null
						&& tmpSiteId.compareTo(Application.getPreferences().getString(R.string.prefSyncSiteID, null)) == 0) {
					Application.getPreferences().putInt(R.string.prefSyncStatus, 2);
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

		String tmpPersonId = null;
		String tmpSiteId = null;
        boolean isPersonIdFromLogin=Application.getSession().fromLogin;
        int prefSyncOption=Application.getPreferences().getInt(R.string.prefSyncOption,0);
        int prefDueLimit=Application.getPreferences().getInt(R.string.prefInspectionDue,-1);

		// Clearing must come first: status 1 records that local data is gone and a full sync is
		// pending. A null id below lowers it to 0.
		Uri delUri = EspProvider.getClearUri();

		if (delUri != null) {
			context.getContentResolver().delete(delUri, null, null);
			Application.getPreferences().putInt(R.string.prefSyncStatus,1);

		}

		if (prefSyncOption == 1) {

			if (isPersonIdFromLogin == true) {

				tmpPersonId = Application.getSession().personId;

			} else {
				tmpPersonId = Application.getSession().selectedPersonId;
			}
            if (tmpPersonId == null)
                Application.getPreferences().putInt(R.string.prefSyncStatus,0);
			Application.getPreferences().putString(R.string.prefSyncSiteID,null);
			// The unused dimension is filled with the all-zero GUID.
			tmpSiteId = "00000000-0000-0000-0000-000000000000";

		} else if (prefSyncOption == 2) {

			tmpSiteId = Application.getSession().siteId;
            if (tmpSiteId == null)
                Application.getPreferences().putInt(R.string.prefSyncStatus,0);
			Application.getPreferences().putString(R.string.prefSyncUserID,null);
			tmpPersonId = "00000000-0000-0000-0000-000000000000";

		}

		String strPrefInspectionDue;

		if (-1 == prefDueLimit)
			strPrefInspectionDue = "-1";

		else
			strPrefInspectionDue = Integer.toString(prefDueLimit);

		// Build the filter used during sync
		if (prefSyncOption == 2) {
			// Only one of companyId or personId is assigned per call. updateSyncIds writes both,
			// so the other keeps its earlier value.
			companyId = tmpSiteId;
			cachedValue = String.format("?Workerid=%s&Company=%s&InspectionDate=%s",
					"00000000-0000-0000-0000-000000000000", tmpSiteId, strPrefInspectionDue);
		} else {
			personId = tmpPersonId;
			cachedValue = String.format("?accessToken=%s&PersonId=%s&ProjectId=%s&InspectionDate=%s",
					AppConstants.userName, Application.getSession().personId,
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
	public final boolean runSync() {

		int result = -1;

		boolean status = false;
        Setup.setServiceUrl(MIMUtilities.getMimUrl());

        // The filter is rebuilt on every call with InspectionDate 1, and it replaces the one
        // prepareSync built.
        cachedValue = String.format("?accessToken=%s&PersonId=%s&ProjectId=%s&InspectionDate=%s",
                AppConstants.userName, Application.getSession().personId,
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

				int iPrefInspectionDue=Application.getPreferences().getInt(R.string.prefInspectionDue,-1);

				if (-1 == iPrefInspectionDue)
					strPrefInspectionDue ="-1";

				else
					strPrefInspectionDue = Integer.toString(iPrefInspectionDue);

				cachedValue =String.format("?accessToken=%s&PersonId=%s&ProjectId=%s&InspectionDate=%s",
						AppConstants.userName, Application.getSession().personId,
                        Application.getPreferences().getString(R.string.prefProjectGuid,""),

						strPrefInspectionDue);

			} // cachedValue == null

			// Execute replication passing in uri and cachedValue
			if (Application.getPreferences().getInt(R.string.prefSyncStatus,0) == 0) {

				result = 0;

			} else {

				//uri format - EspProvider.getSyncUri("Any Name","scope type");
				final Uri syncuri = EspProvider.getSyncUri("AssetInspectionManagerScopeSyncService", "AssetInspectionManagerScope");

				try {

					// The provider reports a successful replication as 1. Any exception is counted
					// as a failure.
					result = context.getContentResolver().update(syncuri, null,cachedValue, null);

				} catch (Exception e) {
					result = -1;
				}

			}

			if (result == 1) { // successful synched


				status = true;
	            Application.getPreferences().getBoolean(R.string.prefnonsyncdata,false);
				// Status 1 means the local data was cleared by prepareSync. The ids are stored
				// only after a sync that follows such a clear.
				if (Application.getPreferences().getInt(R.string.prefSyncStatus,0) == 1) {
				// Store the sync ids used for this sync
					updateSyncIds(true);
	            }
				Application.getPreferences().putInt(R.string.prefSyncStatus,2);
				Application.getPreferences().putLong(R.string.last_success_sync_time,System.currentTimeMillis());
			} else { // unsuccessful synch

				// The stored ids are cleared, so the next isSyncScopeChanged call reports a change
				// and a full resync is prepared.
				if (Application.getPreferences().getInt(R.string.prefSyncStatus,0) == 1)
					updateSyncIds(false); // Reset sync ids to blank values

				status = false;
			} // else

		} // if ConnectivityUtils.isNetworkConnected()

		// When there is no network, this returns false and leaves every preference untouched.
		return status;

	} // runSync

	/**
	 * true stores the ids used by the last prepareSync, and false clears them. Always returns 0.
	 */
	private int updateSyncIds(boolean restoreValues) {

		if (restoreValues) {
			Application.getPreferences().putString(R.string.prefSyncUserID, personId);
			Application.getPreferences().putString(R.string.prefSyncSiteID, companyId);
		} else {
			Application.getPreferences().putString(R.string.prefSyncUserID,
					null);
			Application.getPreferences().putString(R.string.prefSyncSiteID,
					null);
		}
		return 0;
	}
	
	/**
	 * Splits a comma separated list of values into its items, removing
	 * surrounding quotes from quoted items.
	 */
	private static String[] parseValueList(String list) {
		// For example, 'a', "b""c", d gives a, b"c and d. A doubled quote inside a quoted item
		// becomes one quote. String.split drops trailing empty items, and an empty list gives one
		// empty item.
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item.length() >= 2) {
				char quote = item.charAt(0);
				// A single quote character on its own is shorter than 2, so it is kept as it is.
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
	 * Returns an empty object, without "AssetData", when no asset matches or the query throws an
	 * SQLException.
	 */
	private JSONObject buildAssetData(final JSONArray args) throws JSONException {
    	
        JSONObject JSON = new JSONObject();
        JSONArray assetNewSubArray;
        String rfid=args.optString(0);
        Cursor c = null;
        
        try {
		String[] rfidValues = parseValueList(rfid);
		StringBuilder placeholders = new StringBuilder();
		// One "?" per parsed value, so the values are bound as arguments and never placed in the
		// SQL text. For example, three values give "?,?,?".
		for (int p = 0; p < rfidValues.length; p++) {
			if (p > 0)
				placeholders.append(",");
			placeholders.append("?");
		}
		

    	// RFID values are compared with lower(ii.RFID), so callers must pass them in lowercase.
    	// Grouping by assetId gives one row per asset.
    	String sqlString = String.format("SELECT distinct InventoryID, ProductName, Type,  AssetStatus,  AssetLocation, SerialNumber, IFNULL(nextServiceDate, 'NA'), ShortDesc, AssetID, RFID, IFNULL(FirstName, 'Unassigned'), IFNULL(LastName, ' '), sum(Assigned) as Assignedsteps, COUNT(InspectionStepId) as Totalsteps, SUM(TotalCompletedSteps), InspectionId  FROM (SELECT distinct ii.InventoryID as InventoryID, i.Name as ProductName, ii.AssetType as Type, piis.Status as AssetStatus, L.Name as AssetLocation, SerialNumber, im.NextServiceDate, i.ShortDescription as ShortDesc,ii.AssetId as AssetID,RFID,UP.FirstName as FirstName, UP.LastName as LastName,  CASE WHEN isv.ServiceTechinician_PersonId is not null THEN 1  ELSE 0 END as Assigned, isv.InspectionStepId, im.InspectionId as InspectionId, isv.Completed as TotalCompletedSteps   FROM SS_AM_Assets ii   LEFT OUTER JOIN SS_AM_Inspections im on im.AssetId = ii.AssetId and im.deleted = 0 and im.ServiceStatus = 'Pending' LEFT OUTER JOIN ss_am_inspectionsteps isv on im.InspectionId = isv.InspectionId and ii.deleted = 0  LEFT OUTER JOIN SS_AM_Products i on ii.ProductId = i.ProductId and  i.ProjectId = ii.ProjectId  join SS_WM_Persons crp on ii.CompanyId = crp.Parent_CompanyId LEFT OUTER JOIN SS_WM_Persons PR ON ii.AssignedTo_PersonId = PR.PersonId LEFT OUTER JOIN  SS_UM_UserProfiles UP ON UP.UserProfileId = PR.UserProfileId  LEFT OUTER JOIN SS_WM_Locations l on l.LocationId = ii.LocationId  LEFT OUTER JOIN SS_AM_AssetStatuses piis on ii.AssetStatusId = piis.AssetStatusId WHERE i.Deleted = 0 AND ii.Deleted = 0 and (lower(ii.RFID) in( %s ))) group by assetId order by AssetID",placeholders.toString());
    	System.out.println(sqlString);
		c = database.query(sqlString, rfidValues );
		
		if (c.moveToFirst()) {
           int assignedSteps = 0;
            int TotalInspections= 0;
            String ServerTimeZone="", CompanyTimeZone="";
                     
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

                // The query turns a missing date into 'NA'. Its length of 2 keeps it out of the
                // time zone conversion, so it is passed on unchanged.
                if (c.getString(6) != null && c.getString(6).length() > 3) {

                    String sPublishedDate = TimeZoneConverter.convertDateBetweenZones(
                            c.getString(6), ServerTimeZone, CompanyTimeZone);
                    assetNewSubArray.put(6, sPublishedDate);

                } else
                    assetNewSubArray.put(6, c.getString(6));

                assetNewSubArray.put(7, c.getString(7));
                assetNewSubArray.put(8, c.getString(8));
                assetNewSubArray.put(9, c.getString(9));

                // Element 11 is blank whenever column 10 is null, so the pair stays consistent.
                if (!c.isNull(10)) {
                    assetNewSubArray.put(10, c.getString(10));
                    assetNewSubArray.put(11, c.getString(11));
                } else {
                    assetNewSubArray.put(10, "Unassigned");
                    assetNewSubArray.put(11, "");
                }

                // Column 13 is Totalsteps (the step count) and column 14 is the sum of completed
                // flags. Element 12 is "1" only when that sum is nonzero and equals the step
                // count.
                assignedSteps = c.getInt(13);
                TotalInspections = c.getInt(14);

                if (TotalInspections != 0 && assignedSteps == TotalInspections)
                    assetNewSubArray.put(12, "1");
                else
                    assetNewSubArray.put(12, "0");
                assetNewSubArray.put(13, TotalInspections);

                arrAssetData.put(i, assetNewSubArray);
                c.moveToNext();

            }

            JSON.put("AssetData", arrAssetData);

		

		}
	} // try
	catch (SQLException exception) {

		exception.printStackTrace();

	} finally {
		if (c != null)
			c.close();
	} // finally

		return JSON;

	}
	
	 public final JSONObject getAssetStatuses(final JSONArray args)
	            throws JSONException {
	        JSONObject GlobalJson = new JSONObject();
	        int i = 0;
	        Cursor mCursor = null;

	        if (args.optString(0) != null) {
	            try {

	                mCursor = database.query("Select ProjectId,AssetStatusId from SS_AM_Assets where AssetId =? And Deleted =0", new String[]{args.optString(0)});

	                if (mCursor.moveToFirst()) {

	                    String projectId = mCursor.getString(0);
	                    String assetstatusId = mCursor.getString(1);

	                    if (projectId != null || assetstatusId !=null) {

	                        // An asset without a project takes the project of its status.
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

	                        // Lists every non-deleted status of that project. An unknown asset, or
	                        // one where both ids are null, gives an empty object.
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

}
