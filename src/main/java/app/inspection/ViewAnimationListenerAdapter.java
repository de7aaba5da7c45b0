package app.inspection;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;

/**
 * ViewAnimationListener with empty callbacks; override only the ones needed.
 */
public class ViewAnimationListenerAdapter extends ViewPropertyAnimatorListenerAdapter
        implements ViewAnimationListener {
}
