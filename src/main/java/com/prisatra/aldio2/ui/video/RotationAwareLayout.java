package com.prisatra.aldio2.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that, once given a desired size, takes the largest size of that aspect ratio that
 * fits the space it is offered. The ratio is turned to follow the space: a landscape size in a
 * portrait space is laid out as portrait, and the other way round, so it survives rotation.
 */
public class RotationAwareLayout extends FrameLayout {
    private int desiredWidth = 0;
    private int desiredHeight = 0;

    public RotationAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDesiredSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (desiredWidth <= 0 || desiredHeight <= 0 || availableWidth == 0 || availableHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = desiredWidth, height = desiredHeight;
        if ((availableWidth > availableHeight) != (width > height)) {
            width = desiredHeight;
            height = desiredWidth;
        }
        float scale = Math.min((float) availableWidth / width, (float) availableHeight / height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(width * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(height * scale), MeasureSpec.EXACTLY));
    }
}
