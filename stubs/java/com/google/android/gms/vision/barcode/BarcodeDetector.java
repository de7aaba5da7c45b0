// Stand-in for Google Play Services vision's com.google.android.gms.vision.barcode.BarcodeDetector,
// which is not served. It decodes each camera frame it is given with zxing (com.google.zxing:core)
// and hands every barcode found, keyed by a track id, to its processor. A barcode keeps
// its track id while it stays in consecutive frames.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import app.inspection.MultiTrackerProcessor;
import app.inspection.NativeBarcodeDetector;

public class BarcodeDetector {
    /** Receives the barcodes found in each frame. */
    public MultiTrackerProcessor<Barcode> processor;
    /** The decoder's settings. */
    public NativeBarcodeDetector nativeDetector;

    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private Map<String, Integer> trackIds = new HashMap<String, Integer>();
    private int nextTrackId = 0;

    /** The byte argument is a flag of the outside library that this stand-in does not use. */
    public BarcodeDetector(NativeBarcodeDetector nativeDetector, byte flags) {
        this.nativeDetector = nativeDetector;
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Decodes one NV21 (YUV 4:2:0) camera frame and hands each barcode in it to the processor.
     * Barcodes seen in the previous frame keep their track id; new ones get the next id.
     */
    public void receiveFrame(byte[] nv21, int width, int height) {
        Result[] results;
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        SparseArray<Barcode> detections = new SparseArray<Barcode>();
        Map<String, Integer> currentIds = new HashMap<String, Integer>();
        for (Result result : results) {
            String rawValue = result.getText();
            if (currentIds.containsKey(rawValue)) {
                continue;
            }
            Integer id = trackIds.get(rawValue);
            if (id == null) {
                id = nextTrackId++;
            }
            currentIds.put(rawValue, id);
            detections.put(id, new Barcode(rawValue));
        }
        trackIds = currentIds;
        if (processor != null) {
            processor.receiveDetections(detections);
        }
    }

    /** Ends every track and drops the processor's trackers. */
    public void release() {
        trackIds.clear();
        if (processor != null) {
            processor.release();
        }
    }

    public static class Builder {
        public Context context;
        /** The outside library's barcode-format option; this stand-in reads every format zxing knows. */
        public int barcodeFormats;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
