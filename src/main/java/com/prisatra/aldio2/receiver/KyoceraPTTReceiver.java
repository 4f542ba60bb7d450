/*
 * Broadcast receiver with an empty onReceive; any intent delivered to it is dropped without
 * action.
 */
package com.prisatra.aldio2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KyoceraPTTReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
