/*
 * Fills each row of a review list from one entry of a JSON array: product image, product name, an
 * inspection count and a status line built from inspection steps grouped by item GUID. getView
 * recycles row views through a ViewHolder stored as the view tag, reads the row's JSON object,
 * looks up the image path in the product details through getImagePath, and sums update counts from
 * the map entry for that row's GUID. JSON errors are logged and leave the row partly filled.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReviewListAdapter2 extends BaseAdapter{

	Activity activity;
	JSONArray items ;
	/**
	 * Inspection steps keyed by item GUID and matched against each row's "PC_itemGuid"; when the
	 * map is null or empty the status text is not set at all.
	 */
	HashMap<String, ArrayList<InspectionStep>> updatesByGuid;

	public ReviewListAdapter2(Activity activity,JSONArray items,HashMap<String, ArrayList<InspectionStep>> updatesByGuid) {
		this.activity = activity;
		this.items = items;
		this.updatesByGuid = updatesByGuid;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		ViewHolder holder = new ViewHolder();
		if(convertView==null) {
			// A new row is inflated only when no recycled view is passed in; its child views are
			// found once and cached in the holder kept as the view's tag.
			convertView = inflater.inflate(R.layout.review_item, null);
			holder = new ViewHolder();
			holder.productImage = (ImageView) convertView.findViewById(R.id.product_imageView);
			holder.productName = (CustomTextViewWithFontForLabel) convertView.findViewById(R.id.review_product_name);
			holder.assetName = (CustomTextViewWithFontForLabel) convertView.findViewById(R.id.review_asset_name);
			holder.statusText = (CustomTextViewWithFontForLabelBold) convertView.findViewById(R.id.review_product_status);
			convertView.setTag(holder);
		} else  {
			holder = (ViewHolder) convertView.getTag();        
		}
		String imagePath = null;
		try {
			JSONObject json = items.getJSONObject(position);
			imagePath = getImagePath(json.getString("PC_itemGuid"));
			if(imagePath != null && imagePath.length() > 0) {
				// Drops the first seven characters of the stored path before decoding, so the
				// stored path must be at least that long.
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath.substring(7));
				holder.productImage.setImageBitmap(bitmap);
			} else {
				holder.productImage.setImageDrawable(null);
			}
			// noOfInspections is stored as a string and must parse as a decimal integer; it is
			// shown later with the REVIEW_ASSETS label.
			int assets =Integer.parseInt( json.getString("noOfInspections"));
			if(updatesByGuid!=null && updatesByGuid.size()>0){
				ArrayList<InspectionStep> inspectionUdpates = updatesByGuid.get(json.getString("PC_itemGuid"));
				int totalFailed = 0;
				if(inspectionUdpates!=null && inspectionUdpates.size()>0){
					// The loop stops one short of the last step, so that step is never counted.
					// Each visited step whose stepPassFailValue is not -1 adds its
					// noOfInspectionUpdatable plus one; for values [0, -1, 0] with counts [2, 5,
					// 3], only index 0 adds 2 + 1, giving a total of 3.
					for(int i = 0;i<inspectionUdpates.size()-1;i++){
						int isfailed = inspectionUdpates.get(i).stepPassFailValue;
						int noOfUpdatables = inspectionUdpates.get(i).noOfInspectionUpdatable;
						if(isfailed != -1){
							totalFailed = totalFailed +noOfUpdatables+1;
						}
					}
				}
				if(totalFailed >0 ){
					holder.statusText.setText(totalFailed +" "+ Application.getPreferences().getLabel("REVIEW_UPDATES",""));
				}else { holder.statusText.setText("No Updates"); }
			}
			holder.productName.setText(json.getString("name")+"");
			holder.assetName.setText(assets +" "+ Application.getPreferences().getLabel("REVIEW_ASSETS",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView          productImage;
		CustomTextViewWithFontForLabel     productName;
		CustomTextViewWithFontForLabel     assetName;
		CustomTextViewWithFontForLabelBold statusText;
	}

	/**
	 * Any failure, including a null product row or a missing "image" key, yields null, and the row
	 * then clears its image.
	 */
	private static String getImagePath(String productGuid){
		JSONObject json = Application.getDatabaseAdapter().getProductDetails(productGuid);
		String imagePath = null;
		try {
			imagePath = json.getString("image");
		} catch (Exception e){ }
		return imagePath;
	}
}
