// Stand-in for the data binding runtime library (android.databinding), which no registry serves.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a binding layout and creates the binding class that DataBinderMapper names for it.
 */
public class DataBindingUtil {

    private static final DataBinderMapper sMapper = new DataBinderMapper();

    /**
     * Inflates layoutId and binds its root view. When attachToParent is true the inflated root is
     * the child that the inflation added to parent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        boolean attach = parent != null && attachToParent;
        int startChildren = attach ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attach) {
            view = parent.getChildAt(startChildren);
        }
        return (T) bind(null, view, layoutId);
    }

    /**
     * Creates the binding for a view inflated from layoutId; null when the mapper knows no binding
     * for that layout.
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
            int layoutId) {
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
