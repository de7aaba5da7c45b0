/*
 * Text view that uses the book-weight font asset and takes its text from Application's label
 * store. The key comes from android:tag, or from android:hint when no tag is set. A hint key fills
 * the text, not the hint, and "" is passed as the lookup fallback. Nothing is applied in the
 * layout editor or when the view is built without attributes.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravotro.inspectionmanager.utilities.common.Application;

public class CustomTextViewWithFont extends TextView {

	public CustomTextViewWithFont(Context context) {
		super(context);
	}

	public CustomTextViewWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode())
		applyAttributes(attrs);
	}

	public CustomTextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode())
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/HoneywellSans-Book.otf");
		setTypeface(font);
		final String localized_string = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
		final String localized_hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
		if(localized_string!=null)
			setText(Application.getPreferences().getLabel(localized_string,""));
		else if(localized_hint!=null)
			setText(Application.getPreferences().getLabel(localized_hint,""));
	}
}
