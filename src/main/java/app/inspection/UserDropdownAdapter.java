/*
 * A filterable list adapter over person maps that shows one text label per row and narrows its
 * rows to labels starting with the typed text. setItems must be called before the adapter is used,
 * and it sets both the shown list and the full list.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class UserDropdownAdapter extends BaseAdapter implements Filterable
{
    /**
     * Rows currently shown; publishResults replaces this list with each non-empty filter result.
     */
    private ArrayList<HashMap<String, String>> items;
    /**
     * The full list that each filter pass starts from; filtering builds new lists and never
     * changes it.
     */
    private ArrayList<HashMap<String, String>> allItems;
    Activity activity;

    /**
     * Kept in the row view's tag so a recycled row skips the findViewById lookup.
     */
    static final class ViewHolder
    {
        CustomTextViewWithFont label;
    }

    public UserDropdownAdapter(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        ViewHolder holder = null;
        View v = convertView;
        if(v == null) {
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.assigntodropdownitem, viewGroup, false);
            holder = new ViewHolder();
            holder.label = (CustomTextViewWithFont) v.findViewById(R.id.autotext_dropdown);
            v.setTag(holder) ;
        } else {
            holder = (ViewHolder) v.getTag();
        }
        HashMap<String, String> map = (HashMap<String, String>) getItem(position);
        // The label is the first value returned by the map's values iterator.
        Iterator iterator = map.values().iterator();
        String nameLabel = iterator.next().toString();
        holder.label.setText(nameLabel);
        return v;
    }

    public void setItems(ArrayList<HashMap<String, String>> list)
    {
        items = list;
        allItems = items;
    }

    @Override
    public Filter getFilter()
    {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<HashMap<String, String>> tempList=new ArrayList<HashMap<String, String>>();
                //constraint is the result from text you want to filter against.
                if (constraint != null && constraint.length() != 0) {

                    for (HashMap<String, String> item : allItems) {
                        Iterator iterator = item.values().iterator();
                        String label = iterator.next().toString();
                        // Case-insensitive prefix match on the label: typing "jo" keeps "John
                        // Smith" but drops "Mary Jones".
                        if (label.toLowerCase().startsWith(constraint.toString().toLowerCase())){
                            tempList.add(item);
                        }

                    }
                } else {
                    // An empty constraint restores the full list.
                    tempList = new ArrayList<HashMap<String, String>>(allItems);
                }


                filterResults.count=tempList.size();
                filterResults.values=tempList;

                // NOTE: this function is *always* called from a background thread, and
                // not the UI thread.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // When nothing matches, items keeps its previous rows and observers get an
                // invalidation instead of a change.
                if (results != null && results.count > 0) {
                    items = (ArrayList<HashMap<String, String>>) results.values;
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }};

      }
}
