package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that, when expanded, measures itself to the full height of its content so it can sit
 * inside a scrolling parent.
 */
public class ExpandableHeightGridView extends GridView {
	
	boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 
	 * @param widthMeasureSpec widthmeas
	 * @param heightMeasureSpec heightmeas
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (expanded) {
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode.
			int expandedHeight = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
					MeasureSpec.AT_MOST);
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
	 * No layout is requested here. The change takes effect at the next measure pass.
	 */
	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
	}
}
