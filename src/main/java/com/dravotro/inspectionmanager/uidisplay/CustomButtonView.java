package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravotro.inspectionmanager.utilities.common.Application;

/**
 * @category custom button with localized value
 */
public class CustomButtonView extends Button {
	/**
	 * @param context context 
	 */
	public CustomButtonView(Context context) {
		super(context);
	}
	/**
	 * @param context cotext
	 * @param attrs attrs
	 */
	public CustomButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview, the store lookup is skipped.
		if(!isInEditMode())
			applyAttributes(attrs);
	}

	/**
	 * @param context context
	 * @param attrs attrs
	 * @param defStyle defstyle
	 */
	public CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode())
			applyAttributes(attrs);
	}

	/**
	 * 
	 * @param attrs attrs
	 */
	private void applyAttributes(final AttributeSet attrs) {
		// With no android:tag, the key passed to the store is null. The XML text is kept unless
		// the store returns a non-empty value.
		final String localized_string = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
		String tag_value = Application.getPreferences().getLabel(localized_string,"");
		if(tag_value != null && tag_value.length()>0)
			setText(tag_value);
	}
}
