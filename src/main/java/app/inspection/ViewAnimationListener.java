package app.inspection;

import android.support.v4.view.ViewPropertyAnimatorListener;

/**
 * Start, end and cancel callbacks of a ViewTransforms.animate(view) animation.
 */
public interface ViewAnimationListener extends ViewPropertyAnimatorListener {
}
