/*
 * Shows the assets returned by a multi-select search in one list and the unrecognized asset names
 * in a second list, both taken from the fragment arguments. onAttach stores the host as
 * SelectionListener, so the host must implement that interface. The assetDetails argument is
 * parsed as a JSON object, and its AssetData array becomes the rows of an AssetListAdapter2.
 * Tapping the select-all layout sends the whole AssetData array back to the host, wrapped in a new
 * object under the same key.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the assets found by a multi-select search and the unrecognized ones.
 *
 */
public final class AssetSearchFragment extends Fragment {
    private ListView inspectionList;
    private ListView unavailableList;
    private TextView unavailableHeader;
    private LinearLayout foundHeader;

    private LinearLayout selectAllLayout;
    private AssetListAdapter2 adapter;
    /**
     * Kept so that the select-all click can return the same rows. It stays null when parsing
     * fails, and in that case the select-all layout is hidden.
     */
    private JSONArray assetData = null;
    private JSONObject assetDetails = null;

    private boolean loaded = false;

    /**
     * Listener that must be implemented by calling activity
     */
    private SelectionListener listener;

    /**
     * Callback when attaching to activity, set listeners to host activity
     *
     * @param activity activity to attach to
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SelectionListener.
        listener = (SelectionListener) activity;
    }

    /**
     * Create the view and wire up views
     *
     * @param inflater           main inflater
     * @param parent             the container for this fragment
     * @param savedInstanceState data to recreate state
     *
     * @return the content view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup parent,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.multiselect_asset_search, parent, false);
        MIMFragmentsActivity.currentScreen = 29;

        adapter = new AssetListAdapter2(getActivity());
        inspectionList = (ListView) view.findViewById(R.id.inspectionList);
        unavailableList = (ListView) view.findViewById(R.id.unavailable_inspectionList);
        unavailableHeader = (TextView) view.findViewById(R.id.unavailable_header);
        foundHeader = (LinearLayout) view.findViewById(R.id.search_found_header);
        selectAllLayout = (LinearLayout) view.findViewById(R.id.selectall_layout);

        // Arguments must be set before the fragment is shown: assetDetails as a JSON object
        // string, and unAvailableAssets as an optional string array.
        Bundle b = getArguments();
        String assets = b.getString("assetDetails");
        String[] unavailableAssets = b.getStringArray("unAvailableAssets");
        if (unavailableAssets != null) {
            String unrecognizedHead = "";
            // The heading is chosen from the preferred language code. Any code other than en, fr,
            // de or es leaves the heading empty while the list is still shown.
            String selectedPreferredLanguage = Application.getPreferences().getString(R.string.prefPreferredLanguage, "");
            if (selectedPreferredLanguage.equalsIgnoreCase("en")) {
                unrecognizedHead = "Unrecognized assets";
            } else if (selectedPreferredLanguage
                .equalsIgnoreCase("fr")) {
                unrecognizedHead = "Actifs non reconnus";
            } else if (selectedPreferredLanguage
                .equalsIgnoreCase("de")) {
                unrecognizedHead = "Nicht erfasste Verm\u00f6genswerte";
            } else if (selectedPreferredLanguage
                .equalsIgnoreCase("es")) {
                unrecognizedHead = "Activos no reconocidos";
            }
            unavailableHeader.setText(unrecognizedHead);
            unavailableHeader.setVisibility(View.VISIBLE);
            unavailableList.setVisibility(View.VISIBLE);
            // This local ArrayAdapter shadows the adapter field, which it does not change.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.languagelist_item,
                R.id.pop_up_language, unavailableAssets);
            unavailableList.setAdapter(adapter);
        }

        try {
            // A null or non-object string makes this throw. The catch then hides select-all and
            // shows the empty-inspection message.
            assetDetails = new JSONObject(assets);
            if (assetDetails != null && assetDetails.length() > 0) {
                selectAllLayout.setVisibility(View.VISIBLE);

                // A missing AssetData key throws JSONException, which the catch below handles.
                assetData = assetDetails.getJSONArray("AssetData");
                if (assetData != null) {
                    selectAllLayout.setVisibility(View.VISIBLE);

                    foundHeader.setVisibility(View.VISIBLE);

                    int assetsLength = assetData.length();
                    // An empty AssetData leaves the list without an adapter and shows the empty
                    // message, while select-all stays visible.
                    if (assetData != null && assetsLength > 0) {
                        adapter = new AssetListAdapter2(getActivity());
                        // Rows are assigned to the adapter's package-visible field before
                        // setAdapter, so the first getCount already sees them.
                        adapter.assets = assetData;
                        inspectionList.invalidate();
                        inspectionList.setAdapter(adapter);

                        adapter.notifyDataSetChanged();
                    } else {
                        MIMUtilities.showMessageDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
                            Application.getPreferences().getLabel("MESSAGE_INSPECTION_EMPTY", ""), getActivity());
                    }
                } else {
                    selectAllLayout.setVisibility(View.GONE);
                }
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            selectAllLayout.setVisibility(View.GONE);
            MIMUtilities.showMessageDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
                Application.getPreferences().getLabel("MESSAGE_INSPECTION_EMPTY", ""), getActivity());
        }

        // If assetData is null, org.json drops the AssetData key on put, but the layout is hidden
        // in every path that leaves assetData null.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject select = new JSONObject();
                try {
                    select.put("AssetData", assetData);
                    listener.onAssetsSelected(select);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Listener to be implemented by calling activity
     */
    public interface SelectionListener {
        /**
         * Called on the host with an object holding the AssetData array when select-all is tapped.
         */
        void onAssetsSelected(JSONObject selection);
    }
}
