/*
 * Dispatches a named command with JSON arguments to the DatabaseAdapter or DataPurgeManager
 * fetched from Application when the handler is built. Some commands reply through the caller's
 * Handler with a Message: what 2 carries the dashboard summary, and what 1 carries an inspection
 * list or template. The other commands run their call and send nothing back. handleRequest returns
 * true for every command it recognizes and false otherwise.
 */
package app.inspection;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.datapurger.DataPurgeManager;
import com.dravotro.inspectionmanager.statemanager.StateManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceRequestHandler {

    private DatabaseAdapter databaseAdapter;
    private DataPurgeManager dataPurgeManager;

    /**
     * Each branch sends msg at most once, as an Android Message may be sent only once.
     * messageHandler is used only in the replying branches, so the other commands never touch it.
     */
    public final boolean handleRequest(String command,JSONArray args, Handler messageHandler) throws JSONException {
        boolean retVal = false;
        Message msg = new Message();
        // Matches are case-sensitive except for getinspectiontemplatesteplevel, which uses
        // equalsIgnoreCase.
        if("getpurgeasset".equals(command))
        {
            dataPurgeManager.getAssetsDueForService();
        }
        else if("getpurgeworker".equals(command))
        {
            dataPurgeManager.getWorkerList();
        }
        else if("getDashBoardDetails".equals(command))
        {
            // The summary goes out as message 2, while lists and templates use 1.
            JSONObject dashboardData = databaseAdapter.getInspectionSummary(args);
            msg.what = 2;
            msg.obj = dashboardData;
            messageHandler.sendMessage(msg);
        }
        else if("addnotification".equals(command))
        {
            // emptyResult is called statically on DatabaseAdapter, not on the fetched instance.
            DatabaseAdapter.emptyResult(args);
        }
        else if("getmyassetlist".equals(command))
        {
            databaseAdapter.loadAssetData(args);
        }
        else if("getinspectionlist".equals(command))
        {
            // The reply is sent before getInspectionList(args) runs.
            JSONObject inspections = databaseAdapter.getDashboardInspectionList(args);
            msg.what = 1;
            msg.obj = inspections;
            messageHandler.sendMessage(msg);
            databaseAdapter.getInspectionList(args);
        }
        else if("getinspectionlistIndividual".equals(command))
        {
            // Gives the same reply as getinspectionlist but without the follow-up
            // getInspectionList call.
            JSONObject inspections = databaseAdapter.getDashboardInspectionList(args);
            msg.what = 1;
            msg.obj = inspections;
            messageHandler.sendMessage(msg);
        }
        else if("getreporteelist".equals(command))
        {
            databaseAdapter.getManagedWorkers(args);
        }
        else if("getsearchworkerlist".equals(command))
        {
            databaseAdapter.searchWorkers(args);
        }
        else if("getinspectiontemplate".equals(command))
        {
            JSONObject inspectionTemplate = databaseAdapter.getInspectionData(args);
            msg.what = 1;
            msg.obj = inspectionTemplate;
            messageHandler.sendMessage(msg);
        }
        else if("gettraininglist".equals(command))
        {
            databaseAdapter.loadTrainingData(args);
        }
        else if("updateinspectionresults".equals(command))
        {
            // saveInspection's result goes to logArray rather than back to the caller.
            JSONArray result = databaseAdapter.saveInspection(args);
            JsonArrayHelper.logArray(result);
        }
        else if("updateassetstatus".equals(command))
        {
            // A local alias of databaseAdapter, used below for its context.
            DatabaseAdapter adapter = databaseAdapter;
            JSONArray result = new JSONArray();
            // Expects assetId and assetStatusId in the first element of args.
            JSONObject assetData = args.optJSONObject(0);
            // optString returns an empty string rather than throwing when a key is missing.
            String assetId = assetData.optString("assetId");
            String assetStatusId = assetData.optString("assetStatusId");
            // Both zones default to an empty string when the preference is unset.
            String serverTimeZone = Application.getPreferences().getString(R.string.prefServerTimeZone, "");
            String companyTimeZone = Application.getPreferences().getString(R.string.prefCompanyTimeZone, "");
            if(assetId != null && assetStatusId != null)
            {
                // Store the new status with the modification time in server time
                Uri assetsUri = EspProvider.getDirUri("SS_AM_Assets");
                ContentValues values = new ContentValues();
                values.put("AssetStatusId", assetStatusId);
                // The current time is converted from the company zone to the server zone before it
                // is stored.
                values.put("DT_LastModified", TimeZoneConverter.convertDateBetweenZones(DatabaseAdapter.getCurrentDateTime(), companyTimeZone, serverTimeZone));
                // Only rows whose AssetId equals the given id are updated, through the app's
                // content resolver.
                adapter.context.getContentResolver().update(assetsUri, values, "AssetId=?", new String[]{assetId});
                result.put("OK");
                AppTypes.AppEvent event = AppTypes.AppEvent.UNSYNCHRONIZEDDATAAVAILABLE;
                AppTypes.ActionState state = AppTypes.ActionState.STARTED;
                AppTypes.NotificationMode mode = AppTypes.NotificationMode.BAR;
                StateManager.update();
            }
            JsonArrayHelper.logArray(result);
        }
        else if("getassetstatuses".equals(command))
        {
            databaseAdapter.getAssetStatuses(args);
        }
        else if("updateassetdata".equals(command) ||
                "getmyassetlistcount".equals(command)  || 
                "getinspectionlistcount".equals(command) ||
                "getmyassetplanlistcount".equals(command) ||
                "getusermodules".equals(command))

        {
            // These commands do no work here, yet they still fall through to return true below.
            retVal = false;
        }
        else if("getuserlockstatus".equals(command))
        {
            retVal = false;  
        }
        else if("updateuserlockstatus".equals(command)||
                "getassetcount".equals(command)||
                "gettrainingcount".equals(command)||
                "getinspectioncount".equals(command))
        {
            retVal = false;
        }
        else if("getusername".equals(command))
        {
            databaseAdapter.resolveName(args);
        }
        else if("GetCatpuredImages".equals(command))
        {
            databaseAdapter.getCapturedImages();
        }
        else if("getinspectiontemplatesteplevel".equalsIgnoreCase(command))
        {
            databaseAdapter.getInspectionData(args);
        }
        else
        {
            // Unknown command
            return retVal;
        }

        // Reached by every matched command, including those that only set retVal to false.
        return true;
    }

    //Constructor
    public ServiceRequestHandler() {
        // Both collaborators are fetched once here, so later changes in Application do not reach
        // this instance.
        dataPurgeManager = Application.getDataPurgeManager();
        databaseAdapter = Application.getDatabaseAdapter();
    }


}
