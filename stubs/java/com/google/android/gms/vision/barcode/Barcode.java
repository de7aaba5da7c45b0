// Stand-in for Google Play Services vision's com.google.android.gms.vision.barcode.Barcode, which
// is not served: one decoded barcode. The app reads its raw value and puts it in an
// Intent extra, so it is Serializable.
package com.google.android.gms.vision.barcode;

import java.io.Serializable;

public class Barcode implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The raw value of the barcode. */
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
