package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravotro.inspectionmanager.utilities.common.Application;

/**
 * @category Custom textview with tag attribute for localized message
 */
public class CustomTextView extends TextView {

	/**
	 * 
	 * @param context context
	 */
	public CustomTextView(final Context context) {
		
		super(context);
		
	}

	/**
	 * 
	 * @param context context
	 * @param attrs attrs
	 */
	public CustomTextView(final Context context, final AttributeSet attrs) {
		// There is no edit-mode check, so the store is consulted in the layout editor as well.
		super(context, attrs);
		applyAttributes(attrs);
	}

	/**
	 * 
	 * @param context contet
	 * @param attrs attrs
	 * @param defStyle defstyle
	 */
	public CustomTextView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	/**
	 * To get localized value implementation from tag attribute
	 * @param attrs attrs
	 */
	private void applyAttributes(final AttributeSet attrs) {
		final String localized_string = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
		// A tag takes priority over a hint. With neither attribute, the declared text is kept.
		if(localized_string!=null){
			// The text is set whatever the store returns, including the "" fallback.
			setText(Application.getPreferences().getLabel(localized_string,""));
		}else{
			String localized_hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
			if(localized_hint!=null){
				setText(Application.getPreferences().getLabel(localized_hint,""));
			}
		}
	}
}
