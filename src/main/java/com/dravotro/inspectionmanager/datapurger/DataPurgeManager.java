/*
 * Purges local worker and asset records older than a retention cut-off, and lists the workers and
 * assets that such a purge concerns. The cut-off is the current time minus the retention
 * preference in 30-day months, as text in the format that NextServiceDate and DT_LastModified are
 * compared against. Login sessions older than the cut-off supply the person GUIDs that every
 * worker query binds into an IN list, while asset deletion takes its GUIDs from the caller. purge
 * picks one of the two paths from the first element of its input, and every method works through
 * the shared database helper.
 */
package com.dravotro.inspectionmanager.datapurger;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.inspection.InspectionDatabaseHelper;
import app.inspection.SessionPrefs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPurgeManager{
	/**
	 * Obtained once in the constructor and used by every query and delete below.
	 */
	public InspectionDatabaseHelper database;
	private Context context = null;
	
	/**
	 * Initialises the InspectionDatabaseHelper with the application context
	 * 
	 */
	public DataPurgeManager(final Context context){
		this.context = context;
		
		// Built from the application-wide context rather than the constructor argument.
		database = InspectionDatabaseHelper.getInstance(Application.getAppContext());

	}

	/**
	 * WORKERS_AND_ASSETS equals WORKERS | ASSETS (1 | 2 = 3), so the three codes can be combined
	 * or tested as bit flags.
	 */
	public static final class PurgeMode{
		public static final int WORKERS = 1;
		public static final int ASSETS = 2;
		public static final int WORKERS_AND_ASSETS = 3;
		
		protected PurgeMode() { }
				
		private static final int [] values = {
			WORKERS,
			ASSETS,
			WORKERS_AND_ASSETS
		};
	}
	
	/**
	 * Returns the purge cut-off date: now minus the retention period (counted in 30-day months)
	 * 
	 * @return cut-off date as yyyy-MM-dd HH:mm:ss
	 */
	public static String getPurgeCutoffDate() {
		
		/**
		 * Months are as follows:
		 * Calendar.JANUARY	= 0
		 * Calendar.FEBRUARY	= 1
		 * Calendar.MARCH		= 2
		 * Calendar.APRIL		= 3
		 * Calendar.MAY			= 4
		 * Calendar.JUNE		= 5
		 * Calendar.JULY		= 6
		 * Calendar.AUGUST		= 7
		 * Calendar.SEPTEMBER	= 8
		 * Calendar.OCTOBER		= 9
		 * Calendar.NOVEMBER	= 10
		 * Calendar.DECEMBER	= 11
		 */
		Calendar c = Calendar.getInstance();
		// The fixed-width, most-significant-first pattern makes string order match time order,
		// which the "<=" and "<" SQL comparisons below rely on.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String purgeDate = null;
		
		// The minus binds before the multiply, so a retention of 6 gives -6 * 30 = -180 days, and
		// Calendar rolls across month and year edges. With the default of 0 the cut-off is the
		// current moment.
		c.add(Calendar.DAY_OF_MONTH, -Application.getPreferences().getIntPref(R.string.prefDataRetensionPeriod, 0) * 30);
		purgeDate = df.format(c.getTime());
		
		return purgeDate;
	}
	
	public final void purge(final JSONArray arrayData) throws JSONException { 
    	JSONArray attendeesList = null;
    	// Only the first element is read, and only the presence of its WorkerList key matters,
    	// since the persons to delete come from the stale login sessions and not from the list's
    	// contents.
    	JSONObject jobsToDelete = arrayData.optJSONObject(0);
    	
    	if (jobsToDelete.optJSONArray("WorkerList") != null) {
    		// Sessions last active before the cut-off, each expected to carry a PersonGUID; a
    		// missing one binds as an empty string through optString.
    		attendeesList = SessionPrefs.listLoginSessions(getPurgeCutoffDate());
    		if (attendeesList != null && attendeesList.length() > 0) {
    			// Builds one "?" per session, with the GUIDs as bind arguments. For example, 3
    			// sessions give "?,?,?" after the leading comma is dropped. An empty session list
    			// is skipped above, so wherecolumn is never empty here.
    			final String[] wherecondition = new String[attendeesList.length()];
        		String wherecolumn = "";
        		for(int i=0;i<attendeesList.length();i++){
        			final JSONObject item = attendeesList.optJSONObject(i);
        			wherecolumn += ",?";
        			wherecondition[i]= item.optString("PersonGUID");
        		} 
        		wherecolumn = wherecolumn.substring(1);
    	    	
    	    	// Dependent rows go first and CR_Persons goes last, because the subqueries at 102
    	    	// to 104 reach users and profiles through CR_Persons and would match nothing once
    	    	// those rows were gone.
    	    	database.execute("delete from PC_ItemInventory where AssignedTo_CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
    	    	database.execute("delete from PC_ItemMaintenance where ServiceTechnician_CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
    	    	// Walks person to profile to user to find the UserGuid that course attendance is
    	    	// keyed on.
    	    	database.execute("delete from KC_CourseScheduleAttendees where IC_UserGuid IN (SELECT UserGuid from CR_Persons P  JOIN IC_UserProfiles UP ON P.IC_UserProfileGuid=UP.IC_UserProfileGuid  JOIN IC_Users U ON Up.IC_UserProfileGuid=U.IC_UserProfileGuid  where CR_PersonGuid IN (" + wherecolumn + "))", wherecondition);
    	    	database.execute("delete from IC_UserProfiles where IC_UserProfileGuid IN(SELECT IC_UserProfileGuid  from CR_Persons where CR_PersonGuid IN (" + wherecolumn + "))", wherecondition);
    	    	database.execute("delete from IC_Users where IC_UserProfileGuid IN(SELECT IC_UserProfileGuid  from CR_Persons where CR_PersonGuid IN (" + wherecolumn + "))", wherecondition);
    	    	database.execute("delete from CR_Persons_Locations where CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
    	    	database.execute("delete from CR_PersonJobFunctions where CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
        		database.execute("delete from CR_Persons where CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
    	    	
        		// remove the purged login sessions
        		SessionPrefs.removeLoginDetails(attendeesList);
    		}

    	} else {
    		// Reached only when WorkerList is absent, so an input carrying both keys purges
    		// workers alone.
    		final JSONArray assetList = jobsToDelete.optJSONArray("AssetList");
    		if (assetList != null) {
    			// The ["ok"] result of deleteAssets is discarded here.
    			deleteAssets(assetList);
    		}
    	}
	}
	
	/**
	 * Returns an object with an AssetData array of 9-string rows for inventory whose
	 * NextServiceDate is at or before the same cut-off, or an empty object when nothing matches or
	 * the query fails.
	 */
	public final JSONObject getAssetsDueForService() throws JSONException{
        Cursor cursor = null; 
        final JSONObject objListAssets = new JSONObject();
		try {
			cursor=database.query("SELECT DISTINCT IV.InventoryID,I.Name as AssetName, PG.Name,"
									+ "PIS.Status,L.Name as Location,IV.SerialNumber,IV.NextServiceDate,"
									+ " I.ShortDescription,IV.PC_ItemInventoryGuid"
									+ " FROM PC_ItemInventory IV"
									+ " LEFT OUTER JOIN CR_Locations L ON IV.CR_LocationGuid=L.CR_LocationGuid"
									+ " LEFT OUTER JOIN PC_ProjectItemInventoryStatuses PIS ON IV.PC_ProjectItemInventoryStatusGuid = PIS.PC_ProjectItemInventoryStatusGuid"
								    + " LEFT OUTER JOIN PC_Items I ON I.PC_ItemGuid = IV.PC_ItemGuid"
								    + " LEFT OUTER JOIN PC_ProductGroupItems PGI ON PGI.PC_ItemGuid = I.PC_ItemGuid"
								    + " LEFT OUTER JOIN PC_ProductGroups PG ON PGI.PC_ProductGroupGuid=PG.PC_ProductGroupGuid "
								    + " WHERE IV.NextServiceDate<=?",
								    new String[] {getPurgeCutoffDate()});
			
			// With no rows the AssetData key is never added.
			if (cursor.moveToFirst()) {
				final JSONArray jsAssetData = new JSONArray();
				JSONArray jsAssetset = null;
				// Each row's slots 0 to 8 follow the SELECT order: InventoryID, AssetName, group
				// Name, Status, Location, SerialNumber, NextServiceDate, ShortDescription,
				// inventory GUID. DISTINCT does not merge an item listed in two product groups,
				// since the group name differs between rows.
				for (int i = 0; i < cursor.getCount(); i++) {
					jsAssetset = new JSONArray();
					jsAssetset.put(0, cursor.getString(0));
					jsAssetset.put(1, cursor.getString(1));
					jsAssetset.put(2, cursor.getString(2));
					jsAssetset.put(3, cursor.getString(3));
					jsAssetset.put(4, cursor.getString(4));
					jsAssetset.put(5, cursor.getString(5));
					jsAssetset.put(6, cursor.getString(6));
					jsAssetset.put(7, cursor.getString(7));
					jsAssetset.put(8, cursor.getString(8));
					jsAssetData.put(i, jsAssetset);
					cursor.moveToNext();
				}
				objListAssets.put("AssetData", jsAssetData);
			}		   	

		} catch (final SQLException e) {
			// The error is only printed; the caller receives whatever was built so far.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				}
			}
				
		return objListAssets;
	}
	
	/**
	 * Builds the same placeholder list as purge from sessions older than the cut-off. A null or
	 * empty session list returns an empty object. Otherwise workerList is always put, even when no
	 * person matches.
	 */
	public final JSONObject getWorkerList()throws JSONException{
        final JSONObject objlistworkertrain = new JSONObject();
        final JSONArray loginSessionList = SessionPrefs.listLoginSessions(getPurgeCutoffDate());
        
        Cursor cursor = null;
        if (loginSessionList != null && loginSessionList.length() > 0) {
        	JSONArray jsWorkerSet = null;
        	final JSONArray workerList = new JSONArray();
        	final String[] wherecondition = new String[loginSessionList.length()];
    		String wherecolumn = "";
    		for(int i=0;i< loginSessionList.length();i++){
    			final JSONObject item = loginSessionList.optJSONObject(i);
    			wherecolumn += ",?";
    			wherecondition[i]= item.optString("PersonGUID");
    		} 
    		wherecolumn = wherecolumn.substring(1);
        	
    		try{
    			// The inner join to IC_UserProfiles drops persons without a profile, so the result
    			// can hold fewer workers than there are sessions.
    			cursor=database.query("select CR_Personguid, FirstName,LastName "
    								  + ",BusinessEmail as WorkerId "
    								  + " from CR_Persons P "
    								  + "JOIN IC_UserProfiles  UP "
    								  + "ON P.IC_UserProfileGuid=UP.IC_UserProfileGuid "
    								  + "where "
    								  + " CR_PersonGuid IN ("+ wherecolumn +")", wherecondition);
    		   	
             if (cursor.moveToFirst()) {       
					for (int i = 0; i < cursor.getCount(); i++) {
						jsWorkerSet = new JSONArray();
						jsWorkerSet.put(0, cursor.getString(0));
	                    // Java string concatenation turns a null part into the text "null", so a
	                    // missing first name yields "null Smith".
	                    jsWorkerSet.put(1,cursor.getString(1) + " "+ cursor.getString(2));
	                    jsWorkerSet.put(2, cursor.getString(3));
	                    // Slots 3 and 4 are filled only when a stored login status exists, so rows
	                    // hold either 3 or 5 entries.
	                    JSONObject login_status = SessionPrefs.findLoginStatus(cursor.getString(0));
	                    if (login_status != null) {
	                    	jsWorkerSet.put(3, login_status.optString("LastLoginTime"));
	                    	jsWorkerSet.put(4, login_status.optString("LoginStatus"));
	                    }
	                    // worker rows are collected in their own array
	                    workerList.put(i, jsWorkerSet);
	                    
	                    cursor.moveToNext();
					}
                }
             
                // Skipped when the query throws, leaving the returned object without a workerList
                // key.
                objlistworkertrain.put("workerList", workerList);
	    	}  catch (final SQLException e) {
	    		e.printStackTrace();
	    	} finally {
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    	}
        }
    	
    	return objlistworkertrain;
	}
	
	/**
	 * Each element is read as an inventory GUID string. The array must be non-empty: with zero
	 * elements wherecolumn stays empty and substring(1) throws StringIndexOutOfBoundsException.
	 * The result is always ["ok"].
	 */
	private JSONArray deleteAssets(final JSONArray arrayAssets)throws JSONException{
		
        final JSONArray jasonResultArr = new JSONArray();
		
        if (arrayAssets != null) {
	        final String[] wherecondition = new String[arrayAssets.length()];
			String wherecolumn = "";
			for(int i=0;i<arrayAssets.length();i++){
				wherecolumn += ",?";
				wherecondition[i]= arrayAssets.optString(i);
			} 
			wherecolumn = wherecolumn.substring(1);
	
	        // Maintenance rows are removed first because their subquery only matches GUIDs still
	        // present in PC_ItemInventory.
	        database.execute("DELETE FROM PC_ItemMaintenance WHERE PC_ItemInventoryGuid IN"
	        				+ "(SELECT PC_ItemInventoryGuid FROM  PC_ItemInventory Where PC_ItemInventoryGuid IN (" + wherecolumn + "))", wherecondition);
	        database.execute("DELETE FROM PC_ItemInventory where  PC_ItemInventoryGuid IN (" + wherecolumn + ")", wherecondition);
		}
        jasonResultArr.put("ok");
        return jasonResultArr;
	}
	
	/**
	 * Deletes a narrower set of tables than purge for the same stale sessions and always returns
	 * null.
	 */
	public final JSONObject deletePersons() {
		final JSONArray loginSessionList = SessionPrefs.listLoginSessions(getPurgeCutoffDate());
		
		if (loginSessionList != null && loginSessionList.length() > 0) {
			final String[] wherecondition = new String[loginSessionList.length()];
    		String wherecolumn = "";
    		for(int i=0;i<loginSessionList.length();i++){
    			final JSONObject item = loginSessionList.optJSONObject(i);
    			wherecolumn += ",?";
    			wherecondition[i]= item.optString("PersonGUID");
    		} 
    		wherecolumn = wherecolumn.substring(1);
        	
	    	// Both profile and user deletes select through CR_Persons, so they must run before the
	    	// delete at 268.
	    	database.execute("delete from IC_UserProfiles where IC_UserProfileGuid IN(SELECT IC_UserProfileGuid " +
	    																			  "from CR_Persons where CR_PersonGuid IN (" + wherecolumn + "))", wherecondition);
	    	database.execute("delete from IC_Users where IC_UserProfileGuid IN(SELECT IC_UserProfileGuid " +
																				"from CR_Persons where CR_PersonGuid IN (" + wherecolumn + "))", wherecondition);
	    	database.execute("delete from CR_Persons where CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
	    	// These filter on person GUID columns directly, so running after CR_Persons is gone
	    	// still matches.
	    	database.execute("delete from PC_ItemInventory where AssignedTo_CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
	    	database.execute("delete from PC_ItemMaintenance where ServiceTechnician_CR_PersonGuid IN (" + wherecolumn + ")", wherecondition);
		}
        
		return null;
	}

	public final JSONArray deleteOldNotifications(){
		
        final JSONArray jasonResultArr = new JSONArray();
        
        Cursor cursor=null;
		try{
			// Removes notifications last modified before the cut-off; the cursor returned for the
			// statement is only closed.
			cursor=database.query("DELETE FROM HON_Mobile_Notifications WHERE DT_LastModified < ?", new String[] {getPurgeCutoffDate()});
			jasonResultArr.put("ok");
	    	}
	    	catch (final SQLException e) {
	    		e.printStackTrace();
	    	}
	    	finally{
	    		if(cursor!=null){
	    			cursor.close();
	    		}
	    	}
		// Holds ["ok"] when the statement ran, or is empty when a SQLException was caught.
		return jasonResultArr;
	}
}
