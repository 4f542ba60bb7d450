/*
 * Draws a level meter as two mirrored arcs of tick lines and lights them in proportion to the
 * loudest sample of each audio frame. Frames arrive as EventBus events on the main thread. A Start
 * event enables updates, Frame events set the level, and an End event clears it and redraws.
 */
package com.prisatra.aldio2.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldiov2engine.events.onAudioFrameEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeterView extends View {
    /**
     * Uses the same scale as the tick index in onDraw, so a tick is lit when its index is below
     * this value; 0 lights none.
     */
    private int level=0;
    private float width;        // custom view width
    private float height;        // custom view height

    private float centerX;
    private float centerY;

    private Paint green;
    private Paint red;
    private Paint blue;
    private AldioApplication app;
    private boolean isListening = false;

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        width = newWidth;
        height = newHeight;
        centerX = newWidth / 2;
        centerY = newHeight / 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init has already registered the view, so this only re-registers a view that was detached
        // and then reattached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void init(){
        EventBus.getDefault().register(this);
        // The view's context must be an Activity, since the application object is taken from it.
        app = (AldioApplication)((Activity)getContext()).getApplication();
        green = new Paint();
        green.setStrokeWidth(3);
        green.setColor(Color.parseColor("#6FA737"));
        red = new Paint();
        red.setStrokeWidth(3);
        red.setColor(Color.parseColor("#AC1930"));
        blue = new Paint();
        blue.setStrokeWidth(3);
        blue.setColor(Color.parseColor("#253A5F"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Steps i from 50 to 1275 by 25, giving 50 ticks per side, at angle i*π/1400 measured from
        // straight down. So i=50 sits about 6° from the bottom and i=1275 about 164°, near the
        // top.
        for (int i=50;i<=1276;i+=25){
            double radians = i*Math.PI / 1400;
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);

            // The outer end lies at half the width from the centre and the inner end at 88% of
            // that; width is used for both axes, so the arcs stay circular in a non-square view.
            float startX = centerX + (float)(width*sin/2*0.88);
            float startY = centerY + (float)(width*cos/2*0.88);

            float endX = centerX + (float)(width*sin/2);
            float endY = centerY + (float)(width*cos/2);

            Paint wallpaint = blue;
            // Unlit ticks are blue, lit ticks are green, and lit ticks at index 1000 or above are
            // red.
            if(i<level) {
                wallpaint = green;
                if (i >= 1000) {
                    wallpaint = red;
                }
            }
            canvas.drawLine(startX,startY,endX,endY,wallpaint);

            // The left-hand tick mirrors the right-hand one by negating the x offset and keeping
            // the same y.
            startX = centerX - (float)(width*sin/2*0.88);
            endX = centerX - (float)(width*sin/2);
            canvas.drawLine(startX,startY,endX,endY,wallpaint);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioFrameEvent(onAudioFrameEvent event) {
        switch (event.type){
            case Start:
                isListening = true;
                break;

            case End:
                isListening = false;
                level = 0;
                postInvalidate();
                break;

            case Frame: {

                // Frames that arrive before a Start event or after an End event leave the meter
                // untouched.
                if (isListening) {
                    int nPcmMax = 0;
                    for (short pcm : event.frame) {
                        if (nPcmMax < Math.abs(pcm)) {
                            nPcmMax = Math.abs(pcm);
                        }
                    }

                    // Maps the peak 0..32768 onto 25..1425. For example, a peak of 16384 gives
                    // 1400*16384/32767 = 700, plus 25, so 725, which lights ticks 50 through 700.
                    // The product 1400*32768 still fits in an int.
                    level = (1400 * nPcmMax / 32767) + 25;

                    postInvalidate();
                }
                break;
            }
        }
    }
}
