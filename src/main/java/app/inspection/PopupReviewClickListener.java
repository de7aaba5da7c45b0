/*
 * Handles the Review footer of the product popup. It closes the popup, files the current product's
 * steps, sets the name label to the Review label, and asks the activity to show the bulk review
 * with all products, results, selection and inventory GUIDs.
 */
package app.inspection;

import android.view.View;
import android.widget.PopupWindow;

import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;

final class PopupReviewClickListener implements View.OnClickListener {

	final PerformInspectionFragment fragment;
	final PopupWindow window;

	PopupReviewClickListener(PerformInspectionFragment fragment, PopupWindow window) {
		this.fragment = fragment;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		window.dismiss();
		// Filing the steps first means the review includes the answers given on the product on
		// screen.
		fragment.stepResults.put(
				fragment.itemGuid, fragment.steps);
		fragment.productNameText.setText(Application
				.getPreferences()
				.getLabel("REVIEW",
						""));
		( (MIMFragmentsActivity) fragment
				.getActivity())
				.showBulkReview(fragment.productList,
						fragment.stepResults,
						fragment.selectedInventory,
						fragment.stepInventoryGuids);

	}
}
