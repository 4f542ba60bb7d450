/*
 * Scans QR codes with the back camera and returns one whose raw value looks like a login link to
 * the calling screen. Once camera permission is granted, startCamera creates the barcode detector
 * and binds a preview and an analysis stream. Each analysed frame goes through scanBarcodes, which
 * clears the transparent overlay, draws a box over every matching code, stores the value and
 * enables the login button. login() then sends the stored value back under "qrResult" and closes
 * the screen. OverlayCallback sets and clears the overlay holder that scanBarcodes draws on, and a
 * denied permission or a camera failure leads to onAuthCanceled.
 */
package com.prisatra.aldio2.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.Image;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityCodeScannerBinding;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class CodeScannerActivity extends BaseAuthActivity {

    /**
     * Requested analysis resolution; transformBoundingBox also uses these numbers as the analysed
     * image's width and height, so changing them also moves the drawn boxes.
     */
    private final Size IMAGE_SIZE = new Size(1080, 1920);

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;

    private ActivityCodeScannerBinding binding;

    private SurfaceHolder overlayHolder;

    private FirebaseVisionBarcodeDetector detector;

    /**
     * Holds the raw value of the most recent matching code, and each later match overwrites it;
     * login() returns it unchanged, so it is "" if nothing has matched yet.
     */
    private String scannedResult = "";

    /**
     * Checked with contains rather than startsWith, so a value matches if any of these strings
     * appears anywhere in it.
     */
    private final String[] LOGIN_URL_PREFIXES = {
            "buddycom://easylogin?",
            "https://buddycom.net/a/",
            "https://app.buddycom.net/a/",
            "buddycom://easyloginoverride?",
            "https://buddycom.net/b/",
            "https://app.buddycom.net/b/",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind
        binding = ActivityCodeScannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // UI
        binding.loginButton.setAlpha(0.8f);
        binding.loginButton.setOnClickListener(view -> this.login());
        binding.backButton.setOnClickListener(view -> this.onAuthCanceled());
        // The transparent format and setZOrderOnTop together let the overlay sit above the camera
        // preview while showing it through everywhere nothing is drawn.
        binding.overlaySurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        binding.overlaySurface.getHolder().addCallback(new OverlayCallback());
        binding.overlaySurface.setZOrderOnTop(true);

        // Check camera permission
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale would be shown (the user has already refused once), the screen is
            // closed instead of asking again.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                this.onAuthCanceled();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, which happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                this.onAuthCanceled();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The detector is created only in startCamera, so it is null when the camera was never
        // started.
        if (this.detector != null) {
            try {
                this.detector.close();
            } catch (IOException e) {
                Log.e("CodeScannerActivity", "Error closing detector", e);
            }
        }
    }

    /**
     * Sends whatever scannedResult holds at the moment of the tap, with MainActivity.RESULT_QRSCAN
     * as the result code.
     */
    public void login() {
        Intent intent = new Intent();
        intent.putExtra("qrResult", this.scannedResult);
        setResult(MainActivity.RESULT_QRSCAN, intent);
        finish();
    }

    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        FirebaseVisionBarcodeDetectorOptions options =
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(
                                FirebaseVisionBarcode.FORMAT_QR_CODE)
                        .build();
        // Limited to QR codes, and created before the provider listener runs so that it exists
        // before scanBarcodes is first called.
        this.detector = FirebaseVision.getInstance()
                .getVisionBarcodeDetector(options);

        // Runs on the main thread. If the provider cannot be obtained, or it has no back camera to
        // bind, the screen closes.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                this.onAuthCanceled();
            }
        }, ContextCompat.getMainExecutor(this));
    }
    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        // With KEEP_ONLY_LATEST, CameraX delivers the next frame only after the current ImageProxy
        // is closed, so scanBarcodes must close it on every path or analysis stops.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(this.IMAGE_SIZE)
                .build();

        // Running the analyzer on the main executor lets the detection callbacks touch views and
        // fields without any hand-off between threads.
        imageAnalysis.setAnalyzer(
                ContextCompat.getMainExecutor(this),
                this::scanBarcodes
        );

        // Clears earlier bindings so that binding the same use cases again does not fail.
        // bindToLifecycle throws IllegalArgumentException when no back camera exists, which
        // startCamera catches.
        cameraProvider.unbindAll();

        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());
    }
    private void scanBarcodes(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        // Stays 0 for any angle other than the four listed.
        int rotation = 0;
        switch (imageProxy.getImageInfo().getRotationDegrees()) {
            case 0: rotation = FirebaseVisionImageMetadata.ROTATION_0; break;
            case 90: rotation = FirebaseVisionImageMetadata.ROTATION_90; break;
            case 180: rotation = FirebaseVisionImageMetadata.ROTATION_180; break;
            case 270: rotation = FirebaseVisionImageMetadata.ROTATION_270; break;
        }

        if (mediaImage != null) {
            try {
                FirebaseVisionImage image = FirebaseVisionImage.fromMediaImage(mediaImage, rotation);
                detector.detectInImage(image)
                        .addOnSuccessListener(barcodes -> {
                            SurfaceHolder holder = this.overlayHolder;
                            if (holder != null) {
                                // lockCanvas can return null while the surface is not ready. In
                                // that case, or when there is no holder, the frame's barcodes are
                                // not checked at all and scannedResult is left unchanged.
                                Canvas canvas = holder.lockCanvas();
                                if (canvas != null) {
                                    // Wipes the previous frame's boxes, so only codes seen in this
                                    // frame stay highlighted.
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                    Paint paint = new Paint();
                                    // A faint green: alpha 30 out of 255.
                                    paint.setColor(Color.argb(30, 0, 255, 00));
                                    paint.setStyle(Paint.Style.FILL_AND_STROKE);

                                    for (FirebaseVisionBarcode barcode : barcodes) {
                                        String url = barcode.getRawValue();
                                        if(url != null && CodeScannerActivity.this.isLoginUrlMetadata(url)) {
                                            Rect boundingRect = barcode.getBoundingBox();
                                            if (boundingRect != null) {
                                                canvas.drawRect(transformBoundingBox(boundingRect), paint);
                                            }
                                            // If several matching codes are in one frame, the last
                                            // one in the list is kept.
                                            CodeScannerActivity.this.scannedResult = barcode.getRawValue();
                                            CodeScannerActivity.this.binding.loginButton.setEnabled(true);
                                            CodeScannerActivity.this.binding.loginButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_lightblue_pressed));
                                        }
                                    }

                                    holder.unlockCanvasAndPost(canvas);
                                }
                            }
                            // The frame is released only after the overlay has been posted, which
                            // holds back the next frame until drawing is done.
                            imageProxy.close();
                        })
                        .addOnFailureListener(e -> {
                            Log.e("CodeScannerActivity", "Barcode detection failed", e);
                            imageProxy.close();
                        });
            } catch (Exception e) {
                Log.e("CodeScannerActivity", "Error processing image", e);
                imageProxy.close();
            }
        } else {
            imageProxy.close();
        }
    }
    /**
     * Maps a box from analysis-image pixels to overlay pixels. Both scales are screen height
     * divided by image height, and the horizontal offset centres the image on the screen. Example:
     * a 1080x2340 px screen at density 3 is 360x780 dp, so scale = 2340/1920 = 1.21875. offsetX =
     * (360 - 780*1080/1920)/2 = -39.375 dp, which is -118.125 px. A raw left edge of 500 becomes
     * 500 * 1.21875 - 118.125 ≈ 491.
     */
    private Rect transformBoundingBox(Rect rawBounds) {
        // Get the dimensions of the screen in dp
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;
        float screenHeightDp = metrics.heightPixels / metrics.density;

        // Scaling factors
        float widthScale = screenHeightDp * metrics.density / this.IMAGE_SIZE.getHeight();
        float heightScale = screenHeightDp * metrics.density / this.IMAGE_SIZE.getHeight();

        // Horizontal offset of the scaled image on the screen
        float offsetX = (screenWidthDp - (screenHeightDp * this.IMAGE_SIZE.getWidth() / this.IMAGE_SIZE.getHeight())) / 2;
        offsetX *= metrics.density;

        // Adjust the bounding box coordinates
        float scaledLeft = rawBounds.left * widthScale + offsetX;
        float scaledTop = rawBounds.top * heightScale;
        float scaledRight = rawBounds.right * widthScale + offsetX;
        float scaledBottom = rawBounds.bottom * heightScale;

        // Create the adjusted rectangle for display
        return new Rect((int) scaledLeft, (int) scaledTop, (int) scaledRight, (int) scaledBottom);
    }
    /**
     * Returns true at the first prefix found inside url, and false if none of them occurs.
     */
    private boolean isLoginUrlMetadata(String url) {
        for(String prefix: CodeScannerActivity.this.LOGIN_URL_PREFIXES) {
            if(url.contains(prefix)) return true;
        }
        return false;
    }

    /**
     * overlayHolder is non-null only between surfaceCreated and surfaceDestroyed; surfaceChanged
     * only logs the new size.
     */
    private class OverlayCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            CodeScannerActivity.this.overlayHolder = holder;
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            Log.d("TAG", "width:" + width + " height:" + height);
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            CodeScannerActivity.this.overlayHolder = null;
        }
    }
}
