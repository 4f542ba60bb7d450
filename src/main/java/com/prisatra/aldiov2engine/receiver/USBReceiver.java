/*
 * Receives broadcasts but takes no action on any intent delivered to it.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class USBReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
