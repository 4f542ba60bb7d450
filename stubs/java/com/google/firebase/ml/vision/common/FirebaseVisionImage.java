// Stand-in for Firebase ML Vision's input image (not served by Maven Central): keeps the luminance plane for ZXing.
package com.google.firebase.ml.vision.common;

import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {
    private final byte[] luminance;
    private final int width;
    private final int height;
    private final int rotation;

    private FirebaseVisionImage(byte[] luminance, int width, int height, int rotation) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /** Copies the first width*height bytes (the Y plane of NV21/YV12 data). */
    public static FirebaseVisionImage fromByteBuffer(ByteBuffer byteBuffer, FirebaseVisionImageMetadata metadata) {
        byte[] y = new byte[metadata.width * metadata.height];
        byteBuffer.duplicate().get(y);
        return new FirebaseVisionImage(y, metadata.width, metadata.height, metadata.rotation);
    }

    /** Copies plane 0 (luminance) of a YUV image, row by row. */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++)
                y[row * width + col] = buffer.get(row * rowStride + col * pixelStride);
        return new FirebaseVisionImage(y, width, height, rotation);
    }

    /** The luminance turned upright by the rotation, so positions found are in upright pixels. */
    public LuminanceSource getLuminanceSource() {
        boolean quarter = (rotation & 1) != 0;
        int w = quarter ? height : width;
        int h = quarter ? width : height;
        byte[] upright = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx, sy;
                switch (rotation & 3) {
                    case FirebaseVisionImageMetadata.ROTATION_90: sx = y; sy = height - 1 - x; break;
                    case FirebaseVisionImageMetadata.ROTATION_180: sx = width - 1 - x; sy = height - 1 - y; break;
                    case FirebaseVisionImageMetadata.ROTATION_270: sx = width - 1 - y; sy = x; break;
                    default: sx = x; sy = y;
                }
                upright[y * w + x] = luminance[sy * width + sx];
            }
        }
        return new PlanarYUVLuminanceSource(upright, w, h, 0, 0, w, h, false);
    }
}
