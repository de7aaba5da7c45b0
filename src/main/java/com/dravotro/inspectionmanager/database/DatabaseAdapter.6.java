package com.dravotro.inspectionmanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Base64;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.utilities.common.Application;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.inspection.FileStorage;
import app.inspection.InspectionDatabaseHelper;
import app.inspection.TimeZoneConverter;

public class DatabaseAdapter {
	private InspectionDatabaseHelper _db;
	public Context context;
	private String env = null;

	/**
	 * Expects data[0] to be a JSON object; an empty or non-object first element leaves datas null
	 * and the first optString call throws. The result holds "ok" only when an existing pending
	 * inspection was completed; it stays empty when a new inspection is inserted or a status
	 * lookup fails.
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
		String serviceTechnicianId = datas.optString("workerID");
		String Inventoryid = datas.optString("InventoryID");
		String InspectionID = datas.optString("InspectionID");
		String InspectionStatus = datas.optString("InspectionStatus");
		String assetStatus = datas.optString("assetStatus");
		try {
			Cursor cur;
			// "Leave Available" skips the status lookup, so serviceStatus stays null and
			// AssetStatusId is left unchanged.
			if (!assetStatus.equalsIgnoreCase("Leave Available")) {
				cur = _db.query(
						"select ProjectId from SS_AM_Assets where AssetId=? and Deleted = 0",
						new String[] { Inventoryid });
				if (cur.moveToFirst()) {
					projectIdfromInspection = cur.getString(0);
				}
				cur.close();
				if (projectIdfromInspection != null) {
					// Retire takes the first status in the asset's project with CheckedIn = 1 and
					// ResetServiceTime = 0. Out For Service takes the one with CheckedIn = 0 and
					// ResetServiceTime = 1. With no match or no project, serviceStatus stays null.
					if (assetStatus.equalsIgnoreCase("Retire")) {
						cur = _db
								.query("select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 1 and ResetServiceTime = 0 and Deleted = 0 and ProjectId =?",
										new String[] { projectIdfromInspection });
						if (cur.moveToFirst()) {
							serviceStatus = cur.getString(0);
						}
						cur.close();
					} else if (assetStatus.equalsIgnoreCase("Out For Service")) {
						cur = _db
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
			// Returns before anything is written, so a failed lookup leaves the asset and
			// inspection rows untouched.
			return jsonArray;
		}

		String nextDate = null;
		try {
			Cursor cur = _db
					.query("SELECT InventoryID,ServiceTimePeriod, ServiceTimePeriodType  FROM SS_AM_Assets  WHERE AssetId = ?  and Deleted = 0",
							new String[] { Inventoryid });
			try {
				// The next service date is counted from the device's current time.
				Calendar now = Calendar.getInstance();
				if (cur.moveToFirst()) {

					String preferred = cur.getString(2);

					// A null or empty period leaves NextServiceDate null. A non-numeric period
					// throws NumberFormatException, which propagates out of this method. An
					// unrecognised unit adds nothing, so the next date equals now.
					if (cur.getString(1) != null
							&& cur.getString(1).length() > 0) {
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
							// Weeks become days, e.g. 3 weeks adds 21 days.
							now.add(Calendar.DATE,
									(Integer.parseInt(cur.getString(1)) * 7));
						} else if (preferred.equalsIgnoreCase("Months")
								|| preferred.equalsIgnoreCase("Month")) {
							// A month counts as 30 days, so 2 months adds 60 days whatever the
							// calendar month.
							now.add(Calendar.DATE,
									(Integer.parseInt(cur.getString(1)) * 30));
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:MM:SS");
						nextDate = sdf.format(now.getTime());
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
					// The assignee is cleared for these two statuses even when no matching status
					// id was found.
					if (assetStatus.equalsIgnoreCase("Retire")
							|| assetStatus
									.equalsIgnoreCase("Out For Service")) {
						values.putNull("AssignedTo_PersonId");
					}
					values.put(
							"LastServiceDate",
							TimeZoneConverter.convertDateBetweenZones(
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					values.put("NextServiceDate", nextDate);
					values.put(
							"DT_LastModified",
							TimeZoneConverter.convertDateBetweenZones(
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					// Writes go through the EspProvider URIs; reads use _db directly.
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
			// Picks the newest non-deleted inspection of this asset whose status is "pending" in
			// any letter case.
			cur = _db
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
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					values.put(
							"ActualServiceDate",
							TimeZoneConverter.convertDateBetweenZones(
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					// Uses the asset row's NextServiceDate rather than the nextDate computed
					// above.
					values.put("NextServiceDate",
							TimeZoneConverter.convertDateBetweenZones(nxt,
									companyTimeZone, serverTimeZone));
					values.put("ServiceTechnician_PersonId", serviceTechnicianId);
					context.getContentResolver().update(uri, values,
							"InspectionId=?", new String[] { InspectionId });

					jsonArray.put("ok");
				} else {
					// With no pending inspection, a completed one is created under a new UUID.
					// ProjectId is read again because the earlier read is skipped for "Leave
					// Available".
					cur.close();
					cur = _db
							.query("select ProjectId from SS_AM_Assets where AssetId=? and Deleted = 0",
									new String[] { Inventoryid });
					if (cur.moveToFirst()) {
						projectIdfromInspection = cur.getString(0);
					}
					cur.close();

					Uri uri = EspProvider.getDirUri("SS_AM_Inspections");
					ContentValues values = new ContentValues();
					InspectionId = UUID.randomUUID().toString();
					values.put("DT_Created",
							TimeZoneConverter.convertDateBetweenZones(
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					values.put("DT_LastModified",
							TimeZoneConverter.convertDateBetweenZones(
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					values.put("Deleted", 0);
					values.put("AssetId", Inventoryid);

					values.put("ServiceTechnician_PersonId", serviceTechnicianId);
					values.put("InspectionId", InspectionId);
					values.put("ServiceStatus", "Completed");
					values.put("ServiceResults", InspectionStatus);
					values.put("ActualServiceDate",
							TimeZoneConverter.convertDateBetweenZones(
									currentTimestamp(), companyTimeZone,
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

			JSONArray stepValues = datas.getJSONArray("stepValues");
			if ((stepValues != null)) {
				Uri StepsUri = EspProvider.getDirUri("SS_AM_InspectionSteps");

				for (int i = 0; i < stepValues.length(); i++) {
					JSONObject stepValue = stepValues.getJSONObject(i);
					String Guid = stepValue.optString("inspectionStepValueGuid");
					ContentValues Stevalues = new ContentValues();
					ContentValues values = new ContentValues();
					values.put(
							"DT_LastModified",
							TimeZoneConverter.convertDateBetweenZones(
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					values.put("Deleted", 0);
					values.put("InspectionTemplateId", InspectionID);
					values.put("AssetId", Inventoryid);

					values.put("InspectionStepTemplateId",
							stepValue.optString("InspectionStepID"));
					// InspectionId is the inspection completed or created above.
					// InspectionTemplateId comes from the request's "InspectionID".
					values.put("InspectionId", InspectionId);
					values.put("Comment", stepValue.optString("Comment"));
					values.put("Value", stepValue.optString("answer"));
					// The first update writes the answer fields. The same values object is then
					// extended and written again with the completion fields.
					context.getContentResolver().update(StepsUri, values,
							"InspectionStepId=?", new String[] { Guid });
					// Only an answer of "Pass", in any case, marks the step passed; any other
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
									currentTimestamp(), companyTimeZone,
									serverTimeZone));
					// optString returns "" for a missing key, so toImageBytes always receives a
					// non-null string here.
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

	public static byte[] toImageBytes(String strbase64) {
		return strbase64 != null ? FileStorage.readCompressedImage(strbase64) : null;
	}

	/**
	 * Keys are image0, image1 and so on, with files named captured_0, captured_1 and so on. A
	 * JSONException on one row skips that key only. On SQLException the images collected so far
	 * are returned.
	 */
	public final JSONObject getCapturedImages() {
		JSONObject jsons = new JSONObject();

		try {
			Cursor cur = _db.query("select StepImage from inspection_Step_Values_Documents",null);
			new StringBuilder("Count").append(cur.getCount());
			if (cur.moveToFirst()) {
				for (int i = 0; i < cur.getCount(); i++) {
					try {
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
			try {
				result = FileStorage.saveStepImage(Base64.decode(rawOrBase64, Base64.DEFAULT), name);
			} catch (Exception e) {
				result = FileStorage.saveStepImage(rawOrBase64, name);
			}
		}
		return result;
	}

	/**
	 * Same fallback as decodeBase64Text, but the bytes are saved as a thumbnail.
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
	 * Always returns a new empty object whatever data holds.
	 */
	public static JSONObject emptyResult(JSONArray data) throws JSONException {
		data.optJSONObject(0);
		JSONObject json = new JSONObject();
		return json;
	}

	public final JSONObject resolveName(JSONArray data) {
		JSONObject json = new JSONObject();
		String userId = data.optString(0);
		String resolvedName;
		try {
			// The login id is upper-cased for the profile lookup. The email lookup uses it as
			// given.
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
				// Last resort treats userId as a person id. A null name passed to put removes the
				// key, leaving the result empty.
				json.put("name",
						getNameByProfileId(getProfileIdByPersonId(userId)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
