/*
 * Tests `DatabaseAdapter`'s queries against rows inserted through `EspProvider`. Before each test,
 * process singletons are cleared, `Application` is initialised, the provider is registered under
 * its authority, both time zones are set to the JVM default and the sync manager's person is set
 * to P1. The fixture holds three persons whose groups grant rights, and five assets due relative
 * to today, each with one pending inspection and steps assigned to technicians. The week and month
 * counts depend on the run date, so `inWeek` and `inMonth` work out the expected values.
 */
package com.dravotro.inspectionmanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ContentValues;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.utilities.common.Application;

import app.inspection.FreshProcess;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

	/**
	 * Dates are taken when the test instance is created; due dates and expectations are all
	 * relative to them.
	 */
	private final LocalDate today = LocalDate.now();
	private final LocalDate tomorrow = today.plusDays(1);
	private DatabaseAdapter adapter;

	/**
	 * Arguments alternate column and value, and every row also gets Deleted 0. An odd count throws
	 * `ArrayIndexOutOfBoundsException`, and a null Uri from the insert fails the test.
	 */
	private static void insert(String table, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		values.put("Deleted", 0);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		assertNotNull(Application.getAppContext().getContentResolver().insert(EspProvider.getDirUri(table), values));
	}

	/**
	 * Links person, user and group through `UserProfileId` UP plus the person id. Each right
	 * becomes a group column set to 1; for P3 the group row is `GroupId`=G3,
	 * `AssignInspectionToWorkerAtTeamLevel`=1.
	 */
	private static void person(String person, String group, String... groupRights) {
		insert("SS_WM_Persons", "PersonId", person, "Parent_CompanyId", "C1", "UserProfileId", "UP" + person);
		insert("SS_UM_Users", "UserId", "U" + person, "UserProfileId", "UP" + person, "GroupId", group);
		String[] columnsAndValues = new String[2 + 2 * groupRights.length];
		columnsAndValues[0] = "GroupId";
		columnsAndValues[1] = group;
		for (int i = 0; i < groupRights.length; i++) {
			columnsAndValues[2 + 2 * i] = groupRights[i];
			columnsAndValues[3 + 2 * i] = "1";
		}
		insert("SS_UM_Groups", columnsAndValues);
	}

	/** An asset due on the given day, with one inspection whose steps go to the given technicians. */
	private static void asset(String id, String product, String company, LocalDate due, String... technicians) {
		// `LocalDate.toString` gives yyyy-MM-dd, so the stored date is that day at noon.
		String date = due + " 12:00:00";
		insert("SS_AM_Assets", "AssetId", id, "InventoryID", "INV-" + id, "ProductId", product, "CompanyId", company,
				"AssetStatusId", "S1", "LocationId", "L1", "ProjectId", "J1", "RFID", "RF-" + id,
				"AssignedTo_PersonId", "P1", "NextServiceDate", date);
		insert("SS_AM_Inspections", "InspectionId", "I" + id, "AssetId", id, "ServiceStatus", "Pending",
				"NextServiceDate", date, "DT_Created", "2026-01-01 00:00:00");
		// Step ids are T, asset id and index, for example TA30 and TA31 for A3; a null technician
		// leaves that step unassigned.
		for (int i = 0; i < technicians.length; i++) {
			insert("SS_AM_InspectionSteps", "InspectionStepId", "T" + id + i, "InspectionId", "I" + id,
					"ServiceTechinician_PersonId", technicians[i]);
		}
	}

	@Before
	public void fillDatabaseThroughProvider() throws Exception {
		FreshProcess.clear();
		Application.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		Robolectric.setupContentProvider(EspProvider.class, "com.dravotro.inspectionmanager.provider");
		// Server and company zones both equal the JVM zone, so the due-day buckets follow the
		// local calendar.
		String zone = TimeZone.getDefault().getID();
		Application.getPreferences().setStringPref(R.string.prefServerTimeZone, zone);
		Application.getPreferences().setStringPref(R.string.prefCompanyTimeZone, zone);
		Application.getSyncManager().personGuid = "P1";
		adapter = Application.getDatabaseAdapter();

		person("P1", "G1", "PerformInspection");
		person("P2", "G2", "AssignInspectionToWorkerAtSiteLevel", "AssignInspectionToWorkerAtTeamLevel");
		person("P3", "G3", "AssignInspectionToWorkerAtTeamLevel");
		insert("SS_UM_UserProfiles", "UserProfileId", "UPP1", "FirstName", "Ann", "LastName", "Lee");
		insert("SS_AM_AssetStatuses", "AssetStatusId", "S1", "Status", "In Service", "AllowInspections", "1");
		insert("SS_AM_Products", "ProductId", "PR1", "Name", "Harness", "ProjectId", "J1");
		insert("SS_AM_Products", "ProductId", "PR2", "Name", "Lanyard", "ProjectId", "J1");
		insert("SS_WM_Locations", "LocationId", "L1", "Name", "Bay 2");
		asset("A1", "PR1", "C1", today.minusDays(3), "P1");
		asset("A2", "PR1", "C1", today, "P1");
		// A3, due tomorrow, also gets a second step with no technician.
		asset("A3", "PR1", "C1", tomorrow, "P1", null);
		asset("A4", "PR2", "C1", today.plusDays(70), "P1");
		// A5 is due today but belongs to company C2, while every person is in C1.
		asset("A5", "PR2", "C2", today, "P1");
	}

	/**
	 * Gives 1 when tomorrow comes before the next Sunday: on a Friday, tomorrow is Saturday and
	 * counts; on a Saturday, tomorrow is Sunday and does not.
	 */
	private int inWeek() {
		return tomorrow.isBefore(today.with(TemporalAdjusters.next(DayOfWeek.SUNDAY))) ? 1 : 0;
	}

	/**
	 * Gives 0 only when today is the last day of its month.
	 */
	private int inMonth() {
		return tomorrow.getMonth() == today.getMonth() ? 1 : 0;
	}

	/**
	 * Flattens the summary's buckets into text such as "Overdue=1;Today=1;".
	 */
	private static String counts(JSONObject summary) throws Exception {
		JSONArray buckets = summary.getJSONArray("inspection");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < buckets.length(); i++) {
			text.append(buckets.getJSONObject(i).get("duration")).append('=').append(buckets.getJSONObject(i).get("count")).append(';');
		}
		return text.toString();
	}

	@Test
	public void dashboardSummaryCountsEachInspectionInItsDueBucket() throws Exception {
		JSONObject summary = adapter.getInspectionSummary(new JSONArray().put("P1"));
		// The week and month buckets include A3's inspection, due tomorrow, only when tomorrow
		// still falls within them; A4, seventy days out, falls in none.
		assertEquals("Overdue=1;Today=1;This Week=" + (1 + inWeek()) + ";This Month=" + (1 + inMonth()) + ";",
				counts(summary));
	}

	@Test
	public void siteLevelSummarySplitsOwnFromTeamInspections() throws Exception {
		JSONObject summary = adapter.getInspectionSummary(new JSONArray().put("P2"));
		// With site-level rights each bucket shows two counts separated by a slash; only the
		// second count depends on the run date.
		assertEquals("Overdue=1/1;Today=1/1;This Week=1/" + (1 + inWeek()) + ";This Month=1/" + (1 + inMonth()) + ";",
				counts(summary));
	}

	@Test
	public void assetsAreFoundByRfidListAndByCriteriaWithinTheCompany() throws Exception {
		// The RFID criterion is a quoted, comma-separated list in lower case while the stored
		// values are upper case; column 10 holds the first name from the assignee's profile.
		JSONArray byRfid = adapter.searchAssets(new JSONArray().put(new JSONObject().put("SperianID", "'rf-a1','rf-a3'")))
				.getJSONArray("AssetData");
		assertEquals(2, byRfid.length());
		assertEquals("INV-A1", byRfid.getJSONArray(0).getString(0));
		assertEquals("Ann", byRfid.getJSONArray(0).getString(10));
		assertEquals("INV-A3", byRfid.getJSONArray(1).getString(0));

		// A partial name matches Lanyard; A5 also uses that product but is in C2, so only A4 is
		// expected.
		JSONArray byName = adapter.searchAssets(new JSONArray().put(new JSONObject().put("AssetName", "lany")))
				.getJSONArray("AssetData");
		assertEquals(1, byName.length());
		assertEquals("INV-A4", byName.getJSONArray(0).getString(0));
		assertEquals("Lanyard", byName.getJSONArray(0).getString(1));
	}

	@Test
	public void assignmentLevelFollowsTheWidestGroupRight() {
		// P2 holds both assignment rights and gets 3, team level alone gives 2, perform-only gives
		// 1, and an unknown person gives 0.
		assertEquals(3, adapter.getAssignmentLevel("P2"));
		assertEquals(2, adapter.getAssignmentLevel("P3"));
		assertEquals(1, adapter.getAssignmentLevel("P1"));
		assertEquals(0, adapter.getAssignmentLevel("nobody"));
	}
}
