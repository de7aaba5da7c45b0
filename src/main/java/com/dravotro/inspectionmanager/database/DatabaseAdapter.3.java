package com.dravotro.inspectionmanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import app.inspection.AppTypes;
import app.inspection.InspectionDatabaseHelper;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.statemanager.StateManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAdapter
{
	private InspectionDatabaseHelper database;

	public Context context;
	
	/**
	 * Insert AssetData Into SS_AM_Assets
	 */

	public final void saveAssets(JSONObject data)
	{
		JSONObject JObId= data;
		// Each element of AssetData is a positional array. Only the indexes read below are stored,
		// and positions 0-3, 17 and 23 are not copied.
		JSONArray JAssets = JObId.optJSONArray("AssetData");
		// Store the assetData
		for (int i = 0; i < JAssets.length(); i++)
		{
			JSONArray jObj = JAssets.optJSONArray(i);			
			Uri dirUri= EspProvider.getDirUri("SS_AM_Assets");
			ContentValues values= new ContentValues();
			values.put("DT_LastModified",jObj.optString(4));
			values.put("Deleted",jObj.optString(5));
			// optString gives an empty string for a missing index. For these columns that empty
			// string is stored as NULL rather than "".
			values.put("ProductId",jObj.optString(6).isEmpty() ? null: jObj.optString(6));
			values.put("SerialNumber",jObj.optString(7));
			values.put("RFID",jObj.optString(8).isEmpty() ? null: jObj.optString(8));
			values.put("MaintenanceScheduleType",jObj.optString(9));
			values.put("ServiceTimePeriod",jObj.optString(10));
			values.put("AssetType",jObj.optString(11));
			values.put("CompanyId",jObj.optString(12).isEmpty() ? null: jObj.optString(12));
			values.put("LocationId",jObj.optString(13).isEmpty() ? null: jObj.optString(13));
			values.put("LastModified_UserId",jObj.optString(14).isEmpty() ? null: jObj.optString(14));
			values.put("InserviceDate",jObj.optString(15).isEmpty() ? null: jObj.optString(15));
			values.put("ServiceContact",jObj.optString(16));
			values.put("ServiceTimePeriodType",jObj.optString(18));
			values.put("AssignedTo_PersonId",jObj.optString(19).isEmpty() ?null: jObj.optString(19));
			values.put("AssetId",jObj.optString(20).isEmpty() ? null: jObj.optString(20));
			values.put("InventoryID",jObj.optString(21));
			values.put("NextServiceDate",jObj.optString(22).isEmpty() ? null: jObj.optString(22));
			values.put("ScheduleDate",jObj.optString(24).isEmpty() ? null: jObj.optString(24));
			values.put("AssetStatusId",jObj.optString(25).isEmpty()? null: jObj.optString(25));
			
			// Each asset is inserted separately through the content provider, not in one batch.
			context.getContentResolver().insert(dirUri, values);		
		}

		AppTypes.AppEvent event = AppTypes.AppEvent.UNSYNCHRONIZEDDATAAVAILABLE;
		AppTypes.ActionState state = AppTypes.ActionState.STARTED;
		AppTypes.NotificationMode mode = AppTypes.NotificationMode.BAR;
		// Runs once after all rows are inserted.
		StateManager.update();
	}

	/**
	 * Load the TrainingData from the local Database
	 */
	public final JSONObject loadTrainingData(JSONArray JArr) throws JSONException{
		JSONArray JAArr = null;
		Cursor trainingData = null;
		JSONObject jObj= new JSONObject();
		try
		{		
			trainingData = database.query(Application.getConfig().trainingDataQuery,new String[]{JArr.optString(0)});
			if(trainingData.moveToFirst())
			{
				JAArr = new JSONArray();
				for(int i = 0;i < trainingData.getCount();i++)
				{
					JSONArray rowArray = new JSONArray();
					rowArray.put(0,trainingData.getString(0));
					rowArray.put(1,trainingData.getString(1));
					rowArray.put(2,trainingData.getString(2));
					rowArray.put(3,trainingData.getString(3));
					rowArray.put(4,trainingData.getString(4));
					
					// Keeps only the first 10 characters of column 5, so a non-empty value must be
					// at least 10 characters long. Null and empty values pass through unchanged.
					if(trainingData.getString(5) != null && trainingData.getString(5).length() > 0 )
						rowArray.put(5,trainingData.getString(5).subSequence(0, 10));
					else
						rowArray.put(5,trainingData.getString(5));
					rowArray.put(6,trainingData.getString(6)); 
					
					JAArr.put(i,rowArray);
					trainingData.moveToNext();
				}	

				// The key is set only when the query returns rows, so no results yield an empty
				// object.
				jObj.put("myTraining",JAArr);
			}

		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
		finally{
			if(trainingData != null)
				trainingData.close();
		}
		return jObj;


	}
	/**
	 * Load the assets assigned to a person from the local Database
	 */
	public final JSONObject loadAssetData(JSONArray JArr) throws JSONException{
		JSONArray JAArr = null;
		Cursor assetData = null;
		JSONObject jObj= new JSONObject();
		if(JArr.optString(0)!= null)
		{
			try
			{		
				// Filters on i.Deleted and piis.Deleted also drop assets with no matching product
				// or status, because those joined columns are NULL and fail the = 0 test. DISTINCT
				// collapses duplicate joined rows.
				assetData = database.query("SELECT DISTINCT InventoryID as AssetID, i.Name as AssetName, ii.AssetType as Type," +
						"piis.Status as AssetStatus, L.Name as AssetLocation, SerialNumber, NextServiceDate, i.ShortDescription," +
						"ii.AssetId,RFID " +
						" FROM SS_AM_Assets ii" +
						" LEFT OUTER JOIN SS_AM_Products i on ii.ProductId = i.ProductId and i.ProjectId = ii.ProjectId" +
						" LEFT OUTER JOIN SS_WM_Locations l on l.LocationId = ii.LocationId" +
						" LEFT OUTER JOIN SS_AM_AssetStatuses piis on ii.AssetStatusId = piis.AssetStatusId " +
						" WHERE ii.AssignedTo_PersonId=? AND i.Deleted = 0 AND ii.Deleted = 0 and piis.Deleted = 0" ,new String[]{JArr.optString(0)});

				if(assetData.moveToFirst())
				{
					JAArr = new JSONArray();
					for(int j = 0;j < assetData.getCount();j++)
					{
						JSONArray rowArray = new JSONArray();					
						rowArray.put(0,assetData.getString(0));
						rowArray.put(1,assetData.getString(1));
						rowArray.put(2,assetData.getString(2));
						rowArray.put(3,assetData.getString(3));
						rowArray.put(4,assetData.getString(4));
						rowArray.put(5,assetData.getString(5));
						// Keeps only the first 10 characters of NextServiceDate, so a non-empty
						// value must be at least 10 characters long.
						if(assetData.getString(6) != null && assetData.getString(6).length() > 0 )
							rowArray.put(6,assetData.getString(6).subSequence(0, 10));
						else
							rowArray.put(6,assetData.getString(6));
						rowArray.put(7,assetData.getString(7)); 
						rowArray.put(8,assetData.getString(8)); 
						rowArray.put(9,assetData.getString(9)); 					
						JAArr.put(j,rowArray);
						assetData.moveToNext();	
					}
					// Set only when at least one row matches. Otherwise an empty object is
					// returned.
					jObj.put("AssetData",JAArr);
				}

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
			}
			finally{
				if(assetData != null)
					assetData.close();
			}
		}
		return jObj;
	}

	
}
