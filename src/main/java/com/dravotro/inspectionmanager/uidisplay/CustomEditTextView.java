package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dravotro.inspectionmanager.utilities.common.Application;

/**
 * @category Custom edittext by passing tag attributes for localized message
 */
public class CustomEditTextView extends EditText {

	/**
	 * @param context context
	 */
	public CustomEditTextView(final Context context) {
		super(context);
	}

	/**
	 * 
	 * @param context context
	 * @param attrs attrs
	 */
	public CustomEditTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview, the font and the store lookup are skipped.
		if (!isInEditMode()) {
			applyAttributes(attrs);
		}
	}

	/**
	 * 
	 * @param context context
	 * @param attrs attrs
	 * @param defStyle defstyle
	 */
	public CustomEditTextView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			applyAttributes(attrs);
		}
	}

	/**
	 * Get hold of tag attribute on UI.
	 * @param attrs attrs from UI
	 */
	private void applyAttributes(final AttributeSet attrs) {
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/HoneywellSans-Book.otf");
		setTypeface(font);
		final String localized_hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
		// When android:tag is present, this sets the hint, not the text, using that key with "" as
		// fallback. The returned value replaces any hint from XML.
		if (localized_hint != null) {
			setHint(Application.getPreferences().getLabel(localized_hint,""));
		}
	}
}
