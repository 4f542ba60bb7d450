// Stand-in for Firebase ML Vision's barcode detector (not served by Maven Central): decodes with ZXing.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class FirebaseVisionBarcodeDetector {
    /** ZXing formats in the order of the format flag bits: CODE_128 is bit 0, AZTEC bit 12. */
    private static final BarcodeFormat[] FORMAT_BITS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (int i = 0; i < FORMAT_BITS.length; i++)
            if (options.formats == 0 || (options.formats & (1 << i)) != 0)
                formats.add(FORMAT_BITS[i]);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    /** Decodes at once; the task holds every code found (an empty list when none is). */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(image.getLuminanceSource()));
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints))
                barcodes.add(new FirebaseVisionBarcode(1 << indexOf(result.getBarcodeFormat()),
                        result.getText(), boundingBox(result.getResultPoints())));
        } catch (NotFoundException e) {
            // no code in this image
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        // The task is already complete when it is returned, so its listeners see the result
        // without any wait. Firebase ML Vision's detector instead decodes in the background and
        // completes its task later.
        return Tasks.forResult(barcodes);
    }

    /** Holds nothing to free: ZXing keeps no native state. */
    public void close() throws IOException {
    }

    private static int indexOf(BarcodeFormat format) {
        int i = 0;
        while (FORMAT_BITS[i] != format)
            i++;
        return i;
    }

    private static Rect boundingBox(ResultPoint[] points) {
        if (points == null || points.length == 0)
            return null;
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null)
                continue;
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        if (left > right)
            return null;
        return new Rect((int) left, (int) top, Math.round(right), Math.round(bottom));
    }
}
