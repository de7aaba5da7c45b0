/*
 * Opens the worker drop-down of the Assign All dialog whenever the text field is tapped. Each tap
 * also sets the list height from the device-class resource booleans, which it reads through the
 * fragment's activity.
 */
package app.inspection;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.dravotro.inspectionmanager.R;

final class DropDownClickListener implements View.OnClickListener {
    final AssignInspectionFragment fragment;
    final AutoCompleteTextView view;

    DropDownClickListener(AssignInspectionFragment fragment, AutoCompleteTextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(final View v) {
        view.showDropDown();
        if (fragment.getActivity().getResources().getBoolean(
                R.bool.isSevenInchTablet)) {
            view.setDropDownHeight(300);
        } else if (fragment.getActivity().getResources().getBoolean(
                R.bool.isTablet)) {
            view.setDropDownHeight(400);
        } else {
            view.setDropDownHeight(500);
        }
    }
}
