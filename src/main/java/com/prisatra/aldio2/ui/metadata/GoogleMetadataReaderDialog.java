/*
 * Shows a full-screen camera preview and hands each NV21 frame to the Firebase barcode detector.
 * Translucent green boxes for the detected codes are painted on a transparent overlay surface.
 * Surface callbacks drive the lifecycle: the camera opens when the preview surface is created and
 * is released when that surface is destroyed, and the overlay holder is kept only while its
 * surface exists. The latest detection list is shared state, and tapping a box or pressing
 * scan-all turns codes from it into FORMAT@value strings for the registered callback.
 */
package com.prisatra.aldio2.ui.metadata;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.prisatra.aldio2.databinding.DialogMetadataReaderBinding;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class GoogleMetadataReaderDialog extends DialogFragment {
    public SurfaceView previewSurface;
    public SurfaceView overlaySurface;
    /**
     * Non-null only between the preview surface's creation and its destruction.
     */
    private Camera camera;
    /**
     * Set and cleared by OverlayCallback; detection results are drawn only while it is non-null.
     */
    private SurfaceHolder overlayHolder;
    private MetadataReaderCallback callback;
    /**
     * Describes every preview frame to the detector, so its size, format and rotation must match
     * the camera parameters set in PreviewCallback.
     */
    private FirebaseVisionImageMetadata imageMetadata;
    private FirebaseVisionBarcodeDetector barcodeDetector;
    /**
     * Most recent detection result, replaced on each successful detection and read by touch and
     * scan-all; null until the first one arrives.
     */
    private List<FirebaseVisionBarcode> barcodes;
    /**
     * Indexed by the bit position of the barcode format flag, with UNKNOWN last as the fallback.
     */
    final String[] FORMATS = {"CODE128", "CODE39", "CODE93", "CODABAR", "DATAMATRIX", "EAN13",
            "EAN8", "ITF", "QR", "UPCA", "UPCE", "PDF417", "AZTEC", "UNKNOWN"};
    /**
     * Set while a detection is pending; both the success and the failure listener clear it.
     */
    private boolean processing = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogMetadataReaderBinding binding = DialogMetadataReaderBinding.inflate(getLayoutInflater());
        previewSurface = binding.previewSurface;
        overlaySurface = binding.overlaySurface;

        binding.close.setOnClickListener(v -> close());
        binding.scanAll.setOnClickListener(v -> scanAll());
        // Only touches on the overlay are handled, and onTouch maps them into overlay surface
        // coordinates.
        overlaySurface.setOnTouchListener((v, ev) -> (v instanceof SurfaceView) && onTouch((SurfaceView) v, ev));

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(binding.getRoot());

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Only registers surface callbacks here; the camera itself opens once the preview surface
        // is created.
        startCamera();

        return dialog;
    }

    /**
     * Returns this for chaining. The callback is used without a null check, so it must be set
     * before the user taps a box or presses scan-all.
     */
    public GoogleMetadataReaderDialog setCallback(MetadataReaderCallback callback) {
        this.callback = callback;

        return this;
    }

    private void startCamera() {
        // A 1280x720 landscape frame with 90 degree rotation matches the preview size set in
        // PreviewCallback, so result boxes come out in 720x1280 portrait coordinates.
        imageMetadata = new FirebaseVisionImageMetadata.Builder()
                .setWidth(1280)
                .setHeight(720)
                .setFormat(ImageFormat.NV21)
                .setRotation(FirebaseVisionImageMetadata.ROTATION_90)
                .build();

        barcodeDetector = FirebaseVision.getInstance().getVisionBarcodeDetector();

        previewSurface.getHolder().addCallback(new PreviewCallback());

        // 720x1280 matches the rotated frame, so detector bounding boxes are drawn on the overlay
        // canvas without scaling.
        overlaySurface.getHolder().setFixedSize(720, 1280);
        overlaySurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        overlaySurface.getHolder().addCallback(new OverlayCallback());
    }

    private void detectBarcode(byte[] data) {
        // Frames that arrive while a detection is pending are dropped rather than queued.
        if (processing)
            return;

        processing = true;

        FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(ByteBuffer.wrap(data), imageMetadata);

        barcodeDetector.detectInImage(image)
                .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                    @Override
                    public void onSuccess(List<FirebaseVisionBarcode> res) {
                        barcodes = res;

                        if (overlayHolder != null) {
                            Canvas canvas = overlayHolder.lockCanvas();
                            // Clears the previous result's boxes, so an empty result leaves the
                            // overlay blank.
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                            // Draw bounding rectangles.
                            Paint paint = new Paint();
                            // Alpha 30 of 255 keeps the code under each box visible.
                            paint.setColor(Color.argb(30, 0, 255, 0));
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);

                            for (FirebaseVisionBarcode barcode: barcodes) {
                                canvas.drawRect(barcode.getBoundingBox(), paint);
                            }
                            overlayHolder.unlockCanvasAndPost(canvas);
                        }

                        // Cleared only after drawing, so the next frame waits until the overlay is
                        // updated.
                        processing = false;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Without this reset, one failed detection would block every later frame.
                        processing = false;
                    }
                });
    }

    /**
     * Returns false on every path, so the touch is never consumed.
     */
    boolean onTouch(SurfaceView view, MotionEvent ev) {
        Rect rect = view.getHolder().getSurfaceFrame();
        // Rescales view pixels to surface pixels: a 1080x1920 view touched at (540, 960) over a
        // 720x1280 frame gives (360, 640), the space the boxes use.
        float x = ev.getX() * rect.width() / view.getWidth();
        float y = ev.getY() * rect.height() / view.getHeight();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // No detection result yet.
                if (barcodes == null)
                    break;

                // Check if x, y inside target node.
                for (FirebaseVisionBarcode barcode: barcodes) {
                    // Only the first box containing the point is reported, as a one-element array.
                    if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                        callback.metadataScanned(new String[] {getCodeString(barcode)});
                        break;
                    }
                }

                break;
            }

            case MotionEvent.ACTION_UP:
                break;
        }

        return false;
    }

    /**
     * Walks the format bits from the lowest. Format 256 is shifted eight times before bit 0 is
     * set, so index 8 yields QR@value, while format 0 runs to the last index and yields UNKNOWN.
     */
    String getCodeString(FirebaseVisionBarcode code) {
        int format = code.getFormat();
        int i = 0;

        // Index of the lowest set format bit, "UNKNOWN" if none.
        for (; i < FORMATS.length - 1; ++i, format>>=1)
            if ((format&0x1) != 0)
                break;

        return FORMATS[i] + "@" + code.getRawValue();
    }

    void close() {
        dismiss();
    }

    /**
     * Reports every code from the latest result in detection order, or does nothing when there is
     * no result or it is empty.
     */
    void scanAll() {
        if (barcodes == null || barcodes.size() == 0)
            return;

        String[] list = new String[barcodes.size()];
        int i = 0;
        for (FirebaseVisionBarcode code: barcodes) {
            list[i++] = getCodeString(code);
        }

        callback.metadataScanned(list);
    }

    private class PreviewCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Preview size and NV21 format must agree with imageMetadata, or the detector misreads
            // the frames.
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(1280, 720);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            // Rotates only the on-screen preview; frames sent to the detector stay landscape,
            // which ROTATION_90 accounts for.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(new MyPreviewCallback());

            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("TAG", "SURFACE CHANGED");
            camera.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                // Clearing the frame callback first stops detectBarcode from getting frames from a
                // camera about to be released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private class OverlayCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            overlayHolder = holder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("TAG", "width:" + width + " height:" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so that later detections skip drawing on a surface that is gone.
            overlayHolder = null;
        }
    }

    private class MyPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Every frame is offered, but detectBarcode drops it while a detection is pending.
            detectBarcode(data);
        }
    }
}
