/*
 * A view group that hosts one SurfaceView for a camera preview, sizes it to the preview's aspect
 * ratio, and starts the camera once both a start request and a ready surface exist. start checks
 * two flags: startPending, which callers set together with cameraSource, and surfaceReady, which
 * the surface callback maintains. start is retried from surfaceCreated and from every layout pass,
 * so whichever happens last starts the camera, and failures are only logged.
 */
package com.dravotro.inspectionmanager.barcode;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import app.Size;

public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Nothing in this class sets this true; a caller sets it after assigning cameraSource, and
     * start clears it only after a successful camera start.
     */
    public boolean startPending;
    private boolean surfaceReady;
    /**
     * Must be non-null whenever startPending is true, because start dereferences it without a
     * check.
     */
    public CameraSource cameraSource;
    public GraphicOverlay graphicOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startPending = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolderCallback());
        addView(surfaceView);
    }

    /**
     * Stops only the camera; startPending and surfaceReady are left as they are.
     */
    public final void stop() {
        if (cameraSource != null)
            cameraSource.stop();
    }

    // Starts the camera only once a start was requested and the surface exists.
    public final void start() throws IOException, SecurityException {
        if (startPending && surfaceReady) {
            cameraSource.start(surfaceView.getHolder());

            if (graphicOverlay != null) {
                // Hands the overlay the preview size oriented to the screen, e.g. a 640x480
                // preview is passed as 480 wide by 640 high in portrait.
                Size size = cameraSource.previewSize;
                int min = Math.min(size.width, size.height);
                int max = Math.max(size.width, size.height);
                if (isPortrait())
                    graphicOverlay.setCameraInfo(min, max, cameraSource.facing);
                else
                    graphicOverlay.setCameraInfo(max, min, cameraSource.facing);
                // Cleared under the overlay's lock because onDraw iterates the same set while
                // holding it.
                synchronized (graphicOverlay.lock) {
                    graphicOverlay.graphics.clear();
                }
                graphicOverlay.postInvalidate();
            }
            // Reached only if the camera started; an exception skips this line, so a later
            // surfaceCreated or layout retries.
            startPending = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Falls back to 320x240 when there is no camera source or preview size yet.
        int previewWidth = 320;
        int previewHeight = 240;
        if (cameraSource != null) {
            Size it = cameraSource.previewSize;
            if (it != null) {
                previewWidth = it.width;
                previewHeight = it.height;
            }
        }

        if (isPortrait()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        int viewWidth = right - left;
        int viewHeight = bottom - top;

        int childWidth = viewWidth;
        // Fits the preview aspect inside the view, pinned at the top-left: a 1920x1080 landscape
        // view with a 640x480 preview first gives height 1440, which exceeds 1080, so height
        // becomes 1080 and width 1440.
        int childHeight = (int) (((float) viewWidth / (float) previewWidth) * previewHeight);
        if (childHeight > viewHeight) {
            childHeight = viewHeight;
            childWidth = (int) (((float) viewHeight / (float) previewHeight) * previewWidth);
        }

        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }

        // Layout may be the last prerequisite, so a pending start is tried here. Failures are
        // logged and startPending stays set.
        try {
            start();
        } catch (SecurityException se) {
            Log.e(TAG, "Do not have permission to start the camera", se);
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape.
     */
    private boolean isPortrait() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        return false;
    }



    final class SurfaceHolderCallback implements SurfaceHolder.Callback {
        private SurfaceHolderCallback() {
            super();
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            try {
                start();
            } catch (SecurityException se) {
                Log.e(TAG, "Do not have permission to start the camera", se);
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            // Only clears the flag; the camera keeps running until stop is called.
            surfaceReady = false;
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    }
}
