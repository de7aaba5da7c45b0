/*
 * Vertical layout that shows a floating label above one EditText child. The constructor adds the
 * label first, styled and padded from the FloatLabelLayout attributes, and keeps it invisible.
 * When an EditText is added, its text and focus changes call updateLabelState. That method shows
 * the label and clears the EditText hint while the field has text or focus. Otherwise it hides the
 * label and restores hintText, animating both changes.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;

public class FloatLabelLayout extends LinearLayout {

	public FloatLabelLayout(Context context) {
		this(context, null);
	}

	public FloatLabelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);

		// The indices below follow the order of R.styleable.FloatLabelLayout: 0 is the
		// text appearance, 1 to 4 are the left, right, top and bottom padding, and 5 is the hint.
		// They must stay in step with that array.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FloatLabelLayout);

		int paddingLeft = a
				.getDimensionPixelSize(
						1,
						dpToPx(3));
		int paddingTop = a
				.getDimensionPixelSize(
						3,
						dpToPx(4));
		int paddingRight = a
				.getDimensionPixelSize(
						2,
						dpToPx(3));
		int paddingBottom = a
				.getDimensionPixelSize(
						4,
						dpToPx(4));
		hintText = a
				.getText(5);

		label = new TextView(context);
		label.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		label.setVisibility(View.INVISIBLE);
		label.setText(hintText);
		// The pivot at the top-left makes scaling keep the label anchored to its left and top
		// edges.
		ViewCompat.setPivotX(label, 0f);
		ViewCompat.setPivotY(label, 0f);

		label.setTextAppearance(context, a.getResourceId(
				0,
				android.R.style.TextAppearance_Small));

		a.recycle();

		// Added from the constructor, the label precedes any child inflated from XML, so it sits
		// above the EditText.
		addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * ViewGroup routes its other addView overloads through this one, so every EditText added from
	 * XML or code is hooked.
	 */
	@Override
	public final void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof EditText) {
			setEditText((EditText) child);
		}

		// Carry on adding the View...
		super.addView(child, index, params);
	}

	TextView label;
	EditText editText;
	CharSequence hintText;
	private Interpolator interpolator;

	private void setEditText(EditText editText) {
		// If we already have an EditText, throw an exception
		if (this.editText != null) {
			// A second EditText child is rejected before it is added.
			throw new IllegalArgumentException(
					"We already have an EditText, can only have one");
		}

		this.editText = editText;

		// Update the label visibility with no animation
		updateLabelState(false);

		this.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateLabelState(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Does nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Does nothing
			}
		});

		// Replaces any focus listener set earlier on the EditText.
		this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				updateLabelState(true);
			}
		});

		// With no hint attribute, the label takes the EditText's own hint.
		if (TextUtils.isEmpty(hintText)) {
			setHint(this.editText.getHint());
		}
	}

	private void updateLabelState(boolean animate) {
		boolean hasText = !TextUtils.isEmpty(editText.getText());
		boolean isFocused = editText.isFocused();
		// Activated state follows focus, so a state-list text colour on the label can differ while
		// the field is focused.
		label.setActivated(isFocused);

		if (hasText || isFocused) {
			// We should be showing the label so do so if it isn't already
			if (label.getVisibility() != VISIBLE) {
				if (animate) {
					label.setVisibility(View.VISIBLE);

					// Example: EditText text 32 px and label text 16 px give scale 2, so the label
					// starts one label height lower at double size and moves up to full size at
					// its own position.
					ViewCompat.setTranslationY(label, label.getHeight());
					float scale = editText.getTextSize() / label.getTextSize();
					ViewCompat.setScaleX(label, scale);
					ViewCompat.setScaleY(label, scale);
					ViewCompat.animate(label).translationY(0f).scaleY(1.0f)
							.scaleX(1.0f).withLayer()
							.setListener(null)
							.setInterpolator(interpolator).start();
				} else {
					label.setVisibility(View.VISIBLE);
				}
				editText.setHint(null);
			}
		} else {
			// We should not be showing the label so hide it
			if (label.getVisibility() == VISIBLE) {
				if (animate) {
					float scale = editText.getTextSize() / label.getTextSize();
					ViewCompat.setScaleX(label, 1.0f);
					ViewCompat.setScaleY(label, 1.0f);
					ViewCompat.setTranslationY(label, 0f);

					// This is the reverse move, from normal size down one label height to the
					// EditText's text size. The hint comes back only when the animation ends, so
					// label and hint do not overlap while it runs.
					ViewCompat.animate(label).translationY(label.getHeight())
							.withLayer()
							.scaleX(scale).scaleY(scale)
							.setListener(new ViewPropertyAnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(View v) {
									label.setVisibility(View.INVISIBLE);
									editText.setHint(hintText);
								}
							}).setInterpolator(interpolator).start();
				} else {
					label.setVisibility(View.INVISIBLE);
					editText.setHint(hintText);
				}
			}
		}
	}

	/**
	 * The cast truncates; for example, at density 2.0, 3 dp gives 6 px.
	 */
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public EditText getEditText() {
		return editText;
	}

	public TextView getLabel() {
		return label;
	}

	/**
	 * Changes the label at once, but the EditText gets the new hint only when the label next
	 * hides.
	 */
	public void setHint(CharSequence hintText) {
		this.hintText = hintText;
		label.setText(hintText);
	}
}
