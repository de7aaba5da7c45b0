/*
 * Handles the user-roles response by applying the flags of the first entry whose "guid" matches
 * AppConstants.serverAddress, ignoring case. If registerAsset is true, it sets
 * AppConstants.isSyncing and shows and enables the fragment's add-asset button and divider. If
 * updateAsset is true, it sets AppConstants.isLoggedIn.
 */
package app.inspection;

import android.view.View;

import com.android.volley.Response;
import com.dravotro.inspectionmanager.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserRolesListener implements Response.Listener {
		final DashboardFragment fragment;
		UserRolesListener(DashboardFragment fragment){
			this.fragment = fragment; 
		}
		@Override
		public final void onResponse(Object obj) {
			JSONObject jobj = (JSONObject)obj;
			try {
				JSONArray userArray = jobj.getJSONArray("userRoles");
				for(int i=0;i<userArray.length();i++){
					JSONObject obj1 = userArray.getJSONObject(i);
					String guid = obj1.getString("guid");
					if(guid.equalsIgnoreCase(AppConstants.serverAddress)){ 
					   if(obj1.getBoolean("registerAsset")){
						   AppConstants.isSyncing = true;
						   fragment.addAssetButton.setTextColor(fragment.addAssetButton.getResources().getColor(R.color.divider));
						   fragment.addAssetButton.setEnabled(true); 
						   fragment.addAssetButton.setVisibility(View.VISIBLE);
						   fragment.dividerView.setVisibility(View.VISIBLE);
					   }
					   if(obj1.getBoolean("updateAsset")){
						   AppConstants.isLoggedIn = true;
					   }
					   // Only the first matching entry is used. A missing key there throws and is
					   // logged, but any flag already applied stays in place.
					   break;
				   }
				}
			}catch (JSONException e) {
					e.printStackTrace();
			}
					
		}
	}
