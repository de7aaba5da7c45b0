/*
 * Handles a pick in the product popup. It closes the popup, shows the chosen name, files the
 * current product's steps in stepResults under the old item GUID, and switches inventoryIdGuid and
 * itemGuid to the picked row. It then sends code 0 so the fragment loads that product's template.
 */
package app.inspection;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONException;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {

	final PerformInspectionFragment fragment;
	final PopupWindow window;
	final ProductPopupAdapter adapter;

	PopupItemClickListener(PerformInspectionFragment fragment, PopupWindow window, ProductPopupAdapter productPopUpAdapter) {
		this.fragment = fragment;
		this.window = window;
		this.adapter = productPopUpAdapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		window.dismiss();
		// The list position indexes productList directly, because the popup adapter was given that
		// same array.
		String productText = adapter
				.getProductName(i);
		fragment.productNameText.setText(productText);
		fragment.selectedProductText.setText(Application
				.getPreferences()
				.getLabel("PERFORM_INSPECTION_UPDATE_INSPECTION_TITLE",
						"")
				+ "("
				+ productText
				+ ")");
		// This must run before itemGuid changes below, or the steps would be filed under the newly
		// picked product.
		fragment.stepResults.put(fragment.itemGuid,
				fragment.steps);
		try {
			fragment.inventoryIdGuid = fragment.productList
					.getJSONObject(i).getString(
							"itemInventoryIdGuid");
			
			fragment.itemGuid = fragment.productList
					.getJSONObject(i).getString(
							"PC_itemGuid");
		} catch (JSONException e) {
			// On a JSON error the GUIDs keep their old values, so code 0 reloads the previous
			// product under the new name.
			e.printStackTrace();
		}
		fragment.handler.sendEmptyMessage(0);

	}
}
