/*
 * Shows a list of assets that arrive as a JSON string under the "assetDetails" argument, displayed
 * through AssetAdapter, and lets the user pick several for inspection. Select-all and deselect-all
 * rebuild the adapter with showAssets and then fill or clear its selectedAssets map; allSelected
 * tracks which of the two labels is shown. The multi-inspect button hands that map to the hosting
 * activity through InspectListener when the user's assignment level is above 0. Cancel pops the
 * back stack.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiSelectFragment extends Fragment {
    ListView inspectionList;
    /**
     * showAssets replaces this adapter on each call, so click handlers read the field when clicked
     * rather than holding one instance.
     */
    AssetAdapter adapter;
    CustomButtonView multiInspectButton, cancelButton;
    CustomTextViewWithFontForLabel selectAllLabel, deselectAllLabel;
    private InspectListener listener;
    /**
     * The "AssetData" array from the parsed argument. It stays null when parsing fails.
     */
    JSONArray assetData = null;
    JSONObject assetJson = null;

    public interface InspectListener {
        void onInspectSelected(HashMap<Integer, String> listString);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement InspectListener.
        listener = (InspectListener) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multiselect_asset, container, false);
        // Records this screen in the activity's static currentScreen field.
        MIMFragmentsActivity.currentScreen = 29;

        // This empty adapter is replaced by showAssets once the argument data has been parsed.
        adapter = new AssetAdapter(getActivity(), false);
        inspectionList = (ListView) view.findViewById(R.id.inspectionList);
        CustomTextViewWithFontForLabel totalInspectionText = (CustomTextViewWithFontForLabel) view
                .findViewById(R.id.textView_unassigned);
        selectAllLabel = (CustomTextViewWithFontForLabel) view
                .findViewById(R.id.select_all);
        deselectAllLabel = (CustomTextViewWithFontForLabel) view
                .findViewById(R.id.deselect_all);
        deselectAllLabel.setVisibility(View.INVISIBLE);
        multiInspectButton = (CustomButtonView) view
                .findViewById(R.id.multiple_inspect);
        cancelButton = (CustomButtonView) view
                .findViewById(R.id.Cancel);
        // getArguments is called outside the try, so the fragment must have been created with
        // arguments. An unparsable string is caught below, leaving assetData null and the list
        // unfilled.
        String bundleObject = getArguments().getString("assetDetails");
        try {
            assetJson = new JSONObject(bundleObject);
            try {
                assetData = assetJson.getJSONArray("AssetData");
                // When the first row's column 10 is null, the unassigned header is hidden:
                // invisible on tablets, keeping its space, and gone on phones. An empty AssetData
                // array makes getJSONArray(0) throw, so showAssets is not called from here.
                if (assetData.getJSONArray(0).isNull(10))
                    if (getResources().getBoolean(R.bool.isTablet))
                        totalInspectionText.setVisibility(View.INVISIBLE);
                    else
                        totalInspectionText.setVisibility(View.GONE);
                showAssets(assetData, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception ae) {
        }

        deselectAllLabel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Acts only when something is selected. Rebuilding the adapter drops the old row
                // state, and the clear empties the map held by the current adapter.
                if (adapter.selectedAssets != null
                        && adapter.selectedAssets.size() > 0) {
                    allSelected = false;
                    showAssets(assetData, false);
                    adapter.selectedAssets.clear();
                    deselectAllLabel.setVisibility(View.INVISIBLE);
                    selectAllLabel.setVisibility(View.VISIBLE);
                }
            }
        });
        selectAllLabel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Select-all builds a new adapter and then fills its map. A row stays unselected
                // when its date is missing, when its status contains "Retired" or "Out", or when
                // its date is 3 characters or fewer ("N/A", or "NA" from an RFID search). This
                // matches the adapter, which disables Inspect for such rows. Malformed rows are
                // skipped.
                if(!allSelected){
                    showAssets(assetData, true);
                    allSelected = true;
                    deselectAllLabel.setVisibility(View.VISIBLE);
                    selectAllLabel.setVisibility(View.GONE);
                    // select every asset that has a due date and is neither retired nor out of service
                    AssetAdapter currentAdapter = adapter;
                    for (int index = 0; index < currentAdapter.assetData.length(); index++) {
                        try {
                            JSONArray asset = currentAdapter.assetData.getJSONArray(index);
                            if (!asset.isNull(6)) {
                                String status = "";
                                String nextInspection = asset.getString(6);
                                if (!asset.isNull(3)) {
                                    status = asset.getString(3);
                                }
                                if (!status.contains("Retired") && !status.contains("Out")
                                        && nextInspection.length() > 3) {
                                    // Keys are list positions, the same keys the adapter checks
                                    // when it sets each row's checkbox.
                                    currentAdapter.selectedAssets.put(index,
                                            currentAdapter.assetData.getJSONArray(index).getString(8));
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
                else {
                    // When allSelected is already true, this path clears the selection just as
                    // deselect-all does.
                    allSelected = false;
                    selectAllLabel.setVisibility(View.VISIBLE);
                    deselectAllLabel.setVisibility(View.INVISIBLE);
                    showAssets(assetData, false);
                    adapter.selectedAssets.clear();
                }
            }
        });
        multiInspectButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // An empty selection shows an alert built from the NO_INSPECTION and SELECT_ASSET
                // labels, and nothing is sent.
                if (adapter.selectedAssets == null
                        || adapter.selectedAssets.size() <= 0) {
                    String multiSelectMessage = Application.getPreferences().getLabel("MULTISELECT_ERROR_MESSAGE", "");
                    multiSelectMessage.equalsIgnoreCase("");
                    MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NO_INSPECTION", ""), Application.getPreferences().getLabel("SELECT_ASSET", ""), getActivity());
                } else {
                    // The host must be a MIMFragmentsActivity. The listener receives the adapter's
                    // own map, not a copy, so later selection changes alter the same map.
                    String userId = ((MIMFragmentsActivity) getActivity()).userId;
                    int count = Application.getDatabaseAdapter().getAssignmentLevel(userId);
                    if(count > 0){
                        listener.onInspectSelected(adapter.selectedAssets);
                    }else{
                        String message = Application.getPreferences().getLabel("USER_NOT_AUTHORIZED", "");
                        MIMUtilities.showMessageDialog("NOTIFICATION", message, getActivity());
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }

    /**
     * For a non-empty array, builds a fresh adapter, passes listType as its multiSelect flag and
     * sets it on the list, which discards the previous adapter's selections. An empty array shows
     * the MESSAGE_INSPECTION_EMPTY dialog through showPopBackStackDialog. A null array does
     * nothing.
     */
    public final void showAssets(JSONArray assetArray, boolean listType) {
        if (assetArray != null) {
            int count = assetArray.length();
            if (assetArray != null && count > 0) {
                adapter = new AssetAdapter(getActivity(), listType);
                adapter.assetData = assetArray;
                inspectionList.invalidate();
                inspectionList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                MIMUtilities.showPopBackStackDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("MESSAGE_INSPECTION_EMPTY", ""), getActivity());
            }
        }
    }

    /**
     * True from select-all until a deselect, and decides which of the two labels is visible.
     */
    boolean allSelected = false;

}
