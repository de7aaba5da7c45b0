/*
 * Binds a JSON array of asset rows to list items, where each row is itself a JSON array read by
 * column index, and passes taps on its buttons and asset names to the hosting activity through
 * AdapterListener. The constructor casts the activity to both AdapterListener and
 * MIMFragmentsActivity, reads its userId, and looks up an assignment level that later gates the
 * assign, inspect and finalize actions. The caller replaces the assets field directly before the
 * list is shown, and getCount, getItem and getView all read it by position. Because getView reuses
 * row views through AssetViewHolder, it sets the row's texts, visibility, enabled states and
 * colors again on each bind instead of relying on what a recycled view already holds.
 */
package app.inspection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import org.json.JSONObject;

/**
 * A list adapter for the assets found by a multi-select asset search.
 */
public final class AssetListAdapter2 extends BaseAdapter {
	Activity activity;
	/**
	 * Rows to display, each a JSON array whose columns are read by index in getView. It starts
	 * empty, so getCount returns 0 until a caller assigns the package-visible field.
	 */
	JSONArray assets = new JSONArray();
	/**
	 * The activity's userId, used as the key for the assignment-level lookup.
	 */
	private String groupId = null;
	/**
	 * Assignment level for groupId, which is -1 until the constructor runs. A level of 1 or less
	 * hides the assign button, and a level of 0 or less makes the click handlers show a
	 * not-authorized alert instead of notifying the listener.
	 */
	private int permissionLevel = -1;

	/**
	 * Creates the adapter.
	 * 
	 * @param aActivity
	 *            calling activity, which must implement {@link AdapterListener}
	 * 
	 */
	public AssetListAdapter2(Activity aActivity) {
		this.activity = aActivity;
		// Both casts throw ClassCastException unless the activity implements AdapterListener and
		// is a MIMFragmentsActivity.
		mListener = (AdapterListener) aActivity;
		groupId = ((MIMFragmentsActivity) aActivity).userId;

		// The level is read once here, so a change in permissions only takes effect in a new
		// adapter.
		permissionLevel = Application.getDatabaseAdapter().getAssignmentLevel(groupId);
	}

	// Listener to notify calling activity
	public interface AdapterListener {
		public void onAssignRequested(String inspectionId, String inspectionName);

		public void onAssetsLoaded(JSONArray data);

		public void onMessage(HashMap<Integer, String> hash);
	}

	/**
	 * Set once in the constructor. It receives assign requests, inspect and finalize requests, and
	 * the asset details loaded by a name tap.
	 */
	private AdapterListener mListener;

	/**
	 * Gets the number of items in the list view.
	 * 
	 * @return number of items in the list view
	 */
	@Override
	public int getCount() {
		return assets.length();
	}

	/**
	 * Gets an asset row.
	 * 
	 * @param position
	 *            the position for the item to get
	 * 
	 * @return the asset row at this position, or null if there is none
	 */
	@Override
	public Object getItem(int position) {
		// An out-of-range position or a non-array element raises JSONException, which is
		// swallowed, so the method returns null.
		JSONArray item = null;

		try {
			item = assets.getJSONArray(position);
		} catch (JSONException e) {
		}

		return item;
	}

	/**
	 * Gets the id for the item at the specified position. (Not used)
	 * 
	 * @param position
	 *            the position for which to get the item id
	 * 
	 * @return the id for the item at this position
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Get the view for a specified position.
	 * 
	 * @param position
	 *            the adapter position for which to get a view
	 * @param view
	 *            the view to re-use
	 * @param parent
	 *            the parent which will hold all dialogs
	 * 
	 * @return the view for the selected position
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final AssetViewHolder aViewHolder;

		if (view == null) {
			// Inflated without a parent, so no parent applies the root's layout params.
			view = inflater.inflate(R.layout.multi_select__search_list_item, null);

			aViewHolder = new AssetViewHolder();

			aViewHolder.assetNameView = (TextView) view.findViewById(R.id.textView_assetname);
			aViewHolder.dateView = (TextView) view.findViewById(R.id.textView_date);
			aViewHolder.unassignedView = (TextView) view.findViewById(R.id.textView_unassigned);
			aViewHolder.productView = (TextView) view.findViewById(R.id.textView_product);
			aViewHolder.inspectButton = (Button) view.findViewById(R.id.buttonInspect);
			aViewHolder.finalizeButton = (Button) view.findViewById(R.id.buttonFinalize);
			aViewHolder.assignButton = (Button) view.findViewById(R.id.buttonAssign);
			aViewHolder.overdueIcon = (ImageView) view.findViewById(R.id.overdue_icon);

			// INVISIBLE: the icon keeps its space but stays hidden until a row is found
			// overdue.
			aViewHolder.overdueIcon.setVisibility(View.INVISIBLE);
			// Button labels come from preference labels and do not depend on the row, so they are
			// set only when a view is first inflated.
			aViewHolder.inspectButton.setText(Application.getPreferences().getLabel("DASHBOARD_INSPECT", ""));
			aViewHolder.finalizeButton.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_FINALIZE", ""));
			// The tag keeps the holder so that a recycled view skips the findViewById lookups.
			view.setTag(aViewHolder);
		} else {
			aViewHolder = (AssetViewHolder) view.getTag();
		}

		try {
			// Columns are read by index: 0 is the name, 1 the product, 3 the facility id, 5 the
			// assigned-to name, 6 the inspection date, 8 the asset inventory id sent to the
			// listener, and 12 to 14 are counts. A missing required column makes getString throw,
			// and the outer catch then blanks the row.
			JSONArray item = assets.getJSONArray(position);

			String assetname = item.getString(0);
			String product = item.isNull(1) ? "" : item.getString(1);
			String orgId = item.isNull(2) ? "" : item.getString(2);
			String facilityid = item.isNull(3) ? "" : item.getString(3);
			String locationid = item.isNull(4) ? "" : item.getString(4);
			String assignedToName = item.getString(5);
			String inspectionDate = "";
			String opzone = item.isNull(7) ? "" : item.getString(7);
			String assetInventoryid = item.getString(8);
			String selectedDate = item.isNull(9) ? "" : item.getString(9);
			String allInspection = item.getString(13);
			// Column 13 must be an integer string. A non-numeric value throws
			// NumberFormatException, which the outer catch also handles.
			int noOfAllInspection=Integer.parseInt(allInspection);
			String unassigned = "";
			if (noOfAllInspection == 0) {
				unassigned = "N/A";
			} else {
				// Example: with column 13 = 5 and column 12 = 2 the text is 2/5; with both equal
				// to 5 it is the DASHBOARD_ALL label; with column 13 = 0 it is N/A and column 12
				// is not read.
				String noOfCompletedInspectionStr=item.getString(12);
				int noOfCompletedInspection=Integer.parseInt(noOfCompletedInspectionStr);
				// No of inspections selected for completion
			if(noOfAllInspection==noOfCompletedInspection){
				// All get selected
				unassigned=Application.getPreferences().getLabel("DASHBOARD_ALL", "");
	
			}else{
				// only some get selected
				unassigned=noOfCompletedInspection+"/"+noOfAllInspection;
			
			}
			
			}
			// Null-checked because findViewById returns null when the inflated layout has no view
			// with that id.
			if (aViewHolder.productView != null) {
				aViewHolder.productView.setText(product);
			}

			aViewHolder.assetNameView.setText(assetname);
			aViewHolder.unassignedView.setText(unassigned);
			// Column 6 is parsed as yyyy-MM-dd and shown as a two-digit day followed by the
			// abbreviated month name in the default locale.
			SimpleDateFormat sourceSDF = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat desSDF = new SimpleDateFormat("dd MMM");

			// These shared styles and the hidden overdue icon are reset before branching, so a
			// recycled row does not keep the previous row's look.
			aViewHolder.inspectButton
			.setBackgroundResource(R.drawable.white_bg_grey_border);
			
	aViewHolder.assignButton
	.setBackgroundResource(R.drawable.white_bg_grey_border);
			aViewHolder.overdueIcon.setVisibility(View.INVISIBLE);
			// A missing column 6 value, one of 3 characters or fewer, or a facilityid containing
			// "Retired" or "Out", is shown as it is rather than parsed as a date, and both
			// buttons are disabled.
			if (item.isNull(6) || item.getString(6).length() <= 3 || facilityid.contains("Retired")
					|| facilityid.contains("Out")) { // Out of sevice or
														// Retired

				inspectionDate = item.isNull(6) ? "" : item.getString(6);

				// Retired or out rows have their date and unassigned text overridden with N/A, and
				// the N/A check further down depends on this value.
				if (facilityid.contains("Retired") || facilityid.contains("Out")) {
					inspectionDate = "N/A";
					aViewHolder.unassignedView.setText("N/A");
					aViewHolder.overdueIcon.setVisibility(View.INVISIBLE);

				}

				// Rows without a usable date, and retired or out rows, get both buttons disabled
				// and greyed with padding_box_color.
				aViewHolder.assignButton.setEnabled(false);
				aViewHolder.inspectButton.setEnabled(false);

				aViewHolder.inspectButton.setVisibility(View.VISIBLE);
				aViewHolder.finalizeButton.setVisibility(View.GONE);
				aViewHolder.assignButton
						.setTextColor(activity.getResources().getColor(R.color.padding_box_color));
				aViewHolder.assignButton.setBackgroundResource(R.drawable.white_bg_grey_border);
				aViewHolder.inspectButton.setTextColor(activity.getResources().getColor(
						R.color.padding_box_color));
				aViewHolder.inspectButton.setBackgroundResource(R.drawable.white_bg_grey_border);

				aViewHolder.dateView.setText(inspectionDate);

			} else if (!item.isNull(6)) {
				// Keeps only the first 10 characters, the yyyy-MM-dd day, and drops any time part.
				// A value with fewer than 10 characters throws here, and the outer catch blanks
				// the row.
				inspectionDate = item.getString(6).subSequence(0, 10).toString();
				
				// A result of -1 from compareWithCompanyDate shows the overdue icon, and any other
				// result hides it.
				int overDue = MIMUtilities.compareWithCompanyDate(inspectionDate);
				if (overDue == -1) {
					aViewHolder.overdueIcon.setVisibility(View.VISIBLE);

				} else {
					aViewHolder.overdueIcon.setVisibility(View.INVISIBLE);
				}
				// parse throws ParseException on a malformed day, and the outer catch handles it.
				aViewHolder.dateView.setText(desSDF.format(sourceSDF.parse(inspectionDate)));

				// A dated row re-enables both buttons and restores the light_grey text, undoing
				// any disabled state left on a recycled view.
				aViewHolder.inspectButton.setEnabled(true);
				aViewHolder.assignButton.setEnabled(true);
				aViewHolder.inspectButton.setTextColor(activity.getResources().getColor(
						R.color.light_grey));
				aViewHolder.assignButton.setTextColor(activity.getResources().getColor(
						R.color.light_grey));

			}

			// Column 14 holds the number of completed inspections
			if (noOfAllInspection != 0 && item.optInt(14) == noOfAllInspection) {
					// When column 14 equals a non-zero total from column 13, finalize replaces
					// inspect and assignment is disabled. optInt returns 0 for a missing or
					// non-numeric value, and 0 cannot match a non-zero total.
					aViewHolder.finalizeButton.setVisibility(View.VISIBLE);
					aViewHolder.inspectButton.setVisibility(View.GONE);
					aViewHolder.assignButton.setEnabled(false);
					aViewHolder.assignButton.setTextColor(activity.getResources().getColor(
							R.color.padding_box_color));
					aViewHolder.assignButton.setBackgroundResource(R.drawable.white_bg_grey_border);
			}else{
			//hide finalize button and show inspect				
				aViewHolder.finalizeButton.setVisibility(View.GONE);
				aViewHolder.inspectButton.setVisibility(View.VISIBLE);
				aViewHolder.inspectButton.setBackgroundResource(R.drawable.white_bg_grey_border);
			}
			// Runs after the count check, so a row with an N/A date ends with finalize hidden and
			// inspect visible but disabled, whatever the count check chose. It also catches a
			// column 6 value of exactly N/A, which the short-value branch copies through
			// unchanged.
			if (inspectionDate.equalsIgnoreCase("N/A")) {
				aViewHolder.overdueIcon.setVisibility(View.INVISIBLE);
				aViewHolder.finalizeButton.setVisibility(View.GONE);
				aViewHolder.inspectButton.setVisibility(View.VISIBLE);
				aViewHolder.inspectButton.setEnabled(false);
				aViewHolder.inspectButton.setBackgroundResource(R.drawable.white_bg_grey_border);
				aViewHolder.inspectButton.setTextColor(activity.getResources().getColor(
						R.color.padding_box_color));
			}
			// permissionLevel is fixed for the adapter, so either every row hides the assign
			// button or none does.
			if (permissionLevel <= 1) {

				aViewHolder.assignButton.setVisibility(View.INVISIBLE);
			}

			// Listeners are replaced on every bind and capture the final position, so each tap
			// reads the row at that position from assets when the click happens.
			aViewHolder.assignButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
							if (permissionLevel > 0) {
								
								JSONArray item = assets.getJSONArray(position);
								String assetInventoryID = item.getString(8);
								String assetName = item.getString(0);

								// Column 8 and column 0 are passed as the inspectionId and
								// inspectionName arguments.
								mListener.onAssignRequested(assetInventoryID, assetName);

							} else {

								MIMUtilities.showAlertDialog("Notification!", "user not authorized to perform this action", activity);
							}

					} catch (Exception e) {
					}
				}
			});

			aViewHolder.inspectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						
						if (permissionLevel > 0) {

								JSONArray item = assets.getJSONArray(position);
								HashMap<Integer, String> actionHashMap = new HashMap<Integer, String>();
								// Key 1 carries the asset inventory id. The inspect and finalize
								// buttons send an identical map, so the listener cannot tell from
								// it which button was tapped.
								actionHashMap.put(1, item.getString(8));

								if (mListener != null) {

									mListener.onMessage(actionHashMap);

								}

							}else{
								
								String messageStr = Application.getPreferences().getLabel("USER_NOT_AUTHORIZED", "");

								MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), messageStr, activity);
							}
							

					} catch (Exception e) {
					}
				}
			});
			aViewHolder.finalizeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						if (permissionLevel > 0) {

							JSONArray item = assets.getJSONArray(position);
							HashMap<Integer, String> actionHashMap = new HashMap<Integer, String>();
							actionHashMap.put(1, item.getString(8));

							if (mListener != null) {

								mListener.onMessage(actionHashMap);

							}

						} else{

							String messageStr = Application.getPreferences().getLabel("USER_NOT_AUTHORIZED", "");

							MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), messageStr, activity);
						}

					} catch (Exception e) {
					}

				}
			});
		
			aViewHolder.assetNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Looks up the full details for this row's column 8 id by passing
						// searchAssets a one-element array holding an AssetInventoryID object.
						String assetId = assets.getJSONArray(position).getString(8);
						String inspectionStatus = "0";
						if (!assets.getJSONArray(position).isNull(10)) {

							inspectionStatus = assets.getJSONArray(position).getString(10);

						}
						System.out.println("Asset Id: " + assetId);

						JSONArray assetIdsArray = new JSONArray();
						JSONObject assetSearchObj = new JSONObject();
						assetSearchObj.put("AssetInventoryID", assetId);
						assetIdsArray.put(assetSearchObj);
						JSONObject assetDetailsObj = Application.getDatabaseAdapter()
								.searchAssets(assetIdsArray);

						JSONArray assetIdDataArray = assetDetailsObj
								.getJSONArray("AssetData");

						// Only the first AssetData row is delivered. If the search returns no rows
						// this call throws, the catch prints the trace, and the listener is not
						// called.
						JSONArray assetData = assetIdDataArray.getJSONArray(0);

						if (mListener != null) {

							mListener.onAssetsLoaded(assetData);
						}


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			

		} catch (Exception e) {
			// Any failure while binding blanks the texts, hides the overdue icon and removes all
			// four click listeners, so a recycled view cannot act on a previous row's position.
			e.printStackTrace();
			aViewHolder.assetNameView.setText("");
			aViewHolder.dateView.setText("");
			aViewHolder.unassignedView.setText("");
			aViewHolder.overdueIcon.setVisibility(View.INVISIBLE);
			aViewHolder.assetNameView.setOnClickListener(null);
			aViewHolder.assignButton.setOnClickListener(null);
			aViewHolder.inspectButton.setOnClickListener(null);
			aViewHolder.finalizeButton.setOnClickListener(null);

		}

		return view;
	}

	/**
	 * Holds the views of one asset row.
	 */
	public final class AssetViewHolder {
		TextView assetNameView;
		TextView dateView;
		TextView unassignedView;
		TextView productView;
		Button inspectButton;
		Button finalizeButton;
		Button assignButton;
		ImageView overdueIcon;

	}
}
