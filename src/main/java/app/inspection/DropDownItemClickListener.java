package app.inspection;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class DropDownItemClickListener implements AdapterView.OnItemClickListener {
    final AssignInspectionFragment fragment;
    final Dialog dialog;

    DropDownItemClickListener(AssignInspectionFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The position is taken as a direct index into personList, the list the dropdown names
        // were built from in the same order.
        HashMap<String, String> person = fragment.personList.get(position);
        String personName = person.get("UserName");
        String personId = person.get("PersonId");
        fragment.assignPersonToSteps(personName, personId);
        dialog.dismiss();
    }
}
