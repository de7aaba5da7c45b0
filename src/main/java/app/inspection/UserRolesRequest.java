/*
 * Volley GET (method 0) with no body for the user-roles URL. Each request adds JSON content
 * headers and a bearer Authorization header built from AppConstants.userName.
 */
package app.inspection;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

final class UserRolesRequest extends JsonObjectRequest {
		final DashboardFragment fragment;
		UserRolesRequest(DashboardFragment fragment,String url,Response.Listener listener,Response.ErrorListener errorlistener){
			super(0,url,(org.json.JSONObject)null,listener, errorlistener);
			this.fragment = fragment;
		}

		
		@Override
		public final Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> params = new HashMap();
			params.put("Content-Type", "application/json; charset=utf-8");
			params.put("Authorization", "Bearer " + AppConstants.userName);
			params.put("Accept", " application/json, text/javascript");
			return params;
		}
}
