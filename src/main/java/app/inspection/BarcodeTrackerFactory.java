/*
 * Creates one processor per tracked barcode, each with its own new graphic on the shared overlay.
 */
package app.inspection;

import android.os.Handler;

import com.google.android.gms.vision.barcode.Barcode;
import com.dravotro.inspectionmanager.barcode.GraphicOverlay;

public final class BarcodeTrackerFactory implements TrackerCallbacks.ProcessorFactory<Barcode>{
    private GraphicOverlay<BarcodeGraphic> overlay;
    public Handler handler = null;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay) {
        this.overlay = overlay;
    }

    @Override
    public final TrackerProcessor createProcessor() {
        BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        // The handler is copied at creation, so set it before tracking starts; later changes do
        // not reach existing graphics.
        graphic.handler = handler;

        return new BarcodeGraphicProcessor(overlay,graphic);
    }
    }
