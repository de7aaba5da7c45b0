package app.inspection;

import android.content.Context;

/**
 * Settings of the barcode decoder behind BarcodeDetector: the context and format option from
 * BarcodeDetector.Builder. The decoder runs in this process, so it needs no download and is
 * operational as soon as it exists.
 */
public final class NativeBarcodeDetector {
    final Context context;
    final int barcodeFormats;

    public NativeBarcodeDetector(Context context, int barcodeFormats) {
        this.context = context;
        this.barcodeFormats = barcodeFormats;
    }

    public boolean isOperational() {
        return true;
    }
}
