/*
 * Shows a two-field search form. On Search it builds a search-attribute object and hands it to the
 * hosting activity through SearchListener, and Cancel pops the back stack. The activity must
 * implement SearchListener and be a MIMFragmentsActivity, because onAttach and onCreateView cast
 * it to both.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class provides UI (EditText fields) for a local inspection search
 * 
 *
 */
public final class LocalSearchFragment extends Fragment {

	/**
	 * Text box for asset name
	 **/
	private EditText assetNameInput;

	/**
	 * Text box for product name
	 **/
	private EditText productNameInput;


	/** Interface */
	private SearchListener listener;

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement SearchListener.
		listener = (SearchListener) activity;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View localSearchFragmentLayout = inflater.inflate(
				R.layout.local_searchscreen_fragment, container,
				false);
		MIMFragmentsActivity.currentScreen = 8;

		assetNameInput = (EditText) localSearchFragmentLayout
				.findViewById(R.id.local_search_asset_name);
		productNameInput = (EditText) localSearchFragmentLayout
				.findViewById(R.id.local_search_product_name);
		Button searchButton = (Button) localSearchFragmentLayout
				.findViewById(R.id.search_frag_search_button);
		Button cancelButton = (Button) localSearchFragmentLayout
				.findViewById(R.id.search_frag_cancel_button);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String assetName = assetNameInput.getText().toString();
				String productName = productNameInput.getText().toString();

				JSONObject searchJson = new JSONObject();
				// At least one field must be non-empty, and whitespace counts because the input is
				// not trimmed; otherwise an alert is shown and nothing is sent.
				if (assetName.length() > 0 || productName.length() > 0) {
					try {
						// The object always holds all seven keys, with the unused ones as empty
						// strings; the asset name input is sent as "AssetID" and the product name
						// input as "AssetName".
						searchJson.put("SerialNumber", "");
						searchJson.put("AssetName", productName);
						searchJson.put("AssetLocation", "");
						searchJson.put("AssetType", "");
						searchJson.put("Scheduledate", "");
						searchJson.put("AssetStatus", "");
						searchJson.put("AssetID", assetName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.onLocalSearchRequested(searchJson);

				} else {
					MIMUtilities.showAlertDialog(Application.getPreferences()
							.getLabel("NOTIFICATION_LABLE", ""), Application
							.getPreferences().getLabel("SEARCH_EMPTY_VALUE", ""),
							getActivity());
				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		// The title label shows the search heading as formatted by withUserName.
		String title = ((MIMFragmentsActivity) (getActivity()))
				.withUserName(Application.getPreferences().getLabel(
						"SEARCH_SEARCHINSPECTION", ""));
		((MIMFragmentsActivity) (getActivity())).titleLabel.setText(title);
		return localSearchFragmentLayout;
	}

	/**
	 * Search Listerner
	 *
	 */
	public interface SearchListener {


		/**
		 * Initiate the search for pending inspection
		 * 
		 * @param jsonObject
		 */
		void onLocalSearchRequested(final JSONObject jsonObject);
	}

}
