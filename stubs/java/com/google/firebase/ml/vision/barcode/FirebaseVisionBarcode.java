// Stand-in for Firebase ML Vision's barcode result (not served by Maven Central), filled from a ZXing result.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

public class FirebaseVisionBarcode {
    /** Format flags are single bits; 0 in the detector options means every format. */
    public static final int FORMAT_QR_CODE = 0x100;

    private final int format;
    private final String rawValue;
    private final Rect boundingBox;

    FirebaseVisionBarcode(int format, String rawValue, Rect boundingBox) {
        this.format = format;
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }

    /** In the pixels of the image after its metadata rotation is applied. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
