/*
 * When a broadcast arrives, reads the autoStart setting and launches MainActivity in a new task
 * unless the setting is zero.
 */
package com.prisatra.aldio2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.ui.MainActivity;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The Throwable is passed to the log only so the call stack is printed with the message.
        Log.i("BootUpReceiver", "onReceive", new Throwable());
        AldioApplication app = (AldioApplication) context.getApplicationContext();
        int autoStart = (int) app.settings.get("Common.autoStart"); // 0 以外のとき起動する
        if (autoStart == 0) {
            return;
        }

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // The context given to a receiver is not an activity, so starting an activity from it
        // needs the new-task flag.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainActivityIntent);
    }
}
