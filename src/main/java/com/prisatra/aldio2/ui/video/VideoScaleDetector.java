package com.prisatra.aldio2.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom on the camera preview. Turns pinches on the view into a camera zoom index from 0 to
 * the max scale (the camera's getMaxZoom()); a full doubling of the finger distance spans the
 * whole range. The listener hears each new whole index.
 */
public class VideoScaleDetector {

    public interface OnScaleChangeListener {
        void onChange(int zoom);
    }

    private final ScaleGestureDetector scaleGestureDetector;
    private OnScaleChangeListener onScaleChangeListener;
    private int maxScale = 0;
    private float zoom = 0;

    @SuppressLint("ClickableViewAccessibility")
    public VideoScaleDetector(Context context, GLSurfaceView view) {
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (maxScale <= 0) return true;
                int previous = (int) zoom;
                zoom = Math.max(0, Math.min(maxScale, zoom + (detector.getScaleFactor() - 1) * maxScale));
                if ((int) zoom != previous && onScaleChangeListener != null) {
                    onScaleChangeListener.onChange((int) zoom);
                }
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> scaleGestureDetector.onTouchEvent(event));
    }

    /**
     * A newly opened camera starts unzoomed, so the index restarts at 0.
     */
    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
        zoom = 0;
    }

    public void setOnScaleChangeLister(OnScaleChangeListener listener) {
        onScaleChangeListener = listener;
    }
}
