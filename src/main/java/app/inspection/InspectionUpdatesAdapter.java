/*
 * Renders the per-step summaries built by InspectionReviewFragment. Each row shows the numbered
 * step title, a line combining the updateable and completed counts with their labels, and an
 * updatable or non-updatable status. The fragment sets rows and noOfInspections after
 * construction, and rows must be set before the list asks for its count.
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

/***
 * @Description This is an adapter class provides Inspection details (Equipment
 *              specific) like inspection steps updated and its status.
 * 
 */
public final class InspectionUpdatesAdapter extends BaseAdapter {

	/**
	 * Step summary objects followed by one trailing int for the completed-steps count.
	 */
	JSONArray rows;

	Activity activity;

	String noOfInspections;

	public InspectionUpdatesAdapter(Activity activity) {
		this.activity = activity;

	}

	public int getCount() {
		// Subtracting one hides that trailing int; for example, three summaries plus the trailing
		// value give a count of 3.
		return rows.length() - 1;
	}

	public Object getItem(int position) {
		JSONObject result = null;
		try {
			result = rows.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final String step;

		View row = null;
		// Reuses a recycled row when one is given, so only the texts and colour set below change
		// between steps.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			row = inflater
					.inflate(R.layout.bulk_inspection_updates_list_item, null);
		} else {
			row = convertView;
		}
		TextView steps = (TextView) row.findViewById(R.id.steps_name_prview);
		TextView noOfInspections = (TextView) row
				.findViewById(R.id.noOf_inspection_prview);

		TextView updateStatus = (TextView) row.findViewById(R.id.status_prview);
		JSONArray array = rows;

		try {
			if (array != null) {
				JSONObject root = rows.getJSONObject(position);
				if (root != null) {
					step = root.getString("title");
					// getString also returns the numeric counts as text; for example, 2 updateable
					// and 1 completed give "2 <updatable label>  1 <completed label>".
					String status = root.getString("completed inspection");
					String inspections = root.getString("updateable inspections");
					steps.setText(step);
					noOfInspections.setText(inspections + " "
							+ Application.getPreferences().getLabel("PREVIEW_INSPECTION_STEPS_UPDATABLE", "")
							+ "  " + status + " " + Application.getPreferences().getLabel("PREVIEW_ALREADY_COMPLETED", ""));
					updateStatus.setTextColor(activity.getResources().getColor(
							R.color.login_gray));
					// Any positive updateable count marks the whole step as updatable.
					if (Integer.parseInt(inspections) > 0) {
						updateStatus.setText(Application.getPreferences().getLabel("PREVIEW_STEP_UPDATABLE", ""));
					} else {

						updateStatus.setText(Application.getPreferences().getLabel("PREVIEW_STEP_NONUPDATABLE", ""));

					}
				} else {
					if (position == 0) {
						updateStatus.setVisibility(View.GONE);
						noOfInspections.setVisibility(View.GONE);
						steps.setText("No Updates available");
					} else {
						updateStatus.setVisibility(View.GONE);
						noOfInspections.setVisibility(View.GONE);
						steps.setVisibility(View.GONE);
					}
				}
			}

		} catch (Exception e) {
			// Any JSON or number-format failure is logged, and the row is returned as far as it
			// was filled.
			e.printStackTrace();

		}

		return row;
	}
}
