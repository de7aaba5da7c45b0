package app.inspection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter for the products in the dropdown.
 */
public final class ProductPopupAdapter extends BaseAdapter {
    /**
     * List of products.
     */
    JSONArray products;

    /**
     * Activity we belong to.
     */
    private Activity activity;

    /**
     * Layout inflater.
     */
    private LayoutInflater inflater;

    /**
     * Constructor, acquires the inflater.
     * 
     * @param a
     *            the activity
     */
    public ProductPopupAdapter(final Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity.
            getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Get the number of items.
     * 
     * @return the number of items.
     */
    @Override
    public int getCount() {
        // Products must be assigned before the list asks for a count.
        return products.length();
    }

    /**
     * Get a specific value.
     * 
     * @param pos
     *            zero-based offset
     * 
     * @return the name of the product.
     */
    @Override
    public Object getItem(final int pos) {
        // The item is the product name string, not its JSON object.
        return getProductName(pos);
    }

    /**
     * Get the product name for a specific item.
     * 
     * @param pos
     *            zero-based offset
     * 
     * @return the product name, or an empty string if it cannot be read
     */
    public String getProductName(final int pos) {
        // A bad position or a missing "name" gives an empty string.
        String desc = "";
        try {
            desc = products.getJSONObject(pos).getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return desc;
    }

    /**
     * Get the id for the view at a certain position.
     * 
     * @param pos
     *            zero-based offset
     * 
     * @return the id of the item.
     */
    @Override
    public long getItemId(final int pos) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * Get the view for an item.
     * 
     * @param pos
     *            zero-based offset
     * @param view
     *            the view previously used
     * @param parent
     *            the parent the view is passed to
     * 
     * @return the view.
     */
    @Override
    public View getView(final int pos, View view, final ViewGroup parent) {
        ProductViewHolder viewHolder;

        // The holder is created only with a new view and is reused through the tag.
        if (view == null) {
            viewHolder = new ProductViewHolder();
            view = inflater.inflate(R.layout.bulk_product_pop_up_listitem,
                null);

            viewHolder.productNameView = (TextView) 
                view.findViewById(R.id.pop_up_product);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) view.getTag();
        }

        try {
            // A missing "name" throws, and the view keeps whatever text it had before.
            String desc =  products.getJSONObject(pos).getString("name");
            String noofdays =null;
            // When present, "confirmed" is added in parentheses: "Pump" with 3 shows "Pump( 3 )".
            if(products.getJSONObject(pos).has("confirmed")){
            
            noofdays= products.getJSONObject(pos).getString("confirmed");
            }
            
            if(noofdays!=null){

            viewHolder.productNameView.setText(desc+"( "+noofdays+" )");
            
            }else{
                viewHolder.productNameView.setText(desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return view;
    }

    /**
     * ViewHolder pattern for performance.
     * 
     */
    static final class ProductViewHolder {
        /** View for the product name. */
        TextView productNameView;
    }

}
