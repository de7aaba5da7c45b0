/*
 * Binds a list of product attributes to rows that each show a bold name label and its default
 * value. On phones each row holds one attribute. On tablets, chosen by the isTablet resource flag,
 * each row holds two attributes side by side, and the last row holds one when the count is odd.
 * getCount and getView share the same pairing rule, so row position p covers attributes 2p and
 * 2p+1. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package app.inspection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.ProductMetaAttributes;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;

import java.util.ArrayList;

public final class AdditionalInfoAdapter extends BaseAdapter {
   /**
    * getCount and getView both read this list, so it has to be assigned before the adapter is
    * handed to a list view. Its order fixes the layout: on tablets, even indices go in the left
    * column and odd indices in the right.
    */
   public ArrayList<ProductMetaAttributes> items;
   private Activity activity;

   public AdditionalInfoAdapter(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final int getCount() {
      // On a tablet the row count is the attribute count halved and rounded up. For example, 5
      // attributes give 1 + 5 / 2 = 3 rows and 4 attributes give 2 rows. On a phone the row count
      // equals the attribute count.
      int count;
      if(this.activity.getResources().getBoolean(R.bool.isTablet)) {
         // tablets show two attributes per row
         int size = this.items.size();
         if(size % 2 == 0) {
            count = size / 2;
         } else {
            count = 1 + size / 2;
         }
      } else {
         count = this.items.size();
      }

      return count;
   }

   @Override
   public final Object getItem(int position) {
      // The position is used directly as a list index, with no tablet pairing applied.
      return this.getAttribute(position);
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   private ProductMetaAttributes getAttribute(int position) {
      return this.items.get(position);
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      AdditionalInfoAdapter.ViewHolder holder;
      // A fresh row is inflated only when the list offers no recycled view. The holder is stored
      // in the tag so later binds can skip the findViewById lookups.
      if(convertView == null) {
         LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
         convertView = inflater.inflate(R.layout.additional_infm_item, parent, false);
         holder = new AdditionalInfoAdapter.ViewHolder();
         holder.nameLeft = (CustomTextViewWithFontForLabelBold)convertView.findViewById(R.id.item_name_left);
         holder.valueLeft = (CustomTextViewWithFont)convertView.findViewById(R.id.item_value_left);
         // The right-column views are looked up only on tablets. On phones they stay null, and
         // only the tablet branches below touch them.
         if(this.activity.getResources().getBoolean(R.bool.isTablet)) {
            holder.nameRight = (CustomTextViewWithFontForLabelBold)convertView.findViewById(R.id.item_name_right);
            holder.valueRight = (CustomTextViewWithFont)convertView.findViewById(R.id.item_value_right);
         }

         convertView.setTag(holder);
      } else {
         holder = (AdditionalInfoAdapter.ViewHolder)convertView.getTag();
      }

      if(this.activity.getResources().getBoolean(R.bool.isTablet)) {
         // with an odd number of attributes the last row only has a left column
         if(this.items.size() % 2 != 0 && position == this.items.size() / 2) {
            // The index reduces to position * 2. With 5 attributes, the last row is position 2, so
            // attribute 4 is shown alone on the left.
            ProductMetaAttributes attribute = this.getAttribute(position * 2 + 1 - 1);
            String name = attribute.getName();
            String defaultValue = attribute.getDefaultValue();
            holder.nameLeft.setText(name);
            holder.valueLeft.setText(defaultValue);
            // GONE, so the empty right column takes no space.
            holder.nameRight.setVisibility(View.GONE);
            holder.valueRight.setVisibility(View.GONE);
         } else {
            // A full tablet row pairs attributes 2p and 2p+1. For example, row 1 shows attribute 2
            // on the left and attribute 3 on the right.
            ProductMetaAttributes rightAttribute = this.getAttribute(position * 2 + 1);
            ProductMetaAttributes leftAttribute = this.getAttribute(position * 2);
            String rightName = rightAttribute.getName();
            String leftName = leftAttribute.getName();
            String rightValue = rightAttribute.getDefaultValue();
            String leftValue = leftAttribute.getDefaultValue();
            holder.nameLeft.setText(leftName);
            holder.valueLeft.setText(leftValue);
            holder.nameRight.setText(rightName);
            holder.valueRight.setText(rightValue);
            // A recycled last-row view may have hidden the right column.
            holder.nameRight.setVisibility(View.VISIBLE);
            holder.valueRight.setVisibility(View.VISIBLE);
         }
      } else {
         // On a phone each row maps one-to-one to an attribute, and only the left views exist.
         ProductMetaAttributes attribute = this.getAttribute(position);
         String name = attribute.getName();
         String defaultValue = attribute.getDefaultValue();
         holder.nameLeft.setText(name);
         holder.valueLeft.setText(defaultValue);
      }

      return convertView;
   }

   static final class ViewHolder {
      CustomTextViewWithFontForLabelBold nameLeft;
      CustomTextViewWithFont valueLeft;
      CustomTextViewWithFontForLabelBold nameRight;
      CustomTextViewWithFont valueRight;

      private ViewHolder() {
      }
   }
}
