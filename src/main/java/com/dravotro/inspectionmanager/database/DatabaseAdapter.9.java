package com.dravotro.inspectionmanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.inspection.DatabaseConnection;

/**
 * Each method runs its query through DatabaseConnection and closes the cursor in finally, whether
 * the query returned or threw.
 */
public class DatabaseAdapter {
    public Context context;

    private DatabaseConnection database;
    private String cachedValue = null;

    /**
     * Returns the id of each asset's newest inspection, provided it is Pending and undeleted and
     * its asset belongs to the product whose ProductId equals locationCode.
     */
    private ArrayList<String> findPendingInspectionIds(HashMap<Integer, String> assetGuids, String locationCode) {
        ArrayList<String> inspectionIds = new ArrayList<>();
        ArrayList<String> queryArgs = new ArrayList<>();
        String ids = "";
        for (Map.Entry<Integer, String> entry : assetGuids.entrySet()) {
            ids += "?" + ",";
            queryArgs.add(entry.getValue());
        }

        // assetGuids must not be empty. With no entries, ids stays "" and substring(0, -1) throws.
        // Three assets give "?,?,?" once the trailing comma is trimmed.
        ids = ids.substring(0, ids.length() - 1);
        // Arguments bind by position, so locationCode goes after the asset ids to match the
        // ProductId placeholder that follows the IN list.
        queryArgs.add(locationCode);

        // The MAX(DT_CREATED) subquery runs over all inspections, deleted ones included. An asset
        // whose newest inspection is deleted or not Pending therefore yields no id, not an older
        // pending one.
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

    /**
     * Returns the steps of the pending inspections found for the assets, with one inner array per
     * sequence number. Comment and snapshot fields appear only when exactly one inspection
     * matched.
     */
    public final JSONArray getInspectionStepsJson(HashMap<Integer, String> assetGuids, String locationCode) {
        JSONArray detailJsonArray = new JSONArray();
        JSONArray jsonArray = new JSONArray();

        ArrayList<String> inspectionIds = findPendingInspectionIds(assetGuids, locationCode);
        String inspectionInString = "";

        for (String inspectionId : inspectionIds) {
            inspectionInString += "?" + ",";
        }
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
            // The ids bind in the same order the placeholders were built.
            cursor = database.query(query, inspectionIds.toArray(new String[0]));

            if (cursor != null && cursor.moveToFirst()) {
                int currentSeq = -1;

                // rows are grouped into one array per sequence number
                for (int i = 0; i < cursor.getCount(); i++) {

                    JSONObject detailJson = new JSONObject();
                    // Rows arrive ordered by sequence, and a row whose sequence differs from the
                    // previous one starts a new group. Sequences 1, 1, 2 give [[row1, row2],
                    // [row3]].
                    if (currentSeq == -1 || currentSeq == Integer.parseInt(cursor.getString(5))) {

                        detailJson.put("inventoryId", cursor.getString(0));
                        detailJson.put("inventoryguid", cursor.getString(1));
                        detailJson.put("passed", cursor.getString(2));
                        detailJson.put("completed", cursor.getString(3));
                        detailJson.put("inspection_value_ext_guid", cursor.getString(4));
                        detailJson.put("sequance", cursor.getString(5));
                        // Column 6 is the InspectionId. The JSON keys are emitted exactly as
                        // spelled here, including "sequance" and "itemmaintainance".
                        detailJson.put("itemmaintainance", cursor.getString(6));
                        // Only the single-inspection query selects comment and snapshot, so the
                        // column count tells the two result shapes apart.
                        if (cursor.getColumnCount() > 7) {
                            if (!cursor.isNull(7)) {
                                detailJson.put("comment", cursor.getString(7));
                            }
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
                    // The sequence column must hold integer text. A NumberFormatException is not
                    // caught by the JSONException handler, so it propagates after the finally
                    // block runs.
                    currentSeq = Integer.parseInt(cursor.getString(5));
                    cursor.moveToNext();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            // The loop only closes a group when the sequence changes, so the last group is
            // appended here. The result therefore always holds at least one inner array, which is
            // empty when nothing matched.
            jsonArray.put(detailJsonArray);
        }

        return jsonArray;
    }


    /**
     * Returns Sequential of the first template found for the product whose ProductId equals
     * locationCode, or -1 when there is none.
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
     * Returns true when such a row exists for the step, whatever its Completed value.
     */
    public final boolean isStepCompletedByPerson(String stepGuid, String personGuid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // personGuid is bound twice, once as the person's own id and once as the manager.
            // Steps assigned to the person or to anyone they directly manage therefore match.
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
     * Same rule as isStepCompletedByPerson, except that steps with no technician assigned also
     * count.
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

    public final boolean isStepAccessible(String stepGuid, String personGuid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Argument order differs from isStepAvailableToPerson because the stepGuid placeholder
            // comes first here.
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
     * Returns Completed under the same access rule as isStepAccessible, or -1 when no row matches
     * or the query fails.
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
     * Only steps assigned directly to the person count, not those of people they manage. Returns
     * true only when Completed is 0.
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
     * Returns an empty object when no product matches or anything throws, including during
     * decoding.
     */
    public final JSONObject getProductImageJson(String locationCode) {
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
     * The product must also share the asset's projectId. Returns null when nothing matches or
     * anything throws.
     */
    public final String getProductImageForAsset(String assetGuid) {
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
     * Direct assignment only. Returns -1 when no row matches or the query fails.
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
     * Returns -1 when the step does not exist or the query fails.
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
    public final HashMap<String, String> getStepIdsForSequence(ArrayList<String> assetGuids, String sequence) {
        if (assetGuids == null) {
            return null;
        }
        ArrayList<String> queryArgs = new ArrayList<>();
        // sequence is added first because its placeholder comes before the IN list in the query.
        queryArgs.add(sequence);
        String ids = "";
        for (String assetGuid : assetGuids) {
            ids += "?" + ",";
            queryArgs.add(assetGuid);
        }

        // An empty list leaves ids as "", and substring(0, -1) throws. Only null is handled above.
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
                // The map is created only when a row exists, so callers get null rather than an
                // empty map when nothing matches.
                stepIds = new HashMap<>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Keyed by AssetId. If an asset has several steps with this sequence, the last
                    // row read wins.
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
        // All flags start at 0, so a person with no group, or a failed query, yields level 0.
        int assignedToSite = 0;
        int assignedToTeam = 0;
        int assignedToInspection = 0;
        int performInspection = 0;
        Cursor cursor = null;
        try {
            // ifnull turns missing flags into 0, so each getInt reads a number rather than null.
            String query = "select ifnull(AssignInspection,0), " +
                    "ifnull(PerformInspection,0), " +
                    "ifnull(AssignInspectionToworkerAtSiteLevel, 0)," +
                    "ifnull(AssignInspectionToworkerAtTeamLevel, 0), " +
                    "isManager from SS_UM_Groups where groupId in " +
                    "(select u.groupId from ss_UM_users u join ss_wm_persons p on p.userProfileId = u.userProfileId and p.personId=?)";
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

        // Levels are tested from widest to narrowest, so a group with several flags set gets the
        // highest level. A flag counts only when it is exactly 1, and only the first group row is
        // read.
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
