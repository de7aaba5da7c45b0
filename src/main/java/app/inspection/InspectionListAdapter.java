/*
 * Binds a JSON array of inspection rows, each a positional array of fields, to list rows with
 * Inspect, Finalize and Assign buttons and an overdue icon. The hosting activity must be both an
 * MIMFragmentsActivity, whose userId gives the assignment level, and an InspectionCallback, which
 * receives every button action. getView formats the due date and chooses which buttons show from
 * field 12 and the level read at construction. It also attaches click handlers that re-read the
 * level and the row from items at click time. Tapping the asset name looks the asset up through
 * the database adapter and passes the first result row to the callback.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InspectionListAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Starts empty rather than null, so getCount returns 0 until rows are assigned.
     */
    JSONArray items = new JSONArray();
    /**
     * When true, every row of this adapter is drawn with the orange background, not a chosen row.
     */
    boolean highlighted;
    private String userRole = null;
    /**
     * Read once in the constructor and used only to hide Assign; the click handlers query the
     * level again on each click.
     */
    private int permissionLevel = -1;

    private InspectionCallback callback;

    public InspectionListAdapter(Activity a,boolean highlight) {
        this.activity = a;
        // Both casts throw ClassCastException unless the activity implements InspectionCallback
        // and extends MIMFragmentsActivity.
        this.callback = (InspectionCallback)a;
        this.highlighted = highlight;
        this.userRole=((MIMFragmentsActivity)this.activity).userId;
        permissionLevel = Application.getDatabaseAdapter().getAssignmentLevel(userRole);
    }

    @Override
    public final int getCount() {
        return items.length();
    }

    @Override
    public final Object getItem(final int where) {
        // No paging here: position maps straight onto items, and a bad index gives null.
        return getItemArray(where);
    }

    private JSONArray getItemArray(int where) {
        JSONArray returnArr = null;
        try {
            returnArr = items.getJSONArray(where);
        } catch (JSONException e) {}
        return returnArr;
    }

    @Override
    public final long getItemId(final int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup arg2) {
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated only when none is recycled; every row is then bound and given
        // listeners for its position.
        if (convertView == null) {
            convertView = new View(this.activity);

            // inflate the layout
            convertView = inflater.inflate(R.layout.inspectionlist_new, null);
        }
        {

            final TextView name = (TextView) convertView
                    .findViewById(R.id.textView_assetname);

            TextView dateTextView = (TextView) convertView
                    .findViewById(R.id.textView_date);

            TextView product = (TextView) convertView
                    .findViewById(R.id.textView_product);
            TextView location = (TextView) convertView
                    .findViewById(R.id.textView_unassigned);
            Button button = ((Button) convertView
                    .findViewById(R.id.buttonInspect));
            Button assignBtn = ((Button) convertView
                    .findViewById(R.id.buttonAssign));
            // Saves the button's original text colors and background the first time this view is
            // bound, before any greying, so a recycled row can be restored in the non-finalize
            // branch below.
            if (assignBtn.getTag() == null)
                assignBtn.setTag(new Object[] { assignBtn.getTextColors(), assignBtn.getBackground() });
            Button buttonFinlaize = ((Button) convertView
                    .findViewById(R.id.buttonFinalize));
            ImageView duedate_imageview = (ImageView)convertView.findViewById(R.id.overdue_icon);
            // Reset on every bind so a recycled row does not keep an earlier row's overdue icon;
            // it is shown again only by the date check below.
            duedate_imageview.setVisibility(View.INVISIBLE);
            // Button labels are looked up by key from preferences on every bind.
            button.setText(Application.getPreferences().getLabel("DASHBOARD_INSPECT",""));
            buttonFinlaize.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_FINALIZE",""));
            assignBtn.setText(Application.getPreferences().getLabel("ASSIGN",""));

            try {
                // Field order: 0 name, 1 product, 2 serial, 3 RFID, 4 ID, 5 status, 6 due date, 7
                // location, 8 asset id, 9 RFID warning, 10 text for the location view, 12 finalize
                // flag. Fields 0, 5, 8, 10 and 12 are read without null checks, so a missing one
                // throws and ends binding for this row.
                JSONArray temp = items.getJSONArray(position);

                String nameText = temp.getString(0);
                String productNAme = "";
                if(!temp.isNull(1)){
                    productNAme = temp.getString(1);
                }
                String serailNo="";
                if(!temp.isNull(2)){
                    serailNo = temp.getString(2);
                }
                String RFID="";
                if(!temp.isNull(3)) {
                    RFID = temp.getString(3);
                }
                String ID="";
                if(!temp.isNull(4)) {
                    ID = temp.getString(4);
                }
                String status = temp.getString(5);
                String dueDate="";
                 // Values longer than two characters are cut to their first ten, the yyyy-MM-dd
                 // prefix, so "yyyy-MM-ddThh:mm:ss" becomes "yyyy-MM-dd". A value of three to nine
                 // characters is kept whole.
                 if(!temp.isNull(6) && temp.getString(6).length() > 2)
                {
                    dueDate = (String) temp.getString(6).subSequence(0, Math.min(10, temp.getString(6).length()));
                    // A result of -1 shows the overdue icon; any other result hides it.
                    int compareDate = MIMUtilities.compareWithCompanyDate(dueDate);
                    if (compareDate == -1) {
                        duedate_imageview.setVisibility(View.VISIBLE);
                    } else {
                        duedate_imageview.setVisibility(View.INVISIBLE);
                    }
                }else if(!temp.isNull(6)) {
                    // A due date of one or two characters is kept as it is and never compared, so
                    // the icon stays hidden.
                    dueDate = temp.getString(6);
                }
                String locationname="";
                if(!temp.isNull(7)) {
                    locationname =""+ temp.getString(7);
                }
                String assetIdjson=""+ temp.getString(8);
                String rfidWraningtext = "";
                if(!temp.isNull(9)) {
                     rfidWraningtext = "" + temp.getString(9);
                }
                String duedate1 = temp.getString(10);
                name.setText(nameText);
                // The view found under the unassigned id shows field 10, not the location name
                // from field 7.
                location.setText(duedate1);

                if (product != null)
                    product.setText(productNAme);
                // Reformats the yyyy-MM-dd date as day and short month name; an empty or
                // unparsable value is logged and the raw text is shown instead.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM");
                String dateString = "";
                try {
                    Date convertedDate = sdf1.parse(dueDate);
                    dateString = sdf2.format(convertedDate);
                    dateTextView.setText(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    dateTextView.setText(dueDate);
                }
                // Field 12 equal to "1", in any case, swaps Inspect for Finalize and disables and
                // greys Assign; otherwise the style saved in the tag is put back, undoing greying
                // left on a recycled view.
                if(temp.getString(12).equalsIgnoreCase("1"))
                {
                    buttonFinlaize.setVisibility(View.VISIBLE);
                    assignBtn.setEnabled(false);
                    assignBtn.setTextColor(activity.getResources().getColor(R.color.padding_box_color));
                    assignBtn.setBackgroundResource(R.drawable.white_bg_grey_border);
                    button.setVisibility(View.GONE);

                }else{
                    buttonFinlaize.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    Object[] assignStyle = (Object[]) assignBtn.getTag();
                    assignBtn.setEnabled(true);
                    assignBtn.setTextColor((ColorStateList) assignStyle[0]);
                    assignBtn.setBackgroundDrawable((Drawable) assignStyle[1]);
                }

                // Levels of 1 or below hide Assign.
                if(permissionLevel<=1){
                    assignBtn.setVisibility(View.INVISIBLE);
                }

                // ******************************************************************************
                // button for assign
                // ******************************************************************************

                assignBtn.setOnClickListener(new View.OnClickListener() {

                    // The level is fetched again on each click; a level of 0 or below shows a
                    // dialog instead of calling back. Any exception, such as a position no longer
                    // in items, is dropped silently.
                    public void onClick(View v) {
                        try {
                            String userRole=((MIMFragmentsActivity)activity).userId;
                            int permissiontemp = Application.getDatabaseAdapter().getAssignmentLevel(userRole);
                            if(permissiontemp > 0) {
                                // position is captured when the row is bound, while the row itself
                                // is read from items at click time.
                                JSONArray arr = items.getJSONArray(position);
                                String assetid = arr.getString(8);
                                String assetname = arr.getString(0);
                                callback.onAssignRequested(assetid, assetname);
                            }
                            else{
                                MIMUtilities.showMessageDialog("Notification!", "user not authorized to perform inspection", activity);
                            }
                        }catch(Exception e){

                        }
                    }
                });

                // ******************************************************************************
                // Code for inspect
                // ******************************************************************************

                button.setOnClickListener(new OnClickListener() {
                    // Sends a map whose key 1 holds the asset id from field 8, after the same
                    // level check as Assign.
                    public void onClick(View view) {
                        try {
                            String userRole=((MIMFragmentsActivity)activity).userId;
                            int permission = Application.getDatabaseAdapter().getAssignmentLevel(userRole);
                            if(permission > 0) {
                                JSONArray arr = items.getJSONArray(position);
                                HashMap<Integer, String> map = new HashMap<Integer, String>();
                                map.put(1, arr.getString(8));
                                if (callback != null)
                                    callback.onInspectRequested(map);
                            }
                            else{
                                MIMUtilities.showMessageDialog("Notification!", "user not authorized to perform inspection",activity);
                            }
                        } catch (Exception e) {
                        }
                    }

                });


                buttonFinlaize.setOnClickListener(new OnClickListener() {
                    // Same level check and same payload as Inspect, so the callback cannot tell
                    // Finalize from Inspect by the map alone.
                    public void onClick(View view) {
                        try {
                            String userRole=((MIMFragmentsActivity)activity).userId;
                            int permission = Application.getDatabaseAdapter().getAssignmentLevel(userRole);
                            if(permission>0) {
                                JSONArray arr = items.getJSONArray(position);
                                HashMap<Integer, String> map = new HashMap<Integer, String>();
                                map.put(1, arr.getString(8));
                                if (callback != null)
                                    callback.onInspectRequested(map);
                            }
                            else{
                                MIMUtilities.showMessageDialog("Notification!", "user not authorized to perform inspection",activity);
                            }

                        } catch (Exception e) {
                        }
                    }

                });
                name.setOnClickListener(new OnClickListener() {
                    // Builds a one-element filter array holding the AssetInventoryID, passes it to
                    // searchAssets, and sends the first row of the returned AssetData to the
                    // callback; an empty result throws and is logged.
                    public void onClick(View view) {
                        try{
                            JSONArray arr = items.getJSONArray(position);
                            String assetName="",assetId="";
                             assetId = arr.getString(8);
                            if(!items.getJSONArray(position).isNull(10))
                            assetName = items.getJSONArray(position).getString(10);
                            System.out.println("Asset Id: "+assetId);
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("AssetInventoryID",assetId);
                            jsonArray.put(jsonObject);
                            JSONObject jsonObject11 = Application.getDatabaseAdapter().searchAssets(jsonArray);
                            JSONArray jsonArray2 = jsonObject11.getJSONArray("AssetData").getJSONArray(0);
                            if (callback != null)
                                callback.onAssetDataLoaded(jsonArray2);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // highlight the row when requested
        if (highlighted) {
            // Because highlighted is fixed per adapter, this applies to every row it binds,
            // marking each hovered as well as coloured.
            convertView.setHovered(true);
            convertView.setBackgroundColor(activity.getResources().getColor(
                    android.R.color.holo_orange_light));
        }
        return convertView;
    }

    // callbacks for assigning, inspecting and opening asset details
    public interface InspectionCallback {
        /**
         * Receives a map whose key 1 holds the asset id, from both Inspect and Finalize.
         */
        void onInspectRequested(HashMap<Integer,String> map);
        /**
         * Receives field 8 as the id and field 0 as the name of the row whose Assign was clicked.
         */
        void onAssignRequested(String assetId, String assetName);
        /**
         * Receives the first AssetData row returned by searchAssets for a tapped asset name.
         */
        void onAssetDataLoaded(JSONArray jArr);
    }
}
