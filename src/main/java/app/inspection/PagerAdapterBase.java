package app.inspection;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * PagerAdapter whose pages are removed through the two-argument destroyItem the subclass overrides.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem(container, object);
    }

    public abstract void destroyItem(ViewGroup container, Object object);
}
