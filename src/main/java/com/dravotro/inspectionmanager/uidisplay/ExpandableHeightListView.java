package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * This layout supports expand and collapse of list on demand by user supported for listview
 * in scrollview
 */
public class ExpandableHeightListView extends ListView {
	/**
	 * flag to set expanded or collapsed
	 */
	boolean expanded = false;
	/** Constructor
	 * @param context con
	 */
	public ExpandableHeightListView(final Context context) {
		super(context);
	}
	/** constructor
	 * @param context conte
	 * @param attrs atts
	 */
	public ExpandableHeightListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
	}
	/** Constructor
	 * @param context con
	 * @param attrs atrs
	 * @param defStyle def
	 */
	public ExpandableHeightListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * @param widthMeasureSpec width
	 * @param heightMeasureSpec height
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (expanded) {
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode.
			int expandedHeight = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandedHeight);
			ViewGroup.LayoutParams params = getLayoutParams();
			// The measured height is written into LayoutParams, which pins it for later layouts.
			// The view must already have layout params from its parent.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
	/**
	 * @param expand to set expand
	 */
	public void setExpanded(final boolean expand) {
		// No layout is requested here. The change takes effect at the next measure pass.
		this.expanded = expand;
	}

}
