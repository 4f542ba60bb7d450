/*
 * Turns touches on one view into pan and pinch-zoom values. The constructor installs a touch
 * listener that passes every event to onTouchEvent. onTouchEvent handles single-finger drags
 * itself and feeds all events to a ScaleGestureDetector, whose inner listener updates the zoom
 * factor. Drag deltas go through adjustViewTranslation, which clamps the translation to limits
 * taken from the current scale and pivot. The class reads the view's translation and scale back
 * but never writes them, so the values sent to OnMoveListener and OnScaleChangeListener only build
 * up if the receiver applies them to the view.
 */
package com.prisatra.aldio2.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/*
 * 用來處理縮放和平移的幫助類別
 */
public class TouchGestureDetector {

    /**
     * Direction of the latest pinch step, set in ScaleListener.onScale; only SCALE_TYPE_OUT makes
     * onTouchEvent clamp the translation again.
     */
    private static final int SCALE_TYPE_IN = 0;
    private static final int SCALE_TYPE_OUT = 1;

    /**
     * Last zoom factor accepted by ScaleListener, kept within its min and max; it sets both the
     * drag multiplier and the pan limits.
     */
    private float scale = 1.0f;
    private View view;
    private int scaleType;

    private OnScaleChangeListener onScaleChangeListener;
    private OnMoveListener onMoveListener;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * A pivot of zero on both axes means unset; adjustViewTranslation then replaces it with the
     * view's centre.
     */
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    /**
     * Last clamped translation, recomputed from the view's own translation on each
     * adjustViewTranslation call and returned by the getters.
     */
    private float translationX = 0.0f;
    private float translationY = 0.0f;

    private ScaleGestureDetector scaleGestureDetector;
    private ScaleListener scaleListener;

    public interface OnScaleChangeListener {
        void onChange(float scale);
    }

    public interface OnMoveListener {
        void onMove(float translationX, float translationY);
    }
    public TouchGestureDetector(Context context, View view) {
        this.view = view;
        this.scaleListener = new ScaleListener();
        this.scaleGestureDetector = new ScaleGestureDetector(context, this.scaleListener);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
    }

    /**
     * Consumes every event by returning true. Panning measures from the anchor in lastTouchX/Y,
     * which is reset on down, up and cancel so a new drag starts with a zero delta.
     */
    public boolean onTouchEvent(MotionEvent event) {

        float translationX, translationY;
        float x, y;

        // Masked but not shifted, so this holds the pointer index times 256; it is only compared
        // with zero, which is true exactly when pointer 0 is the one leaving.
        int index = event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Drags pan only with one finger and no pinch running, so a two-finger gesture
                // changes scale without also moving the view.
                if (!this.scaleGestureDetector.isInProgress() && event.getPointerCount() == 1) {

                    x = event.getX();
                    y = event.getY();

                    translationX = x - lastTouchX;
                    translationY = y - lastTouchY;

                    adjustViewTranslation(translationX, translationY);

                    if (onMoveListener != null) {
                        onMoveListener.onMove(this.translationX, this.translationY);
                    }

                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the anchor moves to the finger that stays:
                // pointer 1 if pointer 0 left, else pointer 0. Without this, the next
                // single-finger move would jump by the distance between the fingers.
                if (event.getPointerCount() == 2) {
                    if (index == 0) {
                        lastTouchX = event.getX(1);
                        lastTouchY = event.getY(1);
                    }
                    else {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                }
                break;
        }

        // The detector is fed after the switch, so the isInProgress check in the move case sees
        // its state from the previous event.
        this.scaleGestureDetector.onTouchEvent(event);

        // While zooming out, pull the translation back inside the allowed bounds
        if (scaleGestureDetector.isInProgress() && scaleType == SCALE_TYPE_OUT) {
            // A zero delta makes adjustViewTranslation only clamp, because a smaller scale shrinks
            // the limits and a translation at the old edge would otherwise lie outside them.
            adjustViewTranslation(0.0f ,0.0f);

            if (onMoveListener != null) {
                onMoveListener.onMove(this.translationX, this.translationY);
            }
        }

        return true;
    }

    /**
     * Adds a drag delta to the view's current translation and clamps the result. The delta is
     * multiplied by scale*2, so at scale 2 a 100-pixel drag moves 400. For scale >= 1, each axis
     * stays within [-(scale-1)*(size-pivot), (scale-1)*pivot]. With width 1000, pivot 500 and
     * scale 2 that range is [-500, 500], so a translation of 400 plus a delta of 400 becomes 500.
     */
    private void adjustViewTranslation(float x, float y) {

        float width = this.view.getWidth();
        float height = this.view.getHeight();
        float leftRightRest, topBottomRest;

        // While the view is not yet laid out its size is zero, so the pivot stays zero and this
        // default is tried again on the next call.
        if (this.pivotX == 0.0f && this.pivotY == 0.0f) {
            this.pivotX = width / 2;
            this.pivotY = height / 2;
        }

        x = x * this.scale * 2.0f;
        y = y * this.scale * 2.0f;

        leftRightRest = (this.scale - 1.0f) * (this.pivotX);
        topBottomRest = (this.scale - 1.0f) * (this.pivotY);
        float rightLimitRest = (this.scale - 1.0f) * (width - this.pivotX);
        float bottomLimitRest = (this.scale - 1.0f) * (height - this.pivotY);

        this.translationX = view.getTranslationX();
        this.translationY = view.getTranslationY();

        // A scale below 1 can only occur when setScaleRange lowers the minimum below its default
        // of 1.
        if (this.scale >= 1.0f) {

            // Adjust X value of camera
            if (x > 0.0f) {
                this.translationX = Math.min(this.translationX + x, leftRightRest);
            }
            else if (x < 0.0f) {
                if ((this.translationX + x) >= 0.0f) {
                    this.translationX = this.translationX + x;
                }
                else {
                    this.translationX = Math.abs(this.translationX + x) >= rightLimitRest ? 0.0f - rightLimitRest : x + this.translationX;
                }
            }
            else {
                // With a zero delta, a translation beyond either limit is snapped back to that
                // limit, as needed after zooming out.
                if (this.translationX >= leftRightRest) {
                    this.translationX = leftRightRest;
                }
                else if (this.translationX < 0 && Math.abs(this.translationX) >= rightLimitRest) {
                    this.translationX = 0.0f - rightLimitRest;
                }
            }

            // Adjust Y value of camera
            if (y > 0.0f) {
                this.translationY = Math.min(this.translationY + y, topBottomRest);
            }
            else if (y < 0.0f) {
                if ((this.translationY + y) >= 0.0f) {
                    this.translationY = this.translationY + y;
                }
                else {
                    this.translationY = Math.abs(this.translationY + y) >= bottomLimitRest ? 0.0f - bottomLimitRest : this.translationY + y;
                }
            }
            else {
                if (this.translationY >= topBottomRest) {
                    this.translationY = topBottomRest;
                }
                else if (this.translationY < 0.0f && Math.abs(this.translationY) >= bottomLimitRest) {
                    this.translationY = 0.0f - bottomLimitRest;
                }
            }
        }
        else {
            // Adjust X value of camera
            if (x > 0.0f) {
                // Below scale 1 the rest values are negative. With width 1000, pivot 500 and scale
                // 0.5 they are -250, so X is capped at 250 on positive drags and snapped to -250
                // once its magnitude reaches 250 on negative drags; a zero delta changes nothing
                // in this branch.
                this.translationX = Math.min(this.translationX + x, Math.abs(rightLimitRest));
            }
            else if (x < 0.0f) {
                this.translationX = Math.abs(this.translationX + x) >= Math.abs(leftRightRest) ? leftRightRest : this.translationX + x;
            }

            // Adjust Y value of camera
            if (y > 0.0f) {
                this.translationY = Math.min(this.translationY + y, Math.abs(bottomLimitRest));
            }
            else if (y < 0.0f) {
                this.translationY = Math.abs(this.translationY + y) >= Math.abs(topBottomRest) ? topBottomRest : this.translationY + y;
            }
        }
    }

    public void setOnScaleChangeListener(OnScaleChangeListener onScaleChangeListener) {
        this.onScaleChangeListener = onScaleChangeListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    /**
     * Forwards the bounds to ScaleListener; they apply from the next pinch step and do not clamp
     * the current scale.
     */
    public void setScaleRange(float minScale, float maxScale) {
        if (this.scaleListener != null) {
            this.scaleListener.setScaleRange(minScale, maxScale);
        }
    }

    public float getViewScale() {
        return this.scale;
    }

    /**
     * Updated only inside adjustViewTranslation, so both values stay 0 until the first drag or
     * zoom-out.
     */
    public float getTranslationX() {
        return this.translationX;
    }

    public float getTranslationY() {
        return this.translationY;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float minScale = 1.0f;
        private float maxScale = 5.0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The new scale is the view's current scaleX times the step factor, clamped to the
            // range. For example, scaleX 2 with factor 0.9 gives 1.8; with max 5, scaleX 4 with
            // factor 1.5 gives 5.
            float viewScale = Math.max(this.minScale, Math.min(view.getScaleX() * detector.getScaleFactor(), this.maxScale));

            // Compared with the stored scale rather than the view's, so the step reads OUT only
            // when it lowers the accepted value; a step held at a clamp limit reads IN.
            scaleType = (scale > viewScale) ? SCALE_TYPE_OUT : SCALE_TYPE_IN;
            scale = viewScale;

            if (onScaleChangeListener != null) {
                onScaleChangeListener.onChange(scale);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale calls for this gesture.
            return true;
        }

        public void setScaleRange(float minScale, float maxScale) {
            this.minScale = minScale;
            this.maxScale = maxScale;
        }
   }
}
