/*
 * Holds a four-element int array and four index constants, 0 to 3, each naming a position in that
 * array, in the shape Android styleable resource constants take.
 */
package app.inspection;

public final class StyleableIds {
    public static final class HorizontalListStyle {
        public static final int[] HorizontalListView;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;

        static {
            HorizontalListView = new int[]{16842976, 16843049, 16843685, 2130771998};
        }
    }
}
