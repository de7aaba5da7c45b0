/*
 * ProgressBar that draws one text string centered over the bar using a single Paint. Each
 * constructor sets that paint to black. The setters change the text, color or size and call
 * invalidate, so the next onDraw shows the change.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    /**
     * Drawn as is until setText replaces it.
     */
    private String text = "HP";
    private Paint paint = new Paint();

    public TextProgressBar(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Subtracting the bounds center centers the glyphs themselves. Width 200 with bounds 0 to
        // 40 gives centerX 20 and x 80, so the text spans 80 to 120. Bounds lie above the
        // baseline, so height 40 with top -20 and bottom 0 gives y 30.
        int x = getWidth() / 2 - bounds.centerX();
        int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText(text, x, y, paint);
    }

    public synchronized void setText(String text) {
        this.text = text;
        drawableStateChanged();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        drawableStateChanged();
        invalidate();
    }

    public void setTextSize(float size) {
        // The typeface is loaded from the app's assets on every call, and the size is in pixels,
        // as Paint expects.
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/HoneywellSans-Bold.otf");
        paint.setTextSize(size);
        paint.setTypeface(font);
        drawableStateChanged();
        invalidate();
    }

}
