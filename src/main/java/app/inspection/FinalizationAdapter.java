/*
 * Binds inspection steps to the rows of a finalization list, each row showing the step title, a
 * snapshot image and a pass, fail or pending badge. Steps come from an InspectionStep list. For
 * steps with no local snapshot, image URLs come from a JSON array that runs parallel to that list
 * and is indexed by the same position. Each position is reported as its own view type, so a
 * recycled row is only reused for the position that first built it.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FinalizationAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Rows are read from here by position; the last element is never shown, because getCount
     * reports one fewer than the size.
     */
    ArrayList<InspectionStep> items;
    /**
     * Parallel to items: the element at position i is a JSON array of objects, any of which may
     * carry a "snapshot" URL.
     */
    JSONArray snapshots;
    Boolean condensed;

    public FinalizationAdapter(Activity activity, ArrayList<InspectionStep> listOfStepDescription, JSONArray snapShotsList, boolean condenseOption) {
        super();
        this.activity = activity;
        items = listOfStepDescription;
        snapshots = snapShotsList;
        condensed = condenseOption;
    }

    @Override
    public final Object getItem(final int position) {
        return getItemAt(position);
    }

    @Override
    public final int getCount() {
        // One fewer than the list size: with 4 steps, rows 0 to 2 are shown and the fourth step is
        // left out.
        return items.size() - 1;
    }

    public final InspectionStep getItemAt(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        // One view type per row. Math.max keeps the count at 1 or more, which the list view
        // requires, even when there are no rows.
        return Math.max(1, getCount());
    }

    @Override
    public final int getItemViewType(final int position) {
        // Type equals position, so a convertView handed back for a position was built for that
        // same position.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so layout parameters on the item's root element are not
        // applied.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.finalization_item, null);
        }
        final TextView stepName = (TextView) convertView.findViewById(R.id.finaliztion_step_name);
        final TextView assetName = (TextView) convertView.findViewById(R.id.finaliztion_step_name_asset);
        final TextView status = (TextView) convertView.findViewById(R.id.finaliztion_step_status);
        final ImageView checkItem = (ImageView) convertView.findViewById(R.id.step_snapshot_imageView);
        stepName.setText(items.get(position).stepTitle);
        final int stepPassFailValue = items.get(position).stepPassFailValue;
        // for loacal url
        final String stepSnapShotUrl = items.get(position).stepSnapShotUrl;

        // check if the option is condense of expanded
        if (!condensed) {
            // if expanded hide the asset name
            assetName.setVisibility(View.GONE);
        } else {
            // if condensed, allow two lines for the step name and hide the asset name.
            stepName.setMaxLines(2);
            assetName.setVisibility(View.GONE);
        }
        // use the local snapshot uri when the step has one
        if (stepSnapShotUrl != null) {
            // display the image in its local uri
            checkItem.setImageURI(Uri.parse(stepSnapShotUrl));
            // if not we will use the snapshot urls from the list
        } else if (!items.get(position).isSnapshotDeleted) {
            // Reached only when the step has no local URI and its snapshot is not marked deleted.
            // Each object with a "snapshot" key sets the image in turn, so the last such object's
            // URL is the one left showing. Once a URL has been found, later objects without the
            // key set it again. A missing position or a malformed entry is printed, and the row
            // keeps whatever image it already had.
            try {
                JSONArray snapShotUrl = snapshots.getJSONArray(position);
                String urlValue = null;
                for (int i = 0; i < snapShotUrl.length(); i++) {
                    JSONObject snapshotJson = snapShotUrl.getJSONObject(i);
                    if (snapshotJson.has("snapshot")) {
                        urlValue = snapshotJson.getString("snapshot");
                    }
                    if (urlValue != null) {
                        // display the image in the Imageview using the snapshot url
                        checkItem.setImageURI(Uri.parse(urlValue));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // if not , then display the no image bitmap
        } else {
            // A deleted snapshot shows the bundled no-image placeholder.
            checkItem.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image));
        }
        // set the status name and its background according to the status of the step
        if (stepPassFailValue != -1) {
            // Reached for any value but -1. A value of -1 skips the badge, leaving it as inflated
            // or as last set for this row. 1 gives PASS on green, 0 gives FAIL on red, and any
            // other value gives pending on the neutral background. Labels come from preferences,
            // with an empty default.
            switch (stepPassFailValue) {
                case 1:
                    status.setText(Application.getPreferences().getLabel("PASS", ""));
                    status.setBackground(activity.getResources().getDrawable(R.drawable.status_rounded_green));
                    break;
                case 0:
                    status.setText(Application.getPreferences().getLabel("FAIL", ""));
                    status.setBackground(activity.getResources().getDrawable(R.drawable.status_rounded_red));
                    break;
                default:
                    status.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_PENDING", ""));
                    status.setBackground(activity.getResources().getDrawable(R.drawable.status_rounded));
            }
        }
        return convertView;
    }
}
