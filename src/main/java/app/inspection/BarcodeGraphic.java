/*
 * Overlay graphic for one tracked barcode, keeping its latest detection, a track id and a Handler
 * to notify, and colored from a rotating palette.
 */
package app.inspection;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.google.android.gms.vision.barcode.Barcode;
import com.dravotro.inspectionmanager.barcode.GraphicOverlay;

public final class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final int[] COLORS = new int[]{
            Color.BLUE,
            Color.CYAN,
            Color.GREEN};

    /**
     * Shared by all instances and advanced before use, so the first graphic gets CYAN, the second
     * GREEN and the third BLUE, then the cycle repeats.
     */
    private static int colorIndex = 0;

    int trackId;
    Handler handler;
    private Paint textPaint;
    private Paint outlinePaint;
    volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        colorIndex = (colorIndex+1) % COLORS.length;
        int selectedColor = COLORS[colorIndex];

        outlinePaint = new Paint();
        outlinePaint.setColor(selectedColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4.0f);
        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(36.0f);
    }


    @Override
    public final void draw(Canvas canvas) {
        // Reads the volatile field once so the null check and any later use see the same barcode.
        Barcode barcode = this.barcode;
        if (barcode == null) {
            return;
        }

    }
}
