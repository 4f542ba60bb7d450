/*
 * Abstract broadcast receiver whose subclasses must register themselves with a context; the
 * default onReceive ignores every intent.
 */
package com.prisatra.aldio2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AppIntentReceiver extends BroadcastReceiver {
    public abstract void register(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
