/*
 * Handles a pick from the worker drop-down inside the assignment dialog. It writes the chosen
 * worker's name and id into the step map, marks the step as newly assigned, and tells the
 * adapter's handler with message 100. It then redraws the list and closes the dialog. The step
 * index comes from the tag on the row view that opened the dialog.
 */
package app.inspection;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

final class AssignPersonItemClickListener implements AdapterView.OnItemClickListener {
    final InspectionStepAdapter adapter;
    final View positionView;
    final AutoCompleteTextView dropdown;
    final Dialog dialog;

    AssignPersonItemClickListener(InspectionStepAdapter adapter, View positionView, AutoCompleteTextView dropdown, Dialog dialog) {
        this.adapter = adapter;
        this.positionView = positionView;
        this.dropdown = dropdown;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        View view = this.positionView;
        AutoCompleteTextView input = this.dropdown;
        Dialog shownDialog = this.dialog;
        // InspectionStepAdapter tags both the assign field and the clear icon with the step's list
        // index, so either one can open this dialog.
        int stepIndex = ((Integer)view.getTag()).intValue();
        System.out.println("Position:" + stepIndex);
        HashMap step = this.adapter.getStep(stepIndex);
        // This entry is used only when no person's UserName equals the picked text. In that case
        // the drop-down position is applied to the unfiltered persons list.
        HashMap person = this.adapter.persons.get(position);
        // the position refers to the filtered drop-down list, so look the person up by the chosen name
        Object selectedName = parent.getItemAtPosition(position);
        for (HashMap<String, String> candidate : this.adapter.persons) {
            if (candidate != null && selectedName != null && selectedName.equals(candidate.get("UserName"))) {
                person = candidate;
                break;
            }
        }
        // The stored name is taken from the field's text, not from the matched person map. The id
        // comes from the map.
        String personName = input.getText().toString();
        step.put("AssignedPersonName", personName);
        step.put("IsAssignedNow", "1");
        String personId = (String)person.get("PersonId");
        step.put("AssignedPersonId", personId);
        // The step map is updated before the handler message is sent and the rows are redrawn. Any
        // code reacting to message 100 therefore already sees the new assignment.
        this.adapter.handler.sendEmptyMessage(100);
        this.adapter.notifyDataSetChanged();
        shownDialog.dismiss();
    }
}
