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

        // The position refers to the filtered drop-down list, so the person is looked up by the
        // chosen name; with duplicate names the first match wins.
        HashMap<String, String> person = fragment.personList.get(position);
        Object selectedName = adapterView.getItemAtPosition(position);
        for (HashMap<String, String> candidate : fragment.personList) {
            if (candidate != null && selectedName != null && selectedName.equals(candidate.get("UserName"))) {
                person = candidate;
                break;
            }
        }
        String personName = person.get("UserName");
        String personId = person.get("PersonId");
        fragment.assignPersonToSteps(personName, personId);
        dialog.dismiss();
    }
}
