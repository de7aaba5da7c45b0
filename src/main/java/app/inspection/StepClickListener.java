/*
 * Jumps to the step whose number is written on the clicked strip box, so box text "3" goes to page
 * index 2.
 */
package app.inspection;

import android.view.View;
import android.widget.TextView;

final class StepClickListener implements View.OnClickListener {

	final PerformInspectionFragment fragment;

	StepClickListener(PerformInspectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		final int step = Integer.parseInt( ( (TextView)  v).getText().toString()) - 1;
		fragment.goToStep(step);
	}
}
