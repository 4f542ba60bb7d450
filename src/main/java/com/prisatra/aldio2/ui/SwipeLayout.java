/*
 * Wires a ViewDragHelper to a FrameLayout so that only the front child can be dragged
 * horizontally, between its resting place and the panel's width to the left. Touch events go to
 * the helper first, then onTouchEvent uses the touch slop to tell taps from drags. computeScroll
 * keeps the helper's settle animation running frame by frame until it stops.
 */
package com.prisatra.aldio2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * Row whose front view (the last child) slides left to uncover the action panel under it (the
 * first child, aligned to the end). Releasing past half the panel width, or flinging left, leaves
 * it open; close() slides it back. A tap that is not a drag closes an open row, or else counts
 * as an item click of the AdapterView holding the row.
 */
public class SwipeLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    /**
     * Start of the current gesture, set on ACTION_DOWN and compared against later events to tell a
     * tap from a drag.
     */
    private float downX, downY;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the front view is captured, and only when a panel exists beneath it; the
                // panel itself never moves.
                return getChildCount() > 1 && child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A non-zero range lets the helper claim horizontal drags from child views; before
                // layout the panel width, and so the range, is 0.
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps left between minus the panel width and 0: with a 200-pixel panel, left
                // -250 becomes -200 and left 30 becomes 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(@NonNull View child, float xvel, float yvel) {
                // Any leftward fling opens and any rightward fling closes. With no velocity, a
                // 200-pixel panel opens when left is below -100, so -120 opens and -80 closes.
                boolean open = xvel < 0 || (xvel == 0 && child.getLeft() < -getDragDistance() / 2);
                dragHelper.settleCapturedViewAt(open ? -getDragDistance() : 0, child.getTop());
                postInvalidateOnAnimation();
            }
        });
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return getChildAt(0).getWidth();
    }

    public void close() {
        View surface = getSurfaceView();
        // smoothSlideViewTo returns false when the view already rests at 0, so a closed row
        // requests no redraw.
        if (surface != null && dragHelper.smoothSlideViewTo(surface, 0, surface.getTop())) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // On ACTION_DOWN these differences still use the previous gesture's start; they are only
        // read on move and up.
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal drag keeps the list from taking over the gesture as a scroll.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    if (getSurfaceView().getLeft() != 0) close();
                    else performItemClick();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here, so ACTION_UP is seen and the
        // helper receives every event.
        return true;
    }

    private void performItemClick() {
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            // INVALID_POSITION means the row is not among the list's current children, and no
            // click is sent.
            int position = adapterView.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(this, position, adapterView.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation();
    }
}
