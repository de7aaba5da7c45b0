package com.dravotro.inspectionmanager.database;

import android.database.Cursor;

import app.inspection.InspectionDatabaseHelper;
import app.inspection.TimeZoneConverter;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the dashboard summary JSON (inspection counts by due period, plus fixed report entries)
 * from the local inspection database.
 */
public class DatabaseAdapter {

	private InspectionDatabaseHelper database;
	
	/**
	 * arg holds the person id at index 0. Any failure (bad date, query or number parse) is caught,
	 * and whatever was already put into the result is returned, possibly an empty object.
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
			
			// optString gives an empty string rather than null when index 0 is missing, so the
			// block below still runs in that case.
			String personId = arg.optString(0);
			String whereClause = "";
			
			if (personId != null)
			{
				String nextMonthStartDate = formatNextPeriodStart("thismonth");
				String nextWeekStartDate = formatNextPeriodStart("thisweek");
				
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
				String date;
				Date tempDate = null;
				Date convertedDate = null;
				Date date1 = null;
						
				// Both boundaries are parsed as whole days with yyyy-MM-dd. A parse error goes to
				// the catch, and no keys are added.
				date1 = dateFormat.parse(nextWeekStartDate);
				Date date3 = null;
				date3 = dateFormat.parse(nextMonthStartDate);
				
				String query = "";

				int RoleId = getAssignmentLevel(personId);
				
				if (RoleId == 3)
				{
					// This is true when the current week runs past the end of the month. The query
					// window is then bounded by the week start rather than month end.
					if(date1.after(date3) )
					{
						// Each query keeps only the newest inspection per asset (MAX DT_CREATED
						// per AssetId) and groups by InspectionId. Column 0 is NextServiceDate, 1
						// is the step count, and 2 is the number of steps with a technician. The
						// loop below reads these three positions, so keep them first.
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
							
						// Parameter order follows the placeholders: the company lookup first, then
						// the date bound.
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
					// Unlike role 3, this value is passed as a bound parameter, not spliced into
					// the SQL text.
					whereClause = (date1.after(date3)) ? date1.toString() : "=DATE('NOW','START OF MONTH','+1 MONTH','-1 DAY')";
						
					// Role 2 keeps inspections with a step assigned to this person, to someone
					// they manage, or to nobody.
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
							
					// The first two values fill the "persons" union (self and managed people), the
					// third the company lookup, the fourth the date bound.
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
						
					// Same as role 2, except that unassigned steps do not make an inspection
					// visible.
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

				// With no rows, every counter stays zero, but all four summary entries are still
				// emitted.
				if (cursor != null && cursor.moveToFirst())
				{
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = sdf.format(cal.getTime()); 
					
					String serverTimeZone = "";
					String companyTimeZone = "";
					
					serverTimeZone = Application.getPreferences().getString(R.string.prefServerTimeZone, "");
					companyTimeZone = Application.getPreferences().getString(R.string.prefCompanyTimeZone, "");
					
					// The current time is shifted into the company zone, then re-parsed with the
					// date-only format. Trailing text is ignored, so tempDate is local midnight
					// and comparisons work per day.
					date = TimeZoneConverter.convertDateToZone(date,companyTimeZone);
					tempDate = dateFormat.parse(date);
					
					// Only role 1 is non-team. For it, every row lands in the personal counters
					// regardless of assignment.
					boolean isTeamRole= !(RoleId == 1); 
					
					for (int i = 0; i < cursor.getCount(); i++)
					{
						// Rows without a next service date are skipped, but the cursor still
						// advances below.
						if(cursor.getString(0) != null){
							
							String tempnextservice = cursor.getString(0);
							int countTotalSteps = Integer.parseInt(cursor.getString(1));
							int countAssignedSteps = Integer.parseInt(cursor.getString(2));
							
							// The server-zone service date is moved into the company zone and cut
							// to a day, so it compares with tempDate.
							date = TimeZoneConverter.convertDateBetweenZones(tempnextservice,serverTimeZone, companyTimeZone);
							convertedDate = dateFormat.parse(date);

							// The else-if order is significant: each inspection goes into exactly
							// one bucket, earliest period first. Dates on or after both period
							// starts are counted nowhere.
							if (tempDate.after(convertedDate))
							{
								// An inspection whose steps all have a technician counts as
								// personal. One with any unassigned step counts as team.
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
								// This-week items are split by whether they fall before next
								// month's start or after it.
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
				

				// Role 1 gets plain integer counts. Other roles get "personal/total" strings, so
				// the type of "count" depends on role.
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
					// Example: today=2, countThisWeek=3, countThisWeekTeamInspection=1 gives 6.
					inspection.put("count", countThisWeek + countThisWeekTeamInspection + today);
					inspection.put("duration", "This Week");

				summaryArr.put(inspection);
					
				inspection = new JSONObject();
					inspection.put("name", "This Month Inspection");
					// Week items dated into next month are left out here. Example:
					// countThisWeek=3, today=2, countThisMonth=4 gives 9.
					inspection.put("count", countThisWeek + today + countThisMonth);
					inspection.put("duration", "This Month");
					
				summaryArr.put(inspection);
				}
				else{
					JSONObject inspection = new JSONObject();
					int totalNoTeamInspection = overdue;
					int teamNoTeamInspection = overdue + countOverdueTeamInspection;
					inspection.put("name", "Overdue Inspection");
					// Example: overdue=2, countOverdueTeamInspection=3 gives "2/5".
					inspection.put("count", totalNoTeamInspection + "/" + teamNoTeamInspection);
					inspection.put("duration", "Overdue");
					// teamcount is always 0 in every entry.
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
					// The total adds the team-side counterparts of each personal bucket:
					// next-month week, today and in-month week.
					teamNoTeamInspection = countThisWeek + today + countThisWeekTeamInspection + countThisWeekNextMonthTeamInspection + countTodayTeamInspection + countThisWeekLateTeamInspection;
						
					inspection.put("name", "This Week Inspection");
					inspection.put("count", totalNoTeamInspection + "/" + teamNoTeamInspection);
					inspection.put("duration", "This Week");
					inspection.put("teamcount", 0);

					summaryArr.put(inspection);
						
					inspection = new JSONObject();
						
					totalNoTeamInspection = countThisWeek + today + countThisMonth;
					// This mirrors the week total, with the month bucket in place of the
					// next-month week items.
					teamNoTeamInspection = countThisWeek + today + countThisMonth + countThisMonthTeamInspection + countTodayTeamInspection + countThisWeekLateTeamInspection;

						inspection.put("name", "This Month Inspection");
						inspection.put("count", totalNoTeamInspection + "/" + teamNoTeamInspection );
						inspection.put("duration", "This Month");
						inspection.put("teamcount", 0);

						summaryArr.put(inspection);
				}
					// "inspection" and "reports" are put only inside this block, so a caught
					// exception can leave them absent.
					data.put("inspection", summaryArr);
					
					summaryArr = new JSONArray();
					
					// Report entries are fixed. Their count is always the string "NA".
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
			ex.printStackTrace();
			
		}
		
		return data;
	}

}
