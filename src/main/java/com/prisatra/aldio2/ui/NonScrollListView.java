package com.prisatra.aldio2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that reports the full height of all its rows, so an enclosing scroll container does the
 * scrolling.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a practically unbounded height so every row is laid out
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

        // Call the superclass measure
        super.onMeasure(widthMeasureSpec, expandSpec);

        // Get list params and change the height
        ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height in the layout params pins it for later parent layout passes.
        params.height = getMeasuredHeight();
    }
}
