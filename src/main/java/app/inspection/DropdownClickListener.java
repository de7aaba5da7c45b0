/*
 * Opens the worker drop-down when the autocomplete field is tapped. It sets the list height in
 * pixels to match the device class given by the resource flags.
 */
package app.inspection;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.dravotro.inspectionmanager.R;

final class DropdownClickListener implements View.OnClickListener {
    final InspectionStepAdapter adapter;
    final AutoCompleteTextView dropdown;

    DropdownClickListener(InspectionStepAdapter adapter, AutoCompleteTextView dropdown) {
        this.adapter = adapter;
        this.dropdown = dropdown;
    }

    @Override
    public final void onClick(View view) {
        this.dropdown.showDropDown();
        InspectionStepAdapter adapter = this.adapter;
        // The seven-inch check comes first, so it wins when both flags are true. This height
        // replaces the one set when the dialog was built; for example, 200 becomes 300 on a
        // seven-inch tablet.
        if (adapter.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
            this.dropdown.setDropDownHeight(300);
        } else if (adapter.activity.getResources().getBoolean(R.bool.isTablet)) {
            this.dropdown.setDropDownHeight(400);
        } else {
            this.dropdown.setDropDownHeight(500);
        }
    }
}
