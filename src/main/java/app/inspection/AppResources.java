package app.inspection;

import com.dravotro.inspectionmanager.R;

/**
 * Resource tables the custom views read.
 */
public final class AppResources {
    public static final class Styleable {
        /**
         * Text appearance, left, right, top and bottom padding, and hint of the floating label, at
         * indices 0 to 5 (declared in that order in res/values/attrs.xml).
         */
        public static final int[] FloatLabelLayout = R.styleable.FloatLabelLayout;
    }
}
