/*
 * Shows a camera preview that scans barcodes and hands each detection to the host activity.
 * onCreateView builds the detector, the tracker factory and the camera source only when camera
 * permission is already granted. Without permission it asks for it and leaves cameraSource null.
 * Detections arrive as messages on resultHandler, which passes the Barcode to the activity through
 * ScanResultListener. onResume starts the preview with the stored source, onPause stops it and
 * onDestroy releases the source.
 */
package app.inspection;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.barcode.CameraSource;
import com.dravotro.inspectionmanager.barcode.CameraSourcePreview;
import com.dravotro.inspectionmanager.barcode.GraphicOverlay;

import java.io.IOException;
import java.util.Timer;

public final class BarcodeFragment extends Fragment {
    /**
     * Implemented by the host activity, which receives every Barcode delivered to resultHandler
     * with message code 100.
     */
    public interface ScanResultListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private CameraSource cameraSource;
    private CameraSourcePreview preview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    float focusStep = 0.1f;
    float focusTolerance = 0.01f;
    private ScanResultListener listener;
    private Timer timer;
    private boolean scanning = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.barcode_main, container, false);
        preview = view.findViewById(R.id.preview);
        graphicOverlay = view.findViewById(R.id.graphicOverlay);
        boolean autoFocus = getActivity().getIntent().getBooleanExtra("AutoFocus", true);
        // UseFlash defaults to false; when true, the source below gets the torch flash mode.
        boolean useFlash = getActivity().getIntent().getBooleanExtra("UseFlash", false);


        // The camera pipeline is built only when permission is already granted at view creation.
        // This fragment assigns cameraSource nowhere else, so it stays null until the view is
        // created again with permission.
        int rc = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
// A barcode detector is created to track barcodes.  An associated multi-processor instance
// is set to receive the barcode detection results through the tracker factory.
            Activity activity = getActivity();
            BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(activity);
            NativeBarcodeDetector nativeDetector = new NativeBarcodeDetector(detectorBuilder.context, detectorBuilder.barcodeFormats);
            BarcodeDetector barcodeDetector = new BarcodeDetector(nativeDetector, (byte) 0);
            BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay);
            // resultHandler is a field initializer, so it already exists here even though it is
            // declared further down. The factory is given the handler whose code 100 messages
            // reach the listener.
            barcodeFactory.handler = resultHandler;
            barcodeDetector.processor = new MultiTrackerProcessor.Builder<>(barcodeFactory).processor;

            // When the native detector is not yet operational, setup still continues; a warning is
            // shown only when storage is low.
            if (!barcodeDetector.nativeDetector.isOperational()) {
                // The detector is not ready yet; warn the user when storage is low.
                IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                // registerReceiver with a null receiver registers nothing and returns the current
                // sticky storage-low broadcast, so a non-null result means storage is low right
                // now.
                boolean hasLowStorage = getActivity().registerReceiver(null, lowstorageFilter) != null;

                if (hasLowStorage) {
                    Toast.makeText(getActivity(), "low_storage_error", Toast.LENGTH_LONG).show();
                }
            }

            CameraSource.Builder builder = new CameraSource.Builder(getActivity(), barcodeDetector);
            // These calls configure the source held inside the builder in place. That same object
            // is stored in cameraSource below, so every setting has to be applied before that
            // assignment.
            CameraSource.applyRequestedPreviewSize(builder.cameraSource);
            CameraSource.applyAutoFocusEnabled(builder.cameraSource);
            CameraSource.applyFacing(builder.cameraSource);
            CameraSource.applyRequestedFps(builder.cameraSource);

            // continuous-picture focus needs API level 14
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                CameraSource.setFocusMode(builder.cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            CameraSource.setFlashMode(builder.cameraSource, useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);
            // The frame processor is an inner instance bound to this same source and is given the
            // detector, hence the qualified new.
            CameraSource.setFrameProcessor(builder.cameraSource,
                    builder.cameraSource.new FrameProcessingRunnable(builder.detector));
            cameraSource = builder.cameraSource;

        } else {
            Toast.makeText(getActivity(), "Camera permission required ", Toast.LENGTH_SHORT).show();
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            // When no rationale is needed, the system request is made at once; otherwise it waits
            // until the user taps the fragment's root view. Both paths use request code 2.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(getActivity(), permissions,
                        2);
            } else {
                final Activity thisActivity = getActivity();
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(thisActivity, permissions,
                                2);
                    }
                };
                view.setOnClickListener(listener);
            }
        }

        // The cast runs on both branches and requires the host activity to implement
        // ScanResultListener; any other activity makes it throw ClassCastException.
        listener = (ScanResultListener) getActivity();
        return view;
    }

    /**
     * Created without a Looper argument, the handler delivers on the thread that constructs the
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                // Code 100 carries the detected Barcode in obj; other codes are ignored.
                case 100:
                    Barcode scannedBarcode = (Barcode) inputMessage.obj;
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("Barcode", scannedBarcode);

                    listener.onBarcodeDetected(scannedBarcode);
                    // A null token removes every pending callback and message on this handler, so
                    // detections queued behind this one are dropped instead of also being
                    // reported.
                    removeCallbacksAndMessages(null);
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // check that the device has play services available.
        int code = PlayServicesAvailability.getInstance().isGooglePlayServicesAvailable(
                getActivity());
        // A non-success code only shows the resolution dialog with request code 9001. The method
        // does not return, so the camera start below is still tried.
        if (code != ConnectionResult.SUCCESS) {
            PlayServicesAvailability.getInstance().getErrorDialog(getActivity(), code, 9001,
                    (DialogInterface.OnCancelListener) null).show();
        }

        // cameraSource is null when permission was missing.
        if (cameraSource != null) {
            try {
                preview.graphicOverlay = graphicOverlay;
                if (cameraSource == null) {
                    preview.stop();
                }
                preview.cameraSource = cameraSource;
                if (preview.cameraSource != null) {
                    // startPending is set before start, which may throw IOException; that case is
                    // caught below.
                    preview.startPending = true;
                    preview.start();
                }
            } catch (IOException e) {
                // The preview is stopped and the source kept so a later resume can retry it.
                Toast.makeText(getActivity(), "Unable to start camera", Toast.LENGTH_LONG).show();
                preview.stop();
            }
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (preview != null) {
            // Stopping rather than releasing keeps cameraSource for the next onResume to start
            // again.
            preview.stop();
        }
    }

    /**
     * Releases the camera source held by the preview.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            if (preview.cameraSource != null) {
                // After release the preview's reference is cleared, so a repeated onDestroy finds
                // null and does not release again.
                preview.cameraSource.release();
                preview.cameraSource = null;
            }
        }
    }
}
