/*
 * Binds a JSON array of asset rows to list rows, where each row is itself a JSONArray read by
 * fixed column index. getView inflates a row or reuses one through ViewHolder, then sets the name,
 * product, next-inspection date, assignment text and the Inspect/Finalize buttons from that row's
 * columns. Inspect and Finalize send a one-entry map, holding the row's column 8 under key 1, to
 * the hosting activity through SelectionListener, but only after an assignment-level check.
 * Tapping the name or the checkbox instead adds or removes the row in selectedAssets. Callers
 * assign assetData directly before the list is shown.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class AssetAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Starts empty, so getCount returns 0 until a caller assigns a filled array to this field, as
     * MultiSelectFragment.showAssets does.
     */
    JSONArray assetData = new JSONArray();
    /**
     * Selected rows keyed by list position, each mapped to that row's column 8 string. getView
     * reads this map to set every checkbox, so the checked state survives view recycling.
     */
    HashMap<Integer, String> selectedAssets = new HashMap<Integer, String>();
    private SelectionListener listener;
    boolean multiSelect;

    @Override
    public final Object getItem(int arg0) {
        // Returns the row's JSONArray through getAssetAt, or null when the position is past the
        // end or holds no array.
        return getAssetAt(arg0);
    }

    /**
     * Implemented by the hosting activity, which the constructor casts to this type. It receives a
     * map whose key 1 holds column 8 of the tapped row.
     */
    public interface SelectionListener {
        void onAssetsSelected(HashMap<Integer, String> selectedList);
    }

    public AssetAdapter(Activity a, boolean multiSelect) {
        this.activity = a;
        // The cast throws ClassCastException at construction when the activity does not implement
        // SelectionListener. A null activity casts to a null listener, which the click handlers
        // check for.
        this.listener = (SelectionListener) a;
        this.multiSelect = multiSelect;
    }

    public final int getCount() {
        return assetData.length();
    }

    /**
     * A JSONException from an out-of-range index or a non-array element is swallowed, and the
     * method returns null.
     */
    private JSONArray getAssetAt(int index) {
        JSONArray assetDetails = null;
        try {
            assetDetails = assetData.getJSONArray(index);
        } catch (JSONException e) {
        }
        return assetDetails;
    }

    public final long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row: the first time it inflates the layout and caches the child views in a
     * ViewHolder, otherwise it reuses the holder stored as the view's tag. Recycled rows keep the
     * previous row's state, so each branch below sets visibility, enablement and colour
     * explicitly. An exception from a malformed row is printed and the view is returned only
     * partly bound.
     */
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder currentHolder;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.multi_select_list_item, null);
            currentHolder = new ViewHolder();
            currentHolder.nameText = (TextView) convertView
                    .findViewById(R.id.textView_assetname);
            currentHolder.dateText = (TextView) convertView
                    .findViewById(R.id.textView_date);
            currentHolder.unassignedText = (TextView) convertView
                    .findViewById(R.id.textView_unassigned);
            currentHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.asset_checkbox);
            currentHolder.productText = (TextView) convertView.findViewById(R.id.textView_product);
            currentHolder.inspectButton = (Button) convertView.findViewById(R.id.buttonInspect);
            currentHolder.finalizeButton = (Button) convertView.findViewById(R.id.buttonFinalize);
            currentHolder.overdueIcon = (ImageView) convertView.findViewById(R.id.overdue_icon);
            // The overdue icon starts hidden. Later code shows it only when compareWithCompanyDate
            // returns -1 for the row's due date.
            currentHolder.overdueIcon.setVisibility(View.INVISIBLE);
            // Button labels are set only at inflation, because recycled views keep their text.
            currentHolder.inspectButton.setText(Application.getPreferences().getLabel("DASHBOARD_INSPECT", ""));
            currentHolder.finalizeButton.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_FINALIZE", ""));
            convertView.setTag(currentHolder);
        } else
            currentHolder = (ViewHolder) convertView.getTag();
        try {

            // Reading an index past the end of the row throws JSONException. The outer catch
            // handles it, and every step after the failing read is skipped.
            JSONArray valuesArray = assetData.getJSONArray(position);
            String assetName = valuesArray.getString(0);
            String productName = "";
            if (!valuesArray.isNull(1))
                productName = valuesArray.getString(1);
            String predecessorDesc = valuesArray.isNull(2) ? "" : valuesArray
                    .getString(2);
            String productCode = "";
            if (!valuesArray.isNull(3))
                productCode = valuesArray.getString(3);
            if (!valuesArray.isNull(4))
                valuesArray.getString(4);
            String mate = valuesArray.getString(5);
            String nextInspection = "";
            String lastInspected = "";
            if (!valuesArray.isNull(7))
                lastInspected = valuesArray.getString(7);
            String UTCDATE = valuesArray.getString(8);
            String type = "";
            if (!valuesArray.isNull(9))
                type = valuesArray.getString(9);
            String UnassignedCount = valuesArray.getString(10);
            // When column 13 is present, it replaces the raw column 10 text. A value of 0 shows
            // "N/A"; column 12 equal to column 13 shows the DASHBOARD_ALL label; otherwise the
            // text is "assigned/required", so 2 and 5 give "2/5". Non-numeric text throws
            // NumberFormatException into the outer catch.
            if (!valuesArray.isNull(13)) {

                int required = Integer.parseInt(valuesArray.getString(13));
                if (required == 0) {
                    UnassignedCount = "N/A";
                } else {
                    int assigned = Integer.parseInt(valuesArray.getString(12));
                    if (assigned == required) {
                        UnassignedCount = Application.getPreferences().getLabel("DASHBOARD_ALL", "");
                    } else {
                        UnassignedCount = assigned + "/" + required;
                    }
                }
            }
            // Positions are stored as tags so the name and checkbox handlers can read which row a
            // recycled view now shows.
            currentHolder.nameText.setTag(position);
            currentHolder.checkBox.setTag(position);

            // The checkbox always takes its state from selectedAssets, never from the recycled
            // view's previous state.
            if (selectedAssets.containsKey(position)) {
                currentHolder.checkBox.setChecked(true);
            } else {
                currentHolder.checkBox.setChecked(false);
            }
            if (currentHolder.productText != null)
                currentHolder.productText.setText(productName);
            currentHolder.nameText.setText(assetName);
            currentHolder.unassignedText.setText(UnassignedCount);

            // A yyyy-MM-dd value is shown as day and abbreviated month name. With no locale given,
            // SimpleDateFormat uses the device's default locale for the month name.
            SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat fmt2 = new SimpleDateFormat("dd MMM");
            // This is a case-sensitive substring match, so any status text containing "Retired" or
            // "Out" counts.
            if (productCode.contains("Retired") || productCode.contains("Out"))
                nextInspection = "N/A";

            // The background is reset here because the branches below change it only in some
            // cases.
            currentHolder.inspectButton.setBackgroundResource(R.drawable.white_bg_grey_border);

            // Without column 14, Finalize replaces Inspect only when optInt(12) is exactly 1.
            // optInt yields 0 for missing or non-numeric values, and 0 shows Inspect.
            if (valuesArray.isNull(14)) {
                if (valuesArray.optInt(12) == 1) {
                    currentHolder.finalizeButton.setVisibility(View.VISIBLE);
                    currentHolder.inspectButton.setVisibility(View.GONE);

                } else {
                    currentHolder.finalizeButton.setVisibility(View.GONE);
                    currentHolder.inspectButton.setVisibility(View.VISIBLE);

                }
            } else {
                // With column 14 present, Finalize shows only when column 13 is nonzero and equals
                // column 14. For example, 3 and 3 shows Finalize, while 0 and 0, or 3 and 2, keep
                // Inspect. A null or non-numeric value makes parseInt throw into the outer catch.
                int required = Integer.parseInt(valuesArray.optString(13));
                int eligible = Integer.parseInt(valuesArray.optString(14));
                if (required == 0 || required != eligible) {
                    {
                        currentHolder.finalizeButton.setVisibility(View.GONE);
                        currentHolder.inspectButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    currentHolder.finalizeButton.setVisibility(View.VISIBLE);
                    currentHolder.inspectButton.setVisibility(View.GONE);
                }
            }

            // A date longer than 3 characters is treated as a real date. Shorter text such as
            // "N/A" goes to the else branch, which shows it as-is with Inspect disabled.
            if (!valuesArray.isNull(6)) {
                if (valuesArray.getString(6).length() > 3) {
                    if (!productCode.contains("Retired") && !productCode.contains("Out")) {
                        // Only the first 10 characters are kept, so a value with a time part is
                        // cut to its yyyy-MM-dd prefix before it is compared and parsed.
                        nextInspection = valuesArray.getString(6).subSequence(0, Math.min(10, valuesArray.getString(6).length())).toString();
                        int compare = MIMUtilities.compareWithCompanyDate(nextInspection);
                        if (compare == -1) {
                            currentHolder.overdueIcon.setVisibility(View.VISIBLE);
                        } else {
                            currentHolder.overdueIcon.setVisibility(View.INVISIBLE);
                        }
                        currentHolder.inspectButton.setEnabled(true);
                        try {
                            String displayDate = fmt2.format(fmt1
                                    .parse(nextInspection));
                            currentHolder.dateText.setText(displayDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                            currentHolder.dateText.setText(nextInspection);
                        }

                        currentHolder.inspectButton.setTextColor(activity.getResources().getColor(R.color.light_grey));
                    } else {
                        nextInspection = "N/A";
                        currentHolder.dateText.setText(nextInspection);
                        currentHolder.inspectButton.setEnabled(false);
                        currentHolder.inspectButton.setTextColor(activity.getResources().getColor(R.color.padding_box_color));
                        currentHolder.inspectButton.setBackgroundResource(R.drawable.white_bg_grey_border);
                        currentHolder.finalizeButton.setVisibility(View.GONE);
                    }
                } else {
                    // A short date is shown as stored, unless the status forces "N/A". Either way
                    // Inspect is disabled.
                    if (!productCode.contains("Retired") && !productCode.contains("Out"))
                        nextInspection = valuesArray.getString(6);
                    else
                        nextInspection = "N/A";
                    currentHolder.dateText.setText(nextInspection);
                    currentHolder.inspectButton.setEnabled(false);
                    currentHolder.inspectButton.setTextColor(activity.getResources().getColor(R.color.padding_box_color));
                    currentHolder.inspectButton.setBackgroundResource(R.drawable.white_bg_grey_border);
                    currentHolder.finalizeButton.setVisibility(View.GONE);
                    currentHolder.overdueIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // With column 6 null, nextInspection is still "" unless the status check above set
                // "N/A". That text is shown and Inspect is disabled.
                currentHolder.dateText.setText(nextInspection);
                currentHolder.overdueIcon.setVisibility(View.INVISIBLE);
                currentHolder.inspectButton.setEnabled(false);
                currentHolder.inspectButton.setTextColor(activity.getResources().getColor(R.color.padding_box_color));
            }
            // This override runs last for any row whose text is "N/A" in any case. It hides
            // Finalize and shows Inspect disabled, whatever the column 14 logic chose above.
            if (nextInspection.equalsIgnoreCase("N/A")) {
                currentHolder.finalizeButton.setVisibility(View.GONE);
                currentHolder.overdueIcon.setVisibility(View.INVISIBLE);
                currentHolder.inspectButton.setEnabled(false);
                currentHolder.inspectButton.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on every bind, so the captured position always belongs to the
            // row now shown in this view. Column 8 reaches the listener only when the user's
            // assignment level from the database is above 0; otherwise a not-authorized dialog
            // appears. Any exception ignores the tap.
            currentHolder.inspectButton.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        JSONArray showAssetUTCDate = assetData.getJSONArray(position);
                        HashMap<Integer, String> finalSelectedAssetsList = new HashMap<Integer, String>();
                        try {
                            finalSelectedAssetsList.put(1, showAssetUTCDate.getString(8));
                            if (listener != null) {
                                // The host must be a MIMFragmentsActivity. Otherwise the cast
                                // throws, the catch below swallows it, and the tap does nothing.
                                String userId = ((MIMFragmentsActivity) activity).userId;
                                int count = Application.getDatabaseAdapter().getAssignmentLevel(userId);
                                if (count > 0) {
                                    listener.onAssetsSelected(finalSelectedAssetsList);
                                } else {
                                    String message = Application.getPreferences().getLabel("USER_NOT_AUTHORIZED", "");
                                    MIMUtilities.showMessageDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), message, activity);
                                }
                            }
                        } catch (Exception ae) {

                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Performs exactly the same steps as Inspect, so the map the listener receives is
            // identical for both buttons.
            currentHolder.finalizeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        JSONArray showAssetUTCDate = assetData.getJSONArray(position);
                        HashMap<Integer, String> finalSelectedAssetsList = new HashMap<Integer, String>();
                        try {
                            finalSelectedAssetsList.put(1, showAssetUTCDate.getString(8));
                            if (listener != null) {
                                String userId = ((MIMFragmentsActivity) activity).userId;
                                int count = Application.getDatabaseAdapter().getAssignmentLevel(userId);
                                if (count > 0) {
                                    listener.onAssetsSelected(finalSelectedAssetsList);
                                } else {
                                    String message = Application.getPreferences().getLabel("USER_NOT_AUTHORIZED", "");
                                    MIMUtilities.showMessageDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), message, activity);
                                }
                            }
                        } catch (Exception ae) {

                        }
                    } catch (Exception e) {
                    }
                }
            });

            currentHolder.nameText.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    // Reads the position from the view tag, which getView resets on every bind. It
                    // matches the row the name currently shows.
                    int position = (Integer) view.getTag();
                    try {
                        // Toggles using the checkbox's current state. notifyDataSetChanged then
                        // rebinds the rows, which resets each checkbox from the map.
                        if (currentHolder.checkBox.isChecked()) {
                            selectedAssets.remove(position);
                        } else {
                            if (selectedAssets == null)
                                selectedAssets = new HashMap<Integer, String>();
                            selectedAssets.put(position, assetData
                                    .getJSONArray(position).getString(8));
                        }
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            currentHolder.checkBox.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    // the click has already toggled the box, so its state is the new one
                    if (!((CheckBox) view).isChecked()) {
                        // If reading column 8 fails, the row stays out of the map. The box looks
                        // checked only until the redraw below unchecks it.
                        selectedAssets.remove(position);
                    } else {
                        try {
                            selectedAssets.put(position, assetData
                                    .getJSONArray(position).getString(8));
                        } catch (JSONException e) {

                        }
                    }
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated. getView
     * checks productText for null before using it.
     */
    public final class ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView unassignedText;
        CheckBox checkBox;
        TextView productText;
        Button inspectButton;
        Button finalizeButton;
        ImageView overdueIcon;
    }
}
