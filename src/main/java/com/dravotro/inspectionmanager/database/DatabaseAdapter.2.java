package com.dravotro.inspectionmanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.inspection.InspectionDatabaseHelper;
import app.inspection.TimeZoneConverter;
import app.inspection.SessionPrefs;

/**
 * Runs read-only queries on the local inspection tables and turns each row into a positional JSON
 * array for the caller.
 */
public class DatabaseAdapter {
	private InspectionDatabaseHelper database;

	public Context context;

	private String cachedValue = null;

	/**
	 * Searches assets and returns one array per asset in "AssetData". Index 6 holds the next
	 * service date converted from the server zone to the company zone.
	 */
	public final JSONObject searchAssets(JSONArray jsonArray) throws JSONException {

		// The first element must be a JSON object. Otherwise this is null and the next optString
		// call throws.
		JSONObject jsoniInputObject = jsonArray.optJSONObject(0);
		JSONObject jsonObjectResponse = new JSONObject();

		Cursor cursor = null;

		String sSearchSperianId = jsoniInputObject.optString("SperianID");

		// optString returns "" for a missing key, never null. A SperianID lookup goes to
		// buildAssetData and ignores every other search field.
		if (sSearchSperianId != null && !sSearchSperianId.isEmpty()) {
			JSONArray jsonArray1 = new JSONArray();
			jsonArray1.put(sSearchSperianId);
			jsonObjectResponse = buildAssetData(jsonArray1);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			JSONArray jsonArrayResponse;

			String ServerTimeZoneString = Application.getPreferences().getStringPref(R.string.prefServerTimeZone,"");
			String CompanyTimeZoneString = Application.getPreferences().getStringPref(R.string.prefCompanyTimeZone,"");

			// An empty field becomes Java null, and String.format prints that as the bare word
			// null, so "null is null" is true and the whole filter clause drops out. A non-empty
			// value is quoted by sqlEscapeString, which also doubles any quote inside it. LIKE
			// fields get % on both sides, so "pump" becomes '%pump%'.
			String sSearchAssetInventoryId = (jsoniInputObject.optString("AssetInventoryID").isEmpty() ? null : DatabaseUtils.sqlEscapeString(jsoniInputObject.optString("AssetInventoryID")));
			String sSearchAssetId = (jsoniInputObject.optString("AssetID").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetID") + "%"));
			String sSearchAssetName = (jsoniInputObject.optString("AssetName").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetName") + "%"));
			String sSearchAssetStatus = (jsoniInputObject.optString("AssetStatus").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetStatus") + "%"));
			String sSearchAssetType = (jsoniInputObject.optString("AssetType").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetType") + "%"));
			String sSearchAssetLocation = (jsoniInputObject.optString("AssetLocation").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("AssetLocation") + "%"));
			String sSearchSerialNumber = (jsoniInputObject.optString("SerialNumber").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsoniInputObject.optString("SerialNumber") + "%"));
			// The raw date is kept for the Java-side parse. The escaped copy on the next line is
			// only for the SQL text.
			String sSearchScheduleDate = (jsoniInputObject.optString("Scheduledate").isEmpty() ? null : (jsoniInputObject.optString("Scheduledate")));
			String sSearchSchedulDate = (jsoniInputObject.optString("Scheduledate").isEmpty() ? null : DatabaseUtils.sqlEscapeString(sSearchScheduleDate));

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
					// This is bound to crp.PersonId, which limits results to assets of the current
					// person's company.
					String[] strQueryParams = {Application.getSyncManager().currentPersonId};
					cursor = database.query(sql, strQueryParams);
				} catch (SQLException ex) {
					ex.printStackTrace();
					// If the query fails, the caller gets an empty object. The outer finally still
					// runs, and cursor is null at that point.
					return jsonObjectResponse;
				}

				// with a schedule date, keep only the rows whose next service date falls on that day
				if (sSearchSchedulDate != null) {
					// With no rows, AssetData is never added. With rows but no date match, it
					// holds an empty array.
					if (cursor.moveToFirst()) {

						jsonArrayResponse = new JSONArray();
								// k counts only the matched rows, so the result array has no gaps
								// where rows were skipped. i counts every row.
								int k = 0;
								for (int i = 0; i < cursor.getCount(); i++) {
									// Length over 3 skips SQL NULL and also the 'N/A' text that
									// IFNULL puts in column 6, which is exactly 3 characters long.
									if (cursor.getString(6) != null && cursor.getString(6).length() > 3) {
										String sSysProcessDate = TimeZoneConverter.convertDateBetweenZones(cursor.getString(6), ServerTimeZoneString, CompanyTimeZoneString);
										// SimpleDateFormat.parse reads only the leading yyyy-MM-dd
										// part and ignores any time after it. Both dates therefore
										// compare as midnight of their day.
										Date dSysDate = sdf.parse(sSysProcessDate);
										Date dSearchDate = sdf.parse(sSearchScheduleDate);
										// The query keeps rows from the day before to the day
										// after the search date. Only this exact match, made after
										// converting between the server and company zones, decides
										// whether a row is returned. For a search on day D, rows
										// on D-1, D and D+1 reach this loop, but only those that
										// land on D after conversion are kept.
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
												// A null first name means the asset has no assigned
												// person's profile, so the person is shown as
												// Unassigned with an empty last name.
												jsonArray1.put(10, "Unassigned");
												jsonArray1.put(11, "");
											}
											// Column 13 is COUNT(InspectionStepId) and column 14
											// is the SUM of the Completed flags. The local names
											// don't follow that order.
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
				// A ParseException ends the scan before AssetData is put, so the caller gets the
				// response without that key.
				ex.getMessage();
			} catch (ParseException e) {
				e.getMessage();
			} finally {
				// This also runs after the early return in the inner catch, so no path leaves the
				// cursor open.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return jsonObjectResponse;
	}

	/**
	 * Searches with LIKE patterns on worker id and name and returns "workerList" entries of id,
	 * full name and one more column, plus login status if known.
	 */
	public final JSONObject searchWorkers(JSONArray jsonArray) throws JSONException {

		JSONArray workerListArr = new JSONArray();
		JSONObject jsonInputObj = jsonArray.optJSONObject(0);
		Cursor cursor = null;
		JSONObject jsonObjectResponse = new JSONObject();

		// The pattern is wrapped in %...% and quoted, so "ab" becomes '%ab%'. An empty field
		// becomes null, which turns its clause off.
		String strSearchWorkerId = (jsonInputObj.optString("workerId").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsonInputObj.optString("workerId") + "%"));
		String strSearchWorkerName = (jsonInputObj.optString("workerName").isEmpty() ? null : DatabaseUtils.sqlEscapeString("%" + jsonInputObj.optString("workerName") + "%"));

		try {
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
					,strSearchWorkerName, strSearchWorkerName);
			cursor = database.query(sql,null);

			if (cursor.moveToFirst()) {

				for (int i = 0; i < cursor.getCount(); i++) {
					JSONArray innerjsonArray = new JSONArray();
					innerjsonArray.put(0, cursor.getString(0));
					innerjsonArray.put(1, cursor.getString(1) + " " + cursor.getString(2));
					innerjsonArray.put(2, cursor.getString(3));

					// With no stored login status, the entry has only three elements, not five.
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
	 * Element 0 of the input is the manager's PersonId. Returns the non-deleted persons that
	 * manager manages within the manager's own company.
	 */
	public final JSONObject getManagedWorkers(JSONArray jsonArray) throws JSONException {

		JSONArray workerListArr;
		Cursor cursor = null;
		JSONObject jsonObjectResponse = new JSONObject();

		try {

			// Column 4 falls back to the login id when Identifier1 is NULL.
			String sql = "SELECT PersonId, up.FirstName,up.LastName , up.BusinessEmail ,IFNULL(Identifier1 ,U.LoginID) " +
					"FROM  SS_WM_Persons p " +
					"LEFT OUTER JOIN SS_UM_UserProfiles up ON P.UserProfileId = UP.UserProfileId AND P.Deleted = 0 AND UP.Deleted = 0 " +
					"JOIN SS_UM_Users U ON U.UserProfileId = UP.UserProfileId AND U.Deleted = 0 " +
					"JOIN SS_UM_GROUPS UG ON U.GroupId = UG.GroupId " +
					" WHERE (p.Manager_PersonId =?) and p.Deleted = 0 and up.Deleted = 0 and p.Parent_CompanyId in (select Parent_CompanyId from SS_WM_Persons where PersonId =?)" ;

			// The same id fills both placeholders: it is the manager to match and the person whose
			// company bounds the result.
			String[] strings = new String[]{jsonArray.optString(0),jsonArray.optString(0)};
			cursor = database.query(sql, strings);
			// configJson is created here on first use, so the put below has a target.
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

					// The shared configJson keeps a PersonId-to-full-name map. A person seen again
					// overwrites the earlier entry.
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
	 * Returns true when at least one non-deleted asset has this AssetId. A query failure is logged
	 * and reported as false.
	 */
	public final boolean assetExists(String sSperianId) {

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

}
