/*
 * Volley error callback for the user-roles request. It holds the fragment and does nothing on
 * failure, so add-asset stays hidden.
 */
package app.inspection;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UserRolesErrorListener implements  Response.ErrorListener {
		final DashboardFragment fragment;
		UserRolesErrorListener(DashboardFragment fragment){
			this.fragment = fragment; 
		}
		@Override
		public final void onErrorResponse(VolleyError error) {
			
		}
	}
