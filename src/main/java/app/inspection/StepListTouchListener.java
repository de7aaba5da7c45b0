package app.inspection;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the touches on a page's item list from scrolling the step pager, like the adapter's own
 * lists.
 */
public final class StepListTouchListener implements View.OnTouchListener {

    private final InspectionStepPagerAdapter adapter;

    public StepListTouchListener(InspectionStepPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
