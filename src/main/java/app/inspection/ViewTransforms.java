package app.inspection;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * View property helpers for FloatLabelLayout: the support library's ViewCompat (animate,
 * setTranslationY, setScaleX, setScaleY) plus pivot resets to the view's top-left corner.
 */
public final class ViewTransforms extends ViewCompat {

    public static void resetPivotX(View view) {
        setPivotX(view, 0f);
    }

    public static void resetPivotY(View view) {
        setPivotY(view, 0f);
    }
}
