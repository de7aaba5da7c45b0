package com.dravotro.inspectionmanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import app.inspection.InspectionDatabaseHelper;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This file shows part 5 of 9 of the DatabaseAdapter class. This part holds the lookups that
// resolve names, profile ids and emails for persons, and the builder that gathers inspection data for an asset.
// Used here, declared in other parts:
//   public final int getAssignmentLevel(String s)
//   private void logInspectionRows()
//   private static String decodeBase64Text(byte[] bs, String s)
public class DatabaseAdapter {

    private String storedValue = null;

    public Context context;

    private InspectionDatabaseHelper database;

    public final String getNameByEmail(String email) {
        Cursor c = null;
        String name = null;
        try {
            String SELECT_NAME = "SELECT DISTINCT FirstName ,LastName FROM SS_UM_UserProfiles WHERE BusinessEmail=? and Deleted = 0";
            String[] args = new String[]{email};
            c = database.query(SELECT_NAME, args);
            // Returns null when no live profile has this email; with several matches only the
            // first row is used.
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

    public final String getProfileIdByPersonId(String personId) {
        Cursor c = null;
        // Returns "" when no live person row matches, unlike findProfileIdByPersonId, which runs
        // the same lookup but returns null.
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

    public final String getNameByProfileId(String profileId) {
        Cursor c = null;
        // Returns "" when no live profile matches this id.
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

    private String getProfileIdByLoginId(String loginId) {
        Cursor c = null;
        String profileId = null;
        try {
            // Matches only when the person, profile and user rows are all not deleted; returns
            // null otherwise.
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
    public final String getIdentifierByPersonId(String personId) {
        Cursor c = null;
        String profileId = null;
        try {
            // Identifier1 is preferred and LoginID is the fallback when it is NULL; null is
            // returned when no live person, profile and user chain exists.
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

    public final String findProfileIdByPersonId(String personId) {
        Cursor c = null;
        // Returns null when no live person row matches; getProfileIdByPersonId gives "" for the
        // same case.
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

    public final String getBusinessEmailByPersonId(String personId) {
        Cursor c = null;
        String businessEmail = null;
        try {
            // Both the person and the profile must be live; if several persons share the id,
            // SQLite uses the first row of the subquery.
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

    public final JSONObject getInspectionData(JSONArray assetIdJson) throws JSONException {
        Cursor c = null;
        JSONObject json = new JSONObject();
        // Only the first array element is used; an empty array gives "" and so matches no asset.
        String assetId = assetIdJson.optString(0);
        logInspectionRows();
        int versionOfApp = getAssignmentLevel(Application.getSyncManager().configJson), i = 0;
        String workerID = "";
        String _apiQuery = "";
        String query = "";
        // The query is picked by the assignment level; every level currently uses the same query
        if (versionOfApp == 3) {
            // Only the most recent non-deleted inspection per project and asset is joined; two
            // inspections with the same MAX DT_Created both pass and their steps both appear.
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

            // The query holds no format specifiers, so String.format returns it unchanged and
            // ignores the table name argument; any literal % added to this SQL would have to be
            // written %% or format throws.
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
                // With no step rows, nothing is put here and json stays empty unless step values
                // are added below.
                if (c.getCount() > 0 && c.moveToFirst()) {

                    //----------------Generating the json-----------------------------------------------------
                        /*
                        * NOTES on inspection json format
                        * InspectionID: the inspectionTemplateId select taken from inspection tables
                        * InspectionType: the query selects null for it
                        * */
                    json.put("workerID", workerID);
                    json.put("InventoryID", assetId);
                    // Column 1 repeats InspectionTemplateId, so InspectionID carries the template
                    // id, not an inspection id.
                    json.put("InspectionID", c.getString(1));
                    json.put("InspectionType", c.getString(2));
                    // numberOfSteps counts only the query rows and leaves out the finalize step
                    // added after the loop.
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
                        // Column 7 is the InspectionStepId of the step row, sent under the key
                        // InspectionStepValueGuid.
                        stepJson.put("InspectionStepValueGuid", c.getString(7));
                        // Column 3 is the InspectionStepTemplateId; it is also the key for the
                        // image lookup below.
                        stepJson.put("InspectionStepID", c.getString(3));
                        stepJson.put("title", c.getString(4));
                        stepJson.put("description", c.getString(5));
                        try {

                            String imageQuery = "select Image from SS_AM_InspectionStepTemplates where InspectionStepTemplateId=? and Deleted = 0";
                            Cursor cursorImageX = database.query(imageQuery, new String[]{c.getString(3)});
                            try {
                                // With no template row, "photoUrl" is left out of this step; an
                                // SQLException here also only drops the photo and the step is
                                // still added.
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
                            System.gc();
                        }
                        stepJson.put("Sequence", c.getString(6));
                        stepJson.put("answer", new JSONObject());
                        stepArray.put(i, stepJson);
                        // The loop runs on getCount(), so each pass must advance the cursor once
                        // or every step repeats the same row.
                        c.moveToNext();
                    }

                    // Add InspectionFinalize step
                    stepJson = new JSONObject();
                    stepJson.put("title", "Finalize Inspection");
                    stepJson.put("description", "");
                    // The finalize step goes at index getCount(), one past the last data step, so
                    // "steps" always holds numberOfSteps + 1 entries.
                    stepArray.put(c.getCount(), stepJson);
                    json.put("steps", stepArray);
                }
            } finally {
                c.close();
            }
            c.close();

            c = database.query("select InspectionId from SS_AM_Inspections where AssetId =?", new String[]{assetId});
            // This takes whichever row the database returns first, with no ORDER BY and no Deleted
            // filter, so it need not be the inspection picked by the latest DT_Created join above.
            String inspectionId = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            if (inspectionId != null) {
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
                // "InspectionStepValues" is set only when at least one step row exists for this
                // asset and inspection.
                if (inspectionStepValuesArray != null)
                    json.put("InspectionStepValues", inspectionStepValuesArray);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return json;
    }
}
