/*
 * Collects asset search terms from a form and hands them to the host activity as a JSON object
 * through SearchCriteriaListener. The search button reads and trims seven fields; if at least one
 * is non-empty it sends all of them, empty ones included, and otherwise shows an alert. Tapping
 * the due-date view posts message 0 to the fragment's Handler, which opens a date picker; a
 * message with what 1 carries the date text that is written into the view. Cancel pops the
 * fragment off the back stack.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchFragment extends Fragment implements View.OnClickListener {

	/* UI Components */
	private EditText assetNameInput;
	private EditText serialNumberInput;
	private EditText productNameInput;
	private EditText locationInput;
	private EditText assetTypeInput;
	private EditText assetStatusInput;
	private TextView dueDateView;
	private CustomButtonView searchButton;
	private CustomButtonView cancelButton;

	private SearchCriteriaListener listener;

	public interface SearchCriteriaListener {
		public void onCriteriaSubmitted(JSONObject criteria);
	}

	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement SearchCriteriaListener makes this cast throw
		// ClassCastException when the fragment attaches.
		listener = (SearchCriteriaListener) activity;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View searchView = inflater.inflate(R.layout.search_screen, container, false);
		// Records this screen's index in the activity's static field each time the view is built.
		MIMFragmentsActivity.currentScreen = 11;
		assetNameInput = (EditText) searchView.findViewById(R.id.search_asset_name);
		serialNumberInput = (EditText) searchView.findViewById(R.id.search_serialno);
		productNameInput = (EditText) searchView.findViewById(R.id.search_product_name);
		locationInput = (EditText) searchView.findViewById(R.id.search_location);
		assetStatusInput = (EditText) searchView.findViewById(R.id.search_asset_status);
		assetTypeInput = (EditText) searchView.findViewById(R.id.search_asset_type);
		dueDateView = (TextView) searchView.findViewById(R.id.search_due_date);
		cancelButton = (CustomButtonView) searchView.findViewById(R.id.search_frag_cancel_button);
		searchButton = (CustomButtonView) searchView.findViewById(R.id.search_frag_search_button);
		cancelButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		dueDateView.setOnClickListener(this);
		// The due date starts empty, so it does not count as a filled field until a date is
		// picked.
		dueDateView.setText("");
		return searchView;
	}

	@Override
	public final void onClick(View clickedView) {
		switch (clickedView.getId()) {
        /* Cancel button clicked */
		case R.id.search_frag_cancel_button:
			getActivity().getFragmentManager().popBackStack();
			break;
        /* Search button clicked */
		case R.id.search_frag_search_button: {
			String assetName = assetNameInput.getText().toString().trim();
			String SerialNumber = serialNumberInput.getText().toString().trim();
			String ProductName = productNameInput.getText().toString().trim();
			String AssetLocation = locationInput.getText().toString().trim();
			String AssetStatus = assetStatusInput.getText().toString().trim();
			String Scheduledate = dueDateView.getText().toString().trim();
			String AssetType = assetTypeInput.getText().toString().trim();
			// Any single non-empty field is enough to search; the others are still sent as empty
			// strings.
			if (assetName.length() > 0 || SerialNumber.length() > 0 || ProductName.length() > 0 || AssetLocation.length() > 0 || AssetStatus.length() > 0 || Scheduledate.length() > 0|| AssetType.length() > 0){
				/* Form JSON object with search criteria */
				JSONObject searchCriteria = new JSONObject();
				try {
					searchCriteria.put("SerialNumber", SerialNumber);
					// The product name field is sent under "AssetName" and the asset name field
					// under "AssetID".
					searchCriteria.put("AssetName", ProductName);
					searchCriteria.put("AssetLocation", AssetLocation);
					searchCriteria.put("AssetType", AssetType);
					searchCriteria.put("Scheduledate", Scheduledate);
					searchCriteria.put("AssetStatus", AssetStatus);
					searchCriteria.put("AssetID", assetName);
				} catch (final JSONException e) {
					// A failed put is only logged, and the partly filled object is still submitted
					// below.
					e.printStackTrace();
				}
				/* submit the search request */
				listener.onCriteriaSubmitted(searchCriteria);
			}
			else{
				MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),Application.getPreferences().getLabel("SEARCH_EMPTY_VALUE", ""), getActivity());
			}
			break;
		}
		case R.id.search_due_date: {
			// The picker is opened through the handler rather than directly, using message code 0.
			handler.sendEmptyMessage(0);
			break;
		}
		default:
		  break;
		}

	}
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. What 0 opens the picker; what 1 expects msg.obj to hold the picked
	 * text.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what==0) {
				DatePickerPlugin datePicker = new DatePickerPlugin(getActivity());
				// Passes this handler and the reply code 1, which the branch below handles.
				datePicker.showPicker(handler, 1);
			}
			else if (msg.what==1) {
				// The text "Due Date" is treated as no date and clears the view; any other text is
				// shown as the due date.
				if( msg.obj.toString().equals("Due Date")){
					dueDateView.setText("");
				}else{
					dueDateView.setText(msg.obj.toString());
				}

			}
		}
	};
	
	@Override
	public final void onDetach() {
		super.onDetach();
	}
}
