package com.prisatra.aldio2.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Main-thread handler whose delayed posts carry a token, so removeCallbacksAndMessages(token)
 * cancels exactly them.
 */
public class HandlerEx extends Handler {

    public HandlerEx() {
        super(Looper.getMainLooper());
    }

    public void MyPostDelayed(Runnable runnable, Object token, long delayMillis) {
        postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis);
    }
}
