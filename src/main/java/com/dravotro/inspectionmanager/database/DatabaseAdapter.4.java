package com.dravotro.inspectionmanager.database;

import android.database.Cursor;
import android.database.SQLException;
import app.inspection.InspectionDatabaseHelper;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON responses from the local inspection database through InspectionDatabaseHelper.
 */
public class DatabaseAdapter {


	private InspectionDatabaseHelper database;


	/**
	 * Reads workerId and dueFlag from the first object in jsonArray and returns {"inspectionList":
	 * [...]}. Each entry is an 11-element array: InventoryId, product name, type, status, location
	 * name, serial number, next service date, short description, AssetId, RFID and an assignee
	 * label. dueFlag is matched case-insensitively against today, thisweek, thismonth, overdue and
	 * AssignedToTeam.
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

		// configJson is dereferenced for every row below. When it has not been set,
		// getManagedWorkers is called first with a one-element array holding this worker.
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
			// The level is fetched once and used twice: to pick the query and to pick how column
			// 10 is labelled.
			assignmentLevel = getAssignmentLevel(workerId);
			// A level above 1 also lists the team's and unassigned inspections
			if (dueFlag.compareToIgnoreCase("today") == 0) {
				if (assignmentLevel > 1) {
					// An inspection is listed only when its count of non-deleted steps equals the
					// count of incomplete steps grouped under one technician value. For example, 3
					// steps all open for the same person give 3 = 3 and the row appears. Steps
					// split 2 and 1 between two people, or with one step completed, match no group
					// of 3, so the inspection is left out. The x subquery keeps only the newest
					// inspection per asset by DT_CREATED. Both placeholders take workerId: once as
					// the technician and once as Manager_PersonId for the team.
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechnician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?) OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?) OR (1 = 1 AND ServiceTechinician_PersonId IS NULL))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) = DATE('NOW','localtime') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, workerId});
				} else {
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechnician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) = DATE('NOW','localtime') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", null);
				}

			} else if (dueFlag.compareToIgnoreCase("thisweek") == 0) {

				// The end date is bound as text and compared with date(), which yields YYYY-MM-DD.
				// formatPeriodEnd must return that same form for the comparison to order
				// correctly.
				dueFlagEndDate = formatPeriodEnd(dueFlag);

				if (assignmentLevel > 1) {
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechnician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId  and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?) OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?) OR (1 = 1 AND ServiceTechinician_PersonId IS NULL))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= ? AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, workerId, dueFlagEndDate});

				} else {
					// Bind order follows placeholder order: technician id first, then the end
					// date.
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechnician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId ,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE ((ServiceTechinician_PersonId =?))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= ? AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, dueFlagEndDate});

				}

			} else if (dueFlag.compareToIgnoreCase("thismonth") == 0) {

				if (assignmentLevel > 1) {
					// The upper bound is start of month, plus one month, minus one day, which is
					// the last day of the current month (day 28 or 29 in February). It has no
					// 'localtime' modifier, so that month is taken in UTC while the lower bound
					// uses local time.
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechnician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE (LOWER(ServiceTechinician_PersonId) = LOWER(?) OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?) OR (1 = 1 AND ServiceTechinician_PersonId IS NULL))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.nextservicedate) >= DATE('now', 'localtime') and date(ii.nextservicedate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= DATE('Now','START OF MONTH','+1 MONTH','-1 DAY') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId, workerId});

				} else {
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechnician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1  and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps isv WHERE ((ServiceTechinician_PersonId =?))AND isv.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) >= DATE('now', 'localtime') and date(ii.nextservicedate) <= DATE('Now','START OF MONTH','+1 MONTH','-1 DAY') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId});

				}

			} else if (dueFlag.compareToIgnoreCase("overdue") == 0) {

				if (assignmentLevel > 1) {
					dueCursor2 = database.query(" SELECT DISTINCT ii.inventoryid,i.NAME,ii.assettype AS Type,piis.status,l.NAME,ii.serialnumber,ii.nextservicedate,i.shortdescription,ii.AssetId,ii.rfid,inspection.ServiceTechnician_PersonId FROM   SS_AM_Inspections im JOIN (SELECT Max(dt_created) AS DateCreated, AssetId FROM SS_AM_Inspections GROUP  BY AssetId) x ON im.dt_created = x.datecreated  AND im.AssetId = x.AssetId AND im.deleted = 0  JOIN SS_AM_Assets ii  ON im.AssetId = ii.AssetId AND ii.deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId AND piis.allowinspections =1 AND piis.deleted = 0 JOIN (SELECT img.InspectionId,ServiceTechinician_PersonId FROM (SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE  isv.deleted = 0 GROUP  BY InspectionId) AS img  JOIN (SELECT InspectionId, ServiceTechinician_PersonId,Count(1) AS InspectionAssignedForServiceTechnician FROM   SS_AM_InspectionSteps isv WHERE( Lower(ServiceTechinician_PersonId) =  Lower(  ?)  OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?)   OR ( 1 = 1  AND ServiceTechinician_PersonId IS NULL ))AND isv.completed = 0    GROUP  BY InspectionId,   ServiceTechinician_PersonId) AS imgst  ON img.InspectionId = imgst.InspectionId   AND img.inspectionstepcount = imgst.inspectionassignedforservicetechnician) inspection    ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i    ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l    ON ii.LocationId = l.LocationId AND l.deleted = 0 WHERE Date(ii.nextservicedate) < Date('NOW', 'localtime')  AND ii.deleted = 0  AND i.deleted = 0 ORDER  BY ii.inventoryid", new String[]{workerId, workerId});

				} else {
					dueCursor2 = database.query("SELECT DISTINCT ii.InventoryId,i.Name,ii.AssetType AS Type,piis.Status,l.Name, ii.SerialNumber,ii.NextServiceDate,i.ShortDescription, ii.AssetId, ii.RFID,inspection.ServiceTechnician_PersonId FROM SS_AM_Inspections im JOIN ( SELECT Max(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections GROUP BY AssetId ) x ON im.DT_CREATED = x.DateCreated AND im.AssetId = x.AssetId and im.Deleted = 0 JOIN SS_AM_Assets ii on im.AssetId = ii.AssetId and ii.Deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId and piis.AllowInspections = 1 and piis.Deleted = 0 JOIN ( SELECT img.InspectionId,ServiceTechinician_PersonId FROM ( SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE isv.Deleted = 0 GROUP BY InspectionId ) AS img INNER JOIN ( SELECT InspectionId,ServiceTechinician_PersonId,COUNT(1) AS InspectionAssignedForServiceTechnician FROM SS_AM_InspectionSteps ise WHERE ServiceTechinician_PersonId =? AND ise.Completed = 0 GROUP BY InspectionId,ServiceTechinician_PersonId ) AS imgst ON img.InspectionId = imgst.InspectionId AND img.InspectionStepCount = imgst.InspectionAssignedForServiceTechnician ) inspection ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i ON ii.ProductId = i.ProductId  LEFT OUTER JOIN SS_WM_Locations l ON ii.LocationId = l.LocationId AND l.deleted=0 WHERE date(ii.NextServiceDate) < DATE('NOW','localtime') AND ii.Deleted = 0 AND i.deleted = 0 ORDER BY ii.InventoryID", new String[]{workerId});

				}

			} else if (dueFlag.compareToIgnoreCase("AssignedToTeam") == 0) {


				// AssignedToTeam runs the same query as the team overdue view whatever the
				// assignment level. It also lists only items whose next service date is before
				// today.
				dueCursor2 = database.query(" SELECT DISTINCT ii.inventoryid,i.NAME,ii.assettype AS Type,piis.status,l.NAME,ii.serialnumber,ii.nextservicedate,i.shortdescription,ii.AssetId,ii.rfid,inspection.ServiceTechnician_PersonId FROM   SS_AM_Inspections im JOIN (SELECT Max(dt_created) AS DateCreated, AssetId FROM SS_AM_Inspections GROUP  BY AssetId) x ON im.dt_created = x.datecreated  AND im.AssetId = x.AssetId AND im.deleted = 0  JOIN SS_AM_Assets ii  ON im.AssetId = ii.AssetId AND ii.deleted = 0 JOIN SS_AM_AssetStatuses PIIS ON ii.AssetStatusId = piis.AssetStatusId AND piis.allowinspections =1 AND piis.deleted = 0 JOIN (SELECT img.InspectionId,ServiceTechinician_PersonId FROM (SELECT isv.InspectionId,Count(1) AS InspectionStepCount FROM SS_AM_InspectionSteps isv WHERE  isv.deleted = 0 GROUP  BY InspectionId) AS img  JOIN (SELECT InspectionId, ServiceTechinician_PersonId,Count(1) AS InspectionAssignedForServiceTechnician FROM   SS_AM_InspectionSteps isv WHERE( Lower(ServiceTechinician_PersonId) =  Lower(  ?)  OR ServiceTechinician_PersonId in (select PersonId from SS_WM_Persons where Manager_PersonId =?)   OR ( 1 = 1  AND ServiceTechinician_PersonId IS NULL ))AND isv.completed = 0    GROUP  BY InspectionId,   ServiceTechinician_PersonId) AS imgst  ON img.InspectionId = imgst.InspectionId   AND img.inspectionstepcount = imgst.inspectionassignedforservicetechnician) inspection    ON im.InspectionId = inspection.InspectionId JOIN SS_AM_Products i    ON ii.ProductId = i.ProductId LEFT OUTER JOIN SS_WM_Locations l    ON ii.LocationId = l.LocationId AND l.deleted = 0 WHERE Date(ii.nextservicedate) < Date('NOW', 'localtime')  AND ii.deleted = 0  AND i.deleted = 0 ORDER  BY ii.inventoryid", new String[]{workerId, workerId});

			}

			if (dueCursor2 != null && dueCursor2.moveToFirst()) {
				String serviceTechperson;
				inspectionList = new JSONArray();
				// The loop advances the cursor with moveToNext at the end of each pass. It uses
				// the pass index as the position in inspectionList, which keeps the query's
				// InventoryId order.
				for (int dueInspectionArrayIndex = 0; dueInspectionArrayIndex < dueCursor2.getCount(); dueInspectionArrayIndex++) {
					JSONArray IDs = new JSONArray();
					IDs.put(0, dueCursor2.getString(0));
					IDs.put(1, dueCursor2.getString(1));
					IDs.put(2, dueCursor2.getString(2));
					IDs.put(3, dueCursor2.getString(3));
					// The location name comes from a LEFT OUTER JOIN, so it is null for assets
					// without a non-deleted location.
					IDs.put(4, dueCursor2.getString(4));
					IDs.put(5, dueCursor2.getString(5));
					// Keeps the first 10 characters, the YYYY-MM-DD part of a value such as
					// "YYYY-MM-DD hh:mm:ss". A non-empty value shorter than 10 characters makes
					// subSequence throw.
					if (dueCursor2.getString(6) != null && dueCursor2.getString(6).length() > 0) {
						IDs.put(6, dueCursor2.getString(6).subSequence(0, 10));
					} else {
						IDs.put(6, dueCursor2.getString(6));
					}
					IDs.put(7, dueCursor2.getString(7));
					IDs.put(8, dueCursor2.getString(8));
					IDs.put(9, dueCursor2.getString(9));

					// Column 10 becomes a label. Null means no technician on the steps, and a
					// case-insensitive match with workerId is "Self". Any other id is looked up in
					// configJson for a display value, and an id not found there falls back to
					// "Team".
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
						// Unlike the branch above, a person id missing from configJson is not
						// caught here. The JSONException leaves the method after the finally block
						// closes the cursor.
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
			// If no flag matched or the query returned no rows, inspectionList is still null.
			// JSONObject.put with a null value removes the key, so the caller gets an object
			// without inspectionList.
			jsonresponse.put("inspectionList", inspectionList);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including a JSONException from the row loop, so the cursor is
			// never left open.
			if (dueCursor2 != null) {
				dueCursor2.close();
			}
		}
		return jsonresponse;
	}


}
