/*
 * A view that keeps a set of Graphic objects and draws each of them on every onDraw, along with
 * the preview size that maps preview coordinates to view pixels. CameraSourcePreview calls
 * setCameraInfo and clears the set directly, and onDraw turns the stored size into scale factors
 * that graphics read back through the getters. Changes to and iteration over the set and preview
 * info hold lock.
 */
package com.dravotro.inspectionmanager.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private int cameraFacing;
    private int previewHeight;
    private int previewWidth;
    public final Object lock; // guards the preview info, scale factors and graphics set
    private float heightScaleFactor;
    private float widthScaleFactor;
    public Set<T> graphics;
    public GraphicOverlay(Context context, AttributeSet set) {
        super(context, set);
        lock = new Object();
        widthScaleFactor = 1F;
        heightScaleFactor = 1F;
        cameraFacing = 0;
        graphics = new HashSet<T>();
    }

    public static abstract class Graphic {
        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }


    public final void removeGraphic(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public List<T> getGraphics() {
        synchronized (lock) {
            // Returns a copy so callers can iterate without holding the lock.
            return new Vector<T>(graphics);
        }
    }

    /**
     * Read without the lock; the value is whatever the last onDraw computed, 1 before that, e.g. a
     * 1080-pixel-wide canvas over a 480-wide preview gives 2.25.
     */
    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.cameraFacing = facing;
            System.out.println("mPreviewWidth : " + this.previewWidth + "mPreviewHeight : " + this.previewHeight);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // Zero sizes mean setCameraInfo has not run, so the factors keep their previous values
            // instead of becoming infinite.
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }

            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

}
