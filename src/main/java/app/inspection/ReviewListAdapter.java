/*
 * Renders review rows from a JSON array of objects and highlights the row at selectedPosition.
 * Each row shows its name with its Mgfrno, an inspection count label, and whether the template for
 * its PC_itemGuid is sequential according to the database adapter. items starts null and must be
 * assigned before the list calls getCount.
 */
package app.inspection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReviewListAdapter extends BaseAdapter {
    Activity activity;

    /**
     * Objects that must hold name, noOfInspections, PC_itemGuid and Mgfrno.
     */
    JSONArray items;

    /**
     * The row drawn with the review_bg color; all other rows are white. The field is set from
     * outside the class, and the list must be redrawn for a change to show.
     */
    int selectedPosition = 0;
    int previousPosition = -1;

    public ReviewListAdapter(Activity a) {
        activity = a;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException while items is unassigned.
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = items.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // No view holder is used, so the three text views are looked up again on every bind.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.bulk_spection_review_list_item,
                null);
        }
        // The background is set in both branches, so a recycled view does not keep a previous
        // highlight.
        if (selectedPosition == position) {

            view.setBackgroundColor(activity.getResources().getColor(
                R.color.review_bg));
        } else {
            view.setBackgroundColor(activity.getResources().getColor(
                android.R.color.white));
        }
        TextView productNamePrview = (TextView) view
            .findViewById(R.id.product_name_prview);
        TextView inspectionAvailablePrview = (TextView) view
            .findViewById(R.id.inspection_available_prview);
        TextView inspectionSequentialPrview = (TextView) view
            .findViewById(R.id.inspection_status_prview);

        try {
            // A missing key throws JSONException. The catch only logs it, so a recycled view keeps
            // the previous row's texts.
            JSONObject item = items.getJSONObject(position);
            String assignedTo = item.getString("name");
            String noOfInspections = item.getString("noOfInspections");

            String productID = item.getString("PC_itemGuid");
            String ManufractureID = item.getString("Mgfrno");
            boolean isSequential = false;
            // A sequence type of 1 marks products inspected sequentially
            if (Application.getDatabaseAdapter().getTemplateSequential(productID) == 1) {
                isSequential = true;
            } else {
                isSequential = false;
            }

            if (isSequential) {
                inspectionSequentialPrview.setText(Application.getPreferences().getLabel("PREVIEW_SEQUENTIAL", ""));
            } else {
                inspectionSequentialPrview.setText(Application.getPreferences().getLabel("PREVIEW_NONSEQUENTIAL", ""));

            }
            // Example: name Valve with Mgfrno M-12 is shown as Valve [ M-12 ].
            productNamePrview.setText(assignedTo + " [ " + ManufractureID
                + " ]");
            inspectionAvailablePrview.setText(noOfInspections + " "+Application.getPreferences().getLabel("PREVIEW_INSPECTIONS_SELECTED", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
