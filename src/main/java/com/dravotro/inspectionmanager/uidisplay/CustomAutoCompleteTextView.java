package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dravotro.inspectionmanager.utilities.common.Application;

/**
 * Custom auto complete textview
 *
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {
	/**
	 * 
	 * @param context contet
	 */
	public CustomAutoCompleteTextView(Context context) {
		// This constructor applies neither the font nor any localized text.
		super(context);
	}
	/**
	 * 
	 * @param context context
	 * @param attrs attrs
	 */
	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}
	
	/**
	 * 
	 * @param context context
	 * @param attrs atttr
	 * @param defStyle defstyle
	 */
	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	/** 
	 * @param context c
	 * @param attrs attrs
	 * @param defStyle defstyle
	 * @param defStyleRes defres
	 */
	public CustomAutoCompleteTextView (Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		applyAttributes(attrs);
	}

	/**
	 * The font is loaded from assets. The text comes from the store key named by android:tag; with
	 * no tag, the hint comes from the key named by android:hint.
	 */
	private void applyAttributes(AttributeSet attrs) {
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/HoneywellSans-Book.otf");
		setTypeface(font);
		final String localized_tag = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
		final String localized_hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
		// For a tag key, the text changes only if the store returns a non-empty value. A hint key
		// sets the hint, as in CustomEditTextView, even when the lookup returns the "" fallback.
		if(localized_tag!=null){
			String tag_value = Application.getPreferences().getLabel(localized_tag,"");
			if(tag_value != null && tag_value.length()>0)
				setText(tag_value);
		}else if(localized_hint!=null){
			setHint(Application.getPreferences().getLabel(localized_hint,""));

		}
	}
}
