/*
 * Adapts a JSON array of asset rows, each itself an array of positional fields, for a list that
 * shows them ten at a time. The page field selects the window: getCount sizes the current page,
 * while getItem and getView add (page-1)*10 to a row's position to reach its absolute index, and
 * getAssetId takes an absolute index directly. getView fills a recycled or newly inflated row
 * layout from the fields and shows the selection marker when selectedIds holds that row's ID under
 * its absolute index. Observers are accepted but never stored, so the adapter itself sends no
 * change notices.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class AssetListAdapter implements ListAdapter {
    Activity activity;
    /**
     * Starts null, so it must be assigned before the list first asks for a count or a view; each
     * element is an array of row fields.
     */
    JSONArray items = null;
    /**
     * One-based page number: page 1 covers rows 0 to 9, page 2 covers rows 10 to 19, and so on.
     */
    int page = 1;
    boolean multiSelect = false;
    /**
     * Keyed by absolute row index; a row shows its marker only when the stored string equals that
     * row's field 8 ID, ignoring case.
     */
    HashMap<Integer, String> selectedIds = new HashMap<Integer, String>();
    public AssetListAdapter(Activity a) {
        this.activity = a;
    }

    // at most 10 rows per page
    @Override
    public final int getCount() {
        // With 25 items, pages 1 and 2 give 10 because 25 exceeds 10 and 20, and page 3 gives 25 -
        // 20 = 5. With ten or fewer items the full length is returned whatever the page.
        int assetListSize = items.length();
        if(assetListSize <= (page * 10)) {
            assetListSize = (assetListSize > 10) ? (assetListSize - ((page-1)  * 10)) : assetListSize;
        } else {
            assetListSize = 10;
        }
        return assetListSize;
    }

    @Override
    public final Object getItem(final int where) {

        // Adds the page offset, so position 3 on page 2 reads items[13]; a bad index yields null
        // from getItemArray.
        return getItemArray(where + ((page-1)*10));
    }

    /**
     * A JSONException, such as an out-of-range index or a non-array element, is logged and null is
     * returned.
     */
    private JSONArray getItemArray(int where) {
        JSONArray returnArr = null;
        try {
            returnArr = items.getJSONArray(where);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnArr;
    }

    @Override
    public final long getItemId(final int arg0) {
        // Every row reports id 0, which fits hasStableIds returning false.
        return 0;

    }
    /**
     * Takes an absolute index into items, with no page offset, and returns field 8, or null when
     * that field is JSON null or the lookup throws.
     */
    public final String getAssetId(int position) {
        try {
            JSONArray arr = items.getJSONArray(position);
            if(arr != null) {
                if(!arr.isNull(8)){
                    return arr.getString(8);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }
    public int getItemViewType(final int arg0) {
        return 0;
    }

    public final View getView(int position, View convertView,final  ViewGroup arg2) {
        // Turns the page-relative position into an absolute index, so on page 3 position 4 becomes
        // 24; page 1 needs no change because its offset is zero.
        if(page > 1){
            position = position + ((page-1)*10);
        }

        // A recycled row keeps its earlier text and visibility until the calls below overwrite
        // them for this position.
        if(convertView==null){
            // get an inflater for this activity
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate the layout
            convertView = inflater.inflate(R.layout.asset_list_item, null);
        }

        final TextView assetname = (TextView) convertView.findViewById(R.id.inspection_asset_name);
        TextView rfidTextView = (TextView) convertView
                .findViewById(R.id.inspection_asset_rfid);
        TextView assignee = (TextView) convertView
                .findViewById(R.id.inspection_asset_assignto);

        TextView assigneeLabel = (TextView) convertView.findViewById(R.id.inspection_asset_assignto_label);
        TextView description = (TextView) convertView
                .findViewById(R.id.inspection_asset_description);
        TextView duedate = (TextView) convertView
                .findViewById(R.id.inspection_asset_due_date);
        TextView location = (TextView) convertView
                .findViewById(R.id.inspection_asset_location);
        TextView productname = (TextView) convertView
                .findViewById(R.id.inspection_product_name);
        TextView status = (TextView) convertView
                .findViewById(R.id.inspection_asset_status);
        TextView type = (TextView) convertView
                .findViewById(R.id.inspection_asset_type);
        TextView serialnoTextView = (TextView) convertView
                .findViewById(R.id.inspection_asset_serialno);


        // This local hides the boolean field of the same name; here it is the selection marker
        // view.
        RelativeLayout multiSelect = (RelativeLayout)convertView.findViewById(R.id.asset_selection);

        try {

            // Field order: 0 name, 1 product name, 2 type, 3 status, 4 location, 5 serial, 6 due
            // date, 7 description, 8 ID, 9 RFID, 10 assignee. Fields 0, 5 and 8 are read without
            // null checks, so a missing one throws and skips every later setText for this row.
            JSONArray temp = items.getJSONArray(position);
            String name = temp.getString(0);
            String pname = "";
            if(!temp.isNull(1)){
                pname = temp.getString(1);
            }
            String type1 = "";
            if(!temp.isNull(2)){
                type1 = temp.getString(2);
            }
               String statuss1 = "";
            if(!temp.isNull(3)){
                statuss1 = temp.getString(3);
            }
            String locationAssigned = "";
            if(!temp.isNull(4)) {
                locationAssigned = temp.getString(4);
            }
            String serialNo = temp.getString(5);
            String duedate2 = "";
            // Any non-empty due date is cut to at most its first ten characters.
            if(!temp.isNull(6) && temp.getString(6).length() > 0){
                duedate2 = (String) temp.getString(6).subSequence(0, Math.min(10, temp.getString(6).length()));
            }else if(!temp.isNull(6)) {
                duedate2 = temp.getString(6);
            }

            String description1 = "";
            if(!temp.isNull(7)) {
                description1 = temp.getString(7);
            }
            String ID = temp.getString(8);

            String rfid = "";
            if(!temp.isNull(9)) {
                rfid = temp.getString(9);
            }

            String Assignee = "";
            if(!temp.isNull(10)) {
                Assignee = temp.getString(10);
                // INVISIBLE rather than GONE keeps the assignee views' space reserved in the
                // layout.
                assigneeLabel.setVisibility(View.VISIBLE);
                assignee.setVisibility(View.VISIBLE);
            }
            else{
                assigneeLabel.setVisibility(View.INVISIBLE);
                assignee.setVisibility(View.INVISIBLE);
            }
            // The tag carries the absolute index, not the on-screen position.
            multiSelect.setTag("select_multiple"+position);
            // Hidden first so a recycled row does not keep the marker from its earlier position.
            multiSelect.setVisibility(View.INVISIBLE);
            if(selectedIds != null){
                String selId = selectedIds.get(position);
                if(selId != null && selId.equalsIgnoreCase(ID)){
                    multiSelect.setVisibility(View.VISIBLE);
                }
                else{
                    multiSelect.setVisibility(View.INVISIBLE);
                }
            }
            else{
                multiSelect.setVisibility(View.INVISIBLE);
            }

            assetname.setText(name);
            assignee.setText(Assignee);
            description.setText(description1);
            duedate.setText(duedate2);
            location.setText(locationAssigned);
            productname.setText(pname);
            status.setText(statuss1);
            type.setText(type1);
            serialnoTextView.setText(serialNo);
            rfidTextView.setText(rfid);

        } catch (Exception e) {
            // Failures are only logged; the view is still returned with whatever was bound before
            // the exception.
            e.printStackTrace();
        }


        return convertView;
    }

    public int getViewTypeCount() {

        return 1;
    }

    /**
     * Reports non-empty even when items holds no rows.
     */
    public boolean isEmpty() {
        return false;
    }


    /**
     * Observers are discarded, so this adapter never notifies the list of data changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false even though isEnabled accepts every position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public boolean hasStableIds() {
        return false;
    }
}
