/*
 * A caller makes the instance through Builder and then configures it with the static apply and set
 * methods before calling start. createCamera reads that configuration when start runs. start opens
 * the camera and starts the frame thread under cameraLock, and stop undoes both in reverse order.
 * Preview frames travel in four reusable byte buffers, from the camera callback through
 * setNextFrame to run and back to the camera. release ends the cycle by also releasing the
 * detector.
 */
package com.dravotro.inspectionmanager.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.List;

import app.Size;

/**
 * Wraps the device camera (android.hardware.Camera): opens the camera of the requested facing,
 * picks the supported preview size and frame rate closest to the requested ones, shows the preview
 * on a surface and hands each preview frame to the frame processor, which feeds the detector on
 * its own thread.
 */
public class CameraSource {
    /**
     * Needed by displayOrientation to reach the window manager.
     */
    private Context context;
    /**
     * Guards camera and processingThread across start, stop and release.
     */
    private final Object cameraLock = new Object();
    private Camera camera;
    /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** The preview size in use, set by start. */
    public Size previewSize;
    /**
     * Requested values stay zero until the apply methods set them; the closest-match search still
     * picks something.
     */
    private int requestedPreviewWidth;
    private int requestedPreviewHeight;
    private float requestedFps;
    private boolean autoFocusEnabled;
    private String focusMode;
    private String flashMode;
    /**
     * When null, the preview runs but no frames reach a detector.
     */
    private FrameProcessingRunnable frameProcessor;
    private Thread processingThread;

    private CameraSource() {
    }

    /**
     * Creates the CameraSource and sets its context; further settings go through the static
     * methods.
     */
    public static class Builder {
        public CameraSource cameraSource;
        public BarcodeDetector detector;

        public Builder(Context context, BarcodeDetector detector) {
            this.detector = detector;
            cameraSource = new CameraSource();
            cameraSource.context = context;
        }
    }

    public static void applyRequestedPreviewSize(CameraSource cameraSource) {
        // Target for closestPreviewSize, which picks the nearest supported size, not necessarily
        // this one.
        cameraSource.requestedPreviewWidth = 1600;
        cameraSource.requestedPreviewHeight = 1024;
    }

    public static void applyAutoFocusEnabled(CameraSource cameraSource) {
        cameraSource.autoFocusEnabled = true;
    }

    public static void applyFacing(CameraSource cameraSource) {
        cameraSource.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static void applyRequestedFps(CameraSource cameraSource) {
        // closestFpsRange turns this into 15000, since camera ranges are scaled by 1000.
        cameraSource.requestedFps = 15.0f;
    }

    public static void setFocusMode(CameraSource cameraSource, String mode) {
        cameraSource.focusMode = mode;
    }

    public static void setFlashMode(CameraSource cameraSource, String mode) {
        cameraSource.flashMode = mode;
    }

    public static void setFrameProcessor(CameraSource cameraSource, FrameProcessingRunnable processor) {
        cameraSource.frameProcessor = processor;
    }

    /** Opens the camera, starts the preview on the holder's surface and the frame processing. */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // A second start while the camera is open does nothing.
            if (camera != null) {
                return;
            }
            camera = createCamera();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (frameProcessor != null) {
                // A new Thread each time, because a Thread object can be started only once.
                processingThread = new Thread(frameProcessor);
                // Set active before starting the thread, or run could see active false and exit at
                // once.
                frameProcessor.setActive(true);
                processingThread.start();
            }
        }
    }

    /** Stops the frame processing and the preview and closes the camera; start may follow again. */
    public void stop() {
        synchronized (cameraLock) {
            if (frameProcessor != null) {
                // Clearing active wakes run from its wait so the join below returns.
                frameProcessor.setActive(false);
            }
            if (processingThread != null) {
                try {
                    // Waits for any frame in the detector to finish before the camera is released.
                    processingThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the camera is still closed below.
                    Thread.currentThread().interrupt();
                }
                processingThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                // Removes the callback so no frame arrives for a released camera.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                }
                camera.release();
                camera = null;
            }
        }
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        synchronized (cameraLock) {
            // stop joins the frame thread first, so the detector is not released while a frame is
            // still in it.
            stop();
            if (frameProcessor != null) {
                frameProcessor.release();
            }
        }
    }

    private Camera createCamera() throws IOException {
        // Stays -1 when no camera has the wanted facing.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // The first camera with a matching facing wins.
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera with the requested facing");
        }
        Camera newCamera = Camera.open(cameraId);
        Camera.Parameters parameters = newCamera.getParameters();

        // Null when the camera lists no preview sizes.
        Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size == null) {
            // Frees the camera just opened, so a failed start does not hold it.
            newCamera.release();
            throw new IOException("No preview size");
        }
        previewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);

        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        // A null range leaves the camera's default frame rate.
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        // An explicitly set focus mode wins when supported; otherwise continuous video focus if
        // autofocus is on; otherwise the camera default stays.
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        } else if (autoFocusEnabled && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        newCamera.setParameters(parameters);
        newCamera.setDisplayOrientation(displayOrientation(info));

        // With buffer callbacks, frames arrive only in buffers handed over by addCallbackBuffer.
        newCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (frameProcessor != null) {
                    frameProcessor.setNextFrame(data, camera);
                }
            }
        });
        // NV21 uses 12 bits per pixel, so 1600x1024 needs 1600*1024*12/8 = 2,457,600 bytes.
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        // Several buffers let the camera fill one while another waits and a third is being
        // detected.
        for (int i = 0; i < 4; i++) {
            newCamera.addCallbackBuffer(new byte[bufferSize]);
        }
        return newCamera;
    }

    private Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // For 1600x1024, 1920x1080 scores 320+56=376 and 1280x720 scores 320+304=624, so
                // 1920x1080 wins; on ties the first listed size stays.
                int diff = Math.abs(size.width - requestedPreviewWidth)
                        + Math.abs(size.height - requestedPreviewHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // 15 fps gives 15000: range [7000,30000] scores 8000+15000=23000, and [15000,15000] scores
        // 0 and wins.
        int requested = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(requested - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(requested - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /** Rotation of the preview that makes it upright for the current display rotation. */
    private int displayOrientation(Camera.CameraInfo info) {
        // Stays 0 for ROTATION_0.
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored: with orientation 270 and display at 90,
            // (270+90)%360=0, and (360-0)%360=0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For the back camera with orientation 90 and display at 270, (90-270+360)%360=180.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Takes the camera's preview frames and hands the newest one to the detector on the
     * processing thread; frames that arrive while the detector is busy are skipped.
     */
    public class FrameProcessingRunnable implements Runnable {
        private final BarcodeDetector detector;
        /**
         * Guards active, pendingFrame and pendingCamera between the camera callback and run.
         */
        private final Object frameLock = new Object();
        private boolean active;
        private byte[] pendingFrame;
        private Camera pendingCamera;

        public FrameProcessingRunnable(BarcodeDetector detector) {
            this.detector = detector;
        }

        void setActive(boolean active) {
            synchronized (frameLock) {
                this.active = active;
                frameLock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (frameLock) {
                // Returns the buffer of an unprocessed frame before replacing it, so skipped
                // frames don't use up the buffers.
                if (pendingFrame != null && pendingCamera == camera) {
                    pendingCamera.addCallbackBuffer(pendingFrame);
                }
                pendingFrame = data;
                pendingCamera = camera;
                frameLock.notifyAll();
            }
        }

        void release() {
            detector.release();
        }

        @Override
        public void run() {
            while (true) {
                byte[] frame;
                Camera frameCamera;
                Size size;
                synchronized (frameLock) {
                    // Sleeps until a frame arrives or processing is turned off.
                    while (active && pendingFrame == null) {
                        try {
                            frameLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Leaves at once when deactivated, even with a frame pending.
                    if (!active) {
                        return;
                    }
                    frame = pendingFrame;
                    frameCamera = pendingCamera;
                    pendingFrame = null;
                    pendingCamera = null;
                    size = previewSize;
                }
                try {
                    // Detection runs outside frameLock, so the camera can queue the next frame
                    // meanwhile.
                    detector.receiveFrame(frame, size.width, size.height);
                } finally {
                    // A buffer goes back only to the camera still open; after stop that camera is
                    // null, and the buffer is dropped.
                    if (frameCamera != null && frameCamera == CameraSource.this.camera) {
                        frameCamera.addCallbackBuffer(frame);
                    }
                }
            }
        }
    }
}
