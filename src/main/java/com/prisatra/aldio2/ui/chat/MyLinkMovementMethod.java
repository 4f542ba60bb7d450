/*
 * Turns touches on clickable spans in a TextView into link actions: URL spans go to an
 * OnUrlClickListener and other spans to their own onClick. A span is highlighted on ACTION_DOWN
 * and fires on ACTION_UP only if the press was short enough or long clicks are allowed. Touches
 * outside any span clear the selection and get the default handling.
 */
package com.prisatra.aldio2.ui.chat;

import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class MyLinkMovementMethod extends LinkMovementMethod {
    /**
     * Read once from the system setting when the class loads.
     */
    private static final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private final OnUrlClickListener listener;
    private final boolean longClickable;
    /**
     * Time of the last down on a span; it is shared by every text view using this instance, so it
     * assumes one press at a time.
     */
    private long touchDownTime = 0;


    public MyLinkMovementMethod(OnUrlClickListener listener, boolean longClickable) {
        this.listener = listener;
        this.longClickable = longClickable;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Maps the touch to layout coordinates by subtracting padding and adding scroll. Example:
        // x 50 with 16 px of left padding and no scroll becomes 34.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);

            if (spans.length != 0) {
                ClickableSpan span = spans[0];
                if (action == MotionEvent.ACTION_UP) {
                    // A short press fires the span; with longClickable false, a press held longer
                    // than the timeout does nothing.
                    if (longClickable || System.currentTimeMillis() - touchDownTime <= LONG_PRESS_TIMEOUT) {
                        if (span instanceof URLSpan && listener != null) {
                            Uri uri = Uri.parse(((URLSpan) span).getURL());
                            listener.onUrlClick(uri);
                        } else {
                            span.onClick(widget);
                        }
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(span),
                            buffer.getSpanEnd(span));                }
                // Consuming the event keeps the TextView from handling it any further.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public interface OnUrlClickListener{
        void onUrlClick(@NonNull Uri uri);
    }
}
