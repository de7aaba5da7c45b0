/*
 * Drives the inspection dashboard: a grid of due-period tiles with an inspection list below it.
 * Creating the view shows any tile summary the host activity has cached, then posts a what=0
 * message to messageHandler, which runs 200 ms later. That message queues the user-roles request
 * and starts LoadInspectionsTask, which reads the tile summary from the local database and passes
 * messageHandler along with the list request. A what=1 message carrying "inspectionList" fills the
 * list, and the roles response may reveal the add-asset button. Tile taps build a new request and
 * repeat the what=0 path.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.customvolley.CustomNetworkManager;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.ExpandableHeightGridView;
import com.dravotro.inspectionmanager.uidisplay.ExpandableHeightListView;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DashboardFragment extends Fragment implements AdapterView.OnItemClickListener {
    public interface DashboardActionListener {
        void onAssetDataReady(JSONObject json);
        void onAddAssetClick();
    }

    /**
     * Set in onAttach by casting the host activity, so the activity must implement
     * DashboardActionListener or attaching fails with ClassCastException.
     */
    private DashboardActionListener listener;
    ExpandableHeightGridView inspectionGrid;
    ExpandableHeightListView inspectionListView;
    InspectionListAdapter listAdapter;
    DashboardGridAdapter gridAdapter;
    CustomTextViewWithFontForLabel usernameView,dividerView ;
    private CustomTextViewWithFontForLabel selectButton;
    CustomTextViewWithFontForLabel addAssetButton;
    private TextView noInspectionsView;
    public LinearLayout progressWheel; //spinner

    /**
     * Position of the tapped tile, copied into the grid adapter's shared selection; -1 means no
     * tile is highlighted.
     */
    private int selectedIndex=-1;
    boolean loaded=false;
    /**
     * The last list received in a what=1 message. The select button forwards it and onSelectAll
     * binds it again.
     */
    JSONArray inspections = null;
    /**
     * Tile summary holding an "inspection" array. It is taken from the activity cache when the
     * view is created and replaced by the background task.
     */
    JSONObject dashboardData = null;


    @Override
    public final void onAttach(Activity activity) {
        listener = (DashboardActionListener) activity;
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dashboard_fragment_new,container,false);
        this.usernameView = (CustomTextViewWithFontForLabel)v.findViewById(R.id.username_dashboard);
        inspectionGrid = (ExpandableHeightGridView) v.findViewById(R.id.expandableheightgridview);
        inspectionGrid.setExpanded(true);
        this.selectButton = (CustomTextViewWithFontForLabel) v.findViewById(R.id.select_button);
        this.addAssetButton = (CustomTextViewWithFontForLabel) v.findViewById(R.id.add_asset_button);
        this.dividerView=(CustomTextViewWithFontForLabel)v.findViewById(R.id.divider_vertical);
        this.noInspectionsView = (TextView) v.findViewById(R.id.no_inspection_available);
        gridAdapter = new DashboardGridAdapter(getActivity());
        // Reuses the summary stored by an earlier load, so the tiles appear at once instead of
        // waiting for the task.
        dashboardData=((MIMFragmentsActivity)getActivity()).dataObject;
     	selectedIndex = -1;
    	if(dashboardData!=null) {
    		this.showInspections(dashboardData);
    	}

    	MIMFragmentsActivity.currentScreen=2;
        ((MIMFragmentsActivity)getActivity()).getCurrentScreen();
        listAdapter = new InspectionListAdapter(getActivity(),false);
        this.inspectionListView=(ExpandableHeightListView)v.findViewById(R.id.inspectionList);
        this.inspectionListView.setExpanded(true);
        this.progressWheel=(LinearLayout)v.findViewById(R.id.progress_wheel_dasboard);

        // The first query asks for all inspections for this worker at overall assignment scope.
        // loadInspections builds the same three keys for tile taps.
        JSONObject jsonobj = new JSONObject();
        try {
        	jsonobj.put("workerId", ((MIMFragmentsActivity)getActivity()).userId);
        	jsonobj.put("dueFlag", "allInspections");
        	jsonobj.put("isAssigned", "OverAll");

        }
        catch(Exception ex) {ex.printStackTrace();}

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // If no list has loaded yet, or the list is empty, the user gets the
                // empty-inspections dialog instead of the listener call.
                if(inspections!=null && inspections.length()>0){
                    JSONObject json=new JSONObject();
                    try {
                        // The listener receives the list wrapped under the "AssetData" key.
                        json.put("AssetData", inspections);
                        listener.onAssetDataReady(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MIMUtilities.showPopBackStackDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_INSPECTION_EMPTY", ""), getActivity());
                }
            }
        });

        // Add-asset starts hidden and disabled. UserRolesListener shows and enables it only when
        // the matching role has registerAsset set to true.
        this.addAssetButton.setTextColor(getResources().getColor(R.color.light_grey));
        this.addAssetButton.setEnabled(false);
        this.addAssetButton.setVisibility(View.GONE);
        this.dividerView.setVisibility(View.GONE);
        this.addAssetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onAddAssetClick();
            }
        });

        // The wheel stays visible until a what=1 message or showInspectionList hides it.
        progressWheel.setVisibility(View.VISIBLE);
		Message msg = new Message();
		msg.obj= jsonobj;
		msg.what=0;
		// The handler runs the request 200 ms later, after onCreateView has returned the view.
		messageHandler.sendMessageDelayed(msg, 200);
    	return v;
   }

public Handler messageHandler =new Handler(){
	@Override
    public final void handleMessage(Message msg) {
		// what=0 carries a request object and starts both loads; what=1 carries the list response.
		if(msg.what==0){
			/*Fetching current user role*/
			String url = MIMUtilities.getServiceUrl()+ "userRoles?company="+ Application.getSyncManager().companyId;
			// Roles are fetched again on every what=0 message, including each tile tap.
			UserRolesRequest jsonObjReq = new UserRolesRequest(DashboardFragment.this,url,new UserRolesListener(DashboardFragment.this),new UserRolesErrorListener(DashboardFragment.this));
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(jsonObjReq);

			JSONObject reqobj=(JSONObject)msg.obj;
			System.out.println("reqobject : "+reqobj );
			LoadInspectionsTask task = new LoadInspectionsTask();
			task.execute(new JSONObject[]{reqobj});
		}else{
			if(msg.what==1){
				JSONObject jsonobj=(JSONObject)msg.obj;
				try {
					// If the key is missing, the exception is logged and inspections keeps its
					// previous value, so the old list is shown again.
					inspections = jsonobj.getJSONArray("inspectionList");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// Both branches hide the wheel. An empty or absent list shows the no-inspections text
			// in place of the list.
			if(inspections!=null&&inspections.length()>0){
	        	 progressWheel.setVisibility(View.GONE);
	        	 inspectionListView.setVisibility(View.VISIBLE);
	        	 noInspectionsView.setVisibility(View.GONE);
	        	 showInspectionList(inspections);
	        }else{
	        	 progressWheel.setVisibility(View.GONE);
	        	 inspectionListView.setVisibility(View.GONE);
	        	 noInspectionsView.setVisibility(View.VISIBLE);
	        }
		}
	    }
	}
};

final class LoadInspectionsTask extends AsyncTask<JSONObject, Void, Object> {

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground(JSONObject... jsonobj) {
        	// Runs off the main thread. It returns true unless an unchecked exception escapes.
        	return fetchInspectionList(jsonobj);
        }

        @Override
        protected final void onPostExecute(Object result) {
        	super.onPostExecute((Boolean) result);
            // The fragment may be detached by the time the task finishes; without this check the
            // getActivity() casts below would fail on null.
            if (getActivity() == null) {
                return;
            }
            // Redraws the tiles from the database summary and caches it in the activity for the
            // next onCreateView.
            showInspections(dashboardData);
            ((MIMFragmentsActivity) getActivity())
                    .setDataObject(dashboardData);
        }
    private Boolean fetchInspectionList (JSONObject...jsonobj) {
		ServiceRequestHandler sHandler = new ServiceRequestHandler();
		JsonArrayHelper jshelper=new JsonArrayHelper();
		try{
			JSONArray guid = new JSONArray();
			// The summary query takes the signed-in person's guid as a one-element array.
			guid.put(0,Application.getSyncManager().personGuid);
			dashboardData = Application.getDatabaseAdapter().getInspectionSummary(guid);

			// The list request is issued by name, with the request object as its only argument and
			// messageHandler passed along; the handler's what=1 branch consumes the list.
			sHandler.handleRequest("getinspectionlistIndividual", new JSONArray().put(0,jsonobj[0]), messageHandler);

		  } catch (JSONException e) {e.printStackTrace();}

		// JSON errors are only logged, so the task still returns true and onPostExecute runs.
		return true;
	}
		}
	@Override
	public final void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
		JSONObject jsonobj=new JSONObject();
		try {
			 // Only tiles are JSONObjects; a tap on an inspection row (a JSONArray) ends here.
			 JSONObject item = (JSONObject) parent.getItemAtPosition(position);
			 // Stores the index both locally and in the adapter's static field, then redraws the
			 // grid to move the highlight.
			 this.selectedIndex = position;
			 DashboardGridAdapter.setSelectedPosition(selectedIndex);
			 gridAdapter.notifyDataSetChanged();
			 String  name=item.getString("name");
			 if(name.contains("Inspection")){
			  // Example: "This Week Inspection" becomes "This Week", which loadInspections maps to
			  // "thisweek".
			  name = name.substring(0, name.indexOf("Inspection")).trim();
			 }
			 // A count of "0/0" means the period is empty: the user is told, and the full list is
			 // requested instead. A plain "0" does not match this test and still loads the period.
			 if(!item.getString("count").equals("0/0")){
				loadInspections(name, "OverAll");
			 }
			 else{
				MIMUtilities.showAlertDialogAndRefresh(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_INSPECTION_NOT_AVAILABLE", ""), ((MIMFragmentsActivity)getActivity()), gridAdapter);
				loadInspections("allInspections", "OverAll");
			 }
	    }
		catch(Exception ex) { }
	}

	public final void onSelectAll() {
		// A new adapter built with true replaces the current one; showInspectionList then binds it
		// to the current list.
		listAdapter=new InspectionListAdapter(getActivity(),true);
		this.inspectionListView.setExpanded(true);
		this.showInspectionList(inspections);
	}

	public final void showInspections(JSONObject jsonobject) {
		JSONArray listI = null;
            try {
            	// A missing "inspection" key is logged, and the grid keeps whatever list it
            	// already had.
            	listI = jsonobject.getJSONArray("inspection");
            	} catch (JSONException e) {
					e.printStackTrace();
				}
            if (listI !=null && listI.length()>0) {
            	gridAdapter.inspectionList=listI;
            	// Tiles count as multi-team when the user's assignment level is above 1.
            	if (Application.getDatabaseAdapter().getAssignmentLevel(((MIMFragmentsActivity)gridAdapter.activity).userId) > 1) {
            		gridAdapter.multiTeam=true;
            	} else {
            		gridAdapter.multiTeam=false;
            	}
            }
            // The listener and adapter are set on every call, so this works both before and after
            // the first bind.
            this.inspectionGrid.setOnItemClickListener(this);
            this.inspectionGrid.setAdapter(gridAdapter);
            // Applies this fragment's selection again, because the adapter's selected position is
            // static and shared.
            DashboardGridAdapter.setSelectedPosition(selectedIndex);
            gridAdapter.notifyDataSetChanged();
	}

	public final void showInspectionList(JSONArray list) {
        this.progressWheel.setVisibility(View.GONE);
		int length=0;
		if(list!=null){
			length=list.length();
		}
		// A null list is accepted: nothing is bound and no dialog is shown.
		if(list!=null && length>0){
		listAdapter.items=list;
		this.inspectionListView.invalidate();
		this.inspectionListView.setOnItemClickListener(this);
		this.inspectionListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		} else if(list!=null) {
			MIMUtilities.showPopBackStackDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_INSPECTION_EMPTY", ""), getActivity());
		}
	}

	private void loadInspections(String item,String selected){
		// Tile names map to the request's due flags ignoring case, for example "This Month" to
		// "thismonth". Any other value, such as "allInspections", passes through unchanged.
		if (item.equalsIgnoreCase("overdue")) {
			item = "overdue";
		} else if (item.equalsIgnoreCase("Today")) {
			item = "today";
		} else if (item.equalsIgnoreCase("This Week")) {
			item = "thisweek";
		} else if (item.equalsIgnoreCase("This Month")) {
			item = "thismonth";
		}
			
		JSONObject jsonobj = new JSONObject();
		try {
        	jsonobj.put("workerId", ((MIMFragmentsActivity)getActivity()).userId);
        	jsonobj.put("dueFlag", item);
        	jsonobj.put("isAssigned", selected);
        }
        catch(Exception ex) {ex.printStackTrace();}
		// Takes the same delayed what=0 path as the first load, so the roles request is sent again
		// too.
		Message msg = new Message();
		msg.obj= jsonobj;
		msg.what=0;
		messageHandler.sendMessageDelayed(msg, 200);
}
}
