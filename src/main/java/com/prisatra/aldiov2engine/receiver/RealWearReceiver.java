/*
 * Turns spoken commands from a speech-event broadcast into push-to-talk press and release on body
 * button 0. register binds the receiver through the accessory manager's engine. onReceive compares
 * the command extra against two fixed phrases: StartCommand presses and StopCommand releases.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

public class RealWearReceiver extends AldioPTTReceiver {
    private final String TAG = getClass().getSimpleName();
    private static final String StartCommand = "トークの開始";
    private static final String StopCommand = "トークの終了";

    private static final String ACTION_SPEECH_EVENT = "com.realwear.wearhf.intent.action.SPEECH_EVENT";
    private static final String EXTRA_RESULT = "command";

    public RealWearReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SPEECH_EVENT);
        // From UPSIDE_DOWN_CAKE the not-exported flag must be given, and it keeps other apps from
        // sending this action. Older levels register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            accessoryManager.engine.registerReceiver(this,
                    filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            accessoryManager.engine.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_SPEECH_EVENT)) {
            String command = intent.getStringExtra(EXTRA_RESULT);
            // Matching is exact, so any other recognised phrase is ignored. A repeated start or
            // stop phrase is forwarded again without any pairing check.
            if (command.equals(StartCommand)) {
                bodyButtonPressed(0);
            } else if (command.equals(StopCommand)) {
                bodyButtonReleased(0);
            }
        }
    }
}
