/*
 * Tracker callbacks for one barcode graphic: start and stop take the graphic off the overlay, and
 * each result puts it back, redraws, stores the barcode and sends it to the graphic's handler as
 * message 100.
 */
package app.inspection;

import android.os.Message;

import com.google.android.gms.vision.barcode.Barcode;
import com.dravotro.inspectionmanager.barcode.GraphicOverlay;

final class BarcodeGraphicProcessor extends TrackerProcessor {

    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeGraphic graphic;


    BarcodeGraphicProcessor(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        this.overlay = overlay;
        this.graphic = graphic;
    }

    @Override
    public final void onStart() {
        overlay.removeGraphic(graphic);
    }

    @Override
    public final void onStop() {
        overlay.removeGraphic(graphic);
    }

    @Override
    public final void onResult(Object e) {
        Barcode result = (Barcode)e;
        // Add the graphic to the overlay and redraw it
        synchronized (this.overlay.lock) {
            // The graphics list is shared with the overlay, so changes to it go through
            // overlay.lock.
            this.overlay.graphics.add(graphic);
        }
        this.overlay.postInvalidate();

        // Hand the detected barcode over to the graphic's handler
        this.graphic.barcode = result;
        Message msg = new Message();
        msg.what = 100;
        msg.obj = this.graphic.barcode;
        this.graphic.overlay.postInvalidate();
        // The handler comes from BarcodeTrackerFactory.handler at creation and must be non-null
        // here.
        this.graphic.handler.sendMessage(msg);
    }

    @Override
    public final void setTrackId(int tid) {
        this.graphic.trackId = tid;
    }


    }
