package com.dravotro.inspectionmanager.database;
import android.content.Context;
import android.database.Cursor;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.inspection.InspectionDatabaseHelper;
import app.inspection.TimeZoneConverter;

public class DatabaseAdapter {
    public Context context;
    private InspectionDatabaseHelper database;

    /**
     * Builds the dashboard inspection list of a worker, filtered by the due
     * period ("dueFlag") and the assignment state ("isAssigned").
     *
     * @param json array whose first object holds workerId, dueFlag and isAssigned
     */
    public final JSONObject getInspectionList2(JSONArray json)
            throws JSONException {
        String query = "";
        JSONObject jsonData = new JSONObject();
        JSONArray jsonObjectList = null;
        // If the array is empty or its first element is not an object, obj is null and the next
        // line throws a NullPointerException out of the method, because it sits outside the try.
        // Missing keys read as empty strings, not null.
        JSONObject obj = json.optJSONObject(0);
        String personId = obj.optString("workerId");
        String flag = obj.optString("dueFlag");
        String assignedFilter = obj.optString("isAssigned");

        // Every grouped row matches this condition, so "OverAll" and level 1 keep all inspections
        // regardless of how many steps have a technician.
        String assignedStepsFilter = "AssignedSteps <> TotalSteps" + " or "
                + "AssignedSteps = TotalSteps";
        if (personId != null && flag != null) {
            Cursor cursor = null;
            try {
                String monthEndDate = "";
                String mThisWeek = "";
                String weekDate = "";
                monthEndDate = formatPeriodEnd("thismonth");
                mThisWeek = formatNextPeriodStart("thisweek");

                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                // Both period strings must be yyyy-MM-dd. Any other form throws ParseException,
                // which the catch below turns into a result without "inspectionList".
                Date msatrtDate = formatDate.parse(mThisWeek);
                Date mEndDate = formatDate.parse(monthEndDate);
                if (msatrtDate.after(mEndDate)) {
                    weekDate = "'" + formatNextPeriodStart("thisweek") + "'";
                }
                int assignmentDPCLevel = getAssignmentLevel(personId);
                // the worker id is bound for every '?' in the query
                String[] queryArgs = new String[]{personId};
                if (assignmentDPCLevel == 3) {
                    // every inspection of the worker's company
                    if ("UnAssigned".equalsIgnoreCase(assignedFilter)) {
                        // Level 3 binds only the worker id, to look up their company, and lists
                        // the pending inspections of all that company's assets. Only the newest
                        // inspection of each asset (largest DT_CREATED) is joined. If that one is
                        // deleted, the asset gives no row; an older inspection is not used
                        // instead. The date condition has no lower bound, so overdue inspections
                        // come back together with those due up to 30 days after SQLite's 'now',
                        // which is UTC. The three variants differ only in the outer condition:
                        // some step without a technician, any state, or every step assigned.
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
                    // Managed persons here are likewise only those whose manager_PersonId is the
                    // worker.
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
                        // Only inspections with at least one step whose technician is the worker,
                        // or a person whose Manager_PersonId is the worker, are taken. People
                        // further down that chain are not included.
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
                    // A level 1 worker never reaches the first two branches, so they always get
                    // every assignment state, whatever isAssigned holds. Levels other than 1 and 3
                    // follow the filter the same way level 2 does.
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
                    // Both templates of this branch hold three '?' placeholders: the worker row of
                    // the persons union, the manager match and the company lookup. The level 3
                    // query holds one. The argument count must match the template, so this array
                    // has to change with any placeholder edit.
                    queryArgs = new String[]{personId, personId, personId};
                }

                cursor = database.query(query, queryArgs);

                SimpleDateFormat formatter;
                Date fomratedLocalZoneDate;
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                // The device's current time is formatted first and then passed through
                // TimeZoneConverter with the company zone. "Today" below is therefore read in that
                // zone, not in the device's.
                String dateInLocalZone = sdf.format(cal.getTime());

                String serverTimeZone = Application.getPreferences().getString(
                        R.string.prefServerTimeZone, "");
                String branchTimeZone = Application.getPreferences().getString(
                        R.string.prefCompanyTimeZone, "");
                dateInLocalZone = TimeZoneConverter.convertDateToZone(
                        dateInLocalZone, branchTimeZone);
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing with the day-only pattern reads just the leading date and ignores the
                // time after it. This value is therefore midnight of the company-zone day, and
                // every due filter below compares whole days.
                fomratedLocalZoneDate = formatter.parse(dateInLocalZone);
                List<String> list = new ArrayList<String>();
                if (cursor != null && cursor.moveToFirst()) {
                    jsonObjectList = new JSONArray();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (cursor.getString(0) != null) {
                            // Slot layout: 0 InventoryID, 1 product name, 2 type, 3 status, 4
                            // location, 5 serial number, 6 next service date, 7 short description,
                            // 8 AssetId, 9 RFID, 10 assignment label, 12 completion flag. Slot 11
                            // is not written here.
                            JSONArray inspection = new JSONArray();
                            inspection.put(0, cursor.getString(4));
                            inspection.put(1, cursor.getString(5));
                            inspection.put(2, cursor.getString(6));
                            inspection.put(3, cursor.getString(7));
                            inspection.put(4, cursor.getString(8));
                            inspection.put(5, cursor.getString(9));
                            // The converted value must still start with yyyy-MM-dd, because the
                            // due filters parse slot 6 with that pattern. An unparsable value ends
                            // the method through the catch.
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
                            // COUNT and SUM over the 0/1 Assigned flags are whole numbers. Each
                            // group holds at least one step, so neither is null and parseInt
                            // always gets digits.
                            int itotalSteps = Integer.parseInt(totalSteps);
                            int iassignedSteps = Integer
                                    .parseInt(assignedSteps);
                            // With "Assigned" the label is always the DASHBOARD_ALL preference
                            // text. With "OverAll" it is that text only when every step is
                            // assigned, and otherwise assigned/total; for example, 3 of 5 steps
                            // with a technician gives "3/5". Any other filter always gets the
                            // ratio.
                            if (assignedFilter.equalsIgnoreCase("Assigned")) {
                                inspection
                                        .put(
                                                10,
                                                Application
                                                        .getPreferences()
                                                        .getValue(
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
                                                            .getValue(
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
                            // "1" only when every step is completed: 4 completed of 4 gives "1", 3
                            // of 4 gives "0".
                            if ((itotalSteps) == Integer
                                    .parseInt(cursor.getString(13))) {
                                inspection.put(12, "1");
                            } else {
                                inspection.put(12, "0");
                            }
                            // Stored at the cursor position, so the list keeps the NextServiceDate
                            // order of the query.
                            jsonObjectList.put(i, inspection);
                        }
                        cursor.moveToNext();
                    }

                }
                JSONArray inspList = new JSONArray();
                JSONArray todayList = new JSONArray();
                JSONArray weekList = new JSONArray();
                JSONArray monthList = new JSONArray();
                // dueFlag is matched without regard to case. Overdue keeps dates strictly before
                // today's company-zone day. When the query returned no rows, an empty list is put.
                // If the flag matches none of the five values, "inspectionList" is never set.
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
        // Returns one object per product among the given assets, with the number of pending,
        // non-deleted inspections of those assets. An empty result gives an empty array.
        Cursor cursor = null;
        JSONArray arr = new JSONArray();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, String> entry : idsList.entrySet()) {
            // quotes inside an id are doubled so the id stays one SQL literal
            builder.append("'" + String.valueOf(entry.getValue()).replace("'", "''") + "'");
            builder.append(",");
        }
        // Drops the trailing comma; ids a and b give "'a','b'". The map must not be empty: with no
        // entries the length is 0, and setLength(-1) throws StringIndexOutOfBoundsException before
        // the try is reached.
        builder.setLength(builder.length() - 1);
        // Grouping is by product only. When several given assets share a product, the AssetId
        // column holds just one of them, picked by SQLite, while the count covers all of them.
        String query = String
                .format(
                        "select  pci.name,pci.ProductId, pcii.AssetId, count(pci.ProductId),pci.MfgPartNo from SS_AM_Products pci join SS_AM_Assets pcii on pci.ProductId=pcii.ProductId JOIN SS_AM_Inspections im on im.AssetId = pcii.AssetId and im.ServiceStatus='Pending' and im.deleted=0 "
                                + " where pcii.AssetId in(%s) group by  pci.ProductId", builder
                );

        try {

            // No arguments are bound, because the ids are written into the IN list as quoted
            // literals.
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
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arr;
    }

}
