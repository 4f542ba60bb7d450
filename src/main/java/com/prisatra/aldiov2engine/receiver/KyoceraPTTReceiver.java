/*
 * Turns a vendor push-to-talk broadcast into press and release calls on body button 0 of the
 * shared PTT receiver base. register must run before any broadcast can arrive, because it binds
 * this receiver through the engine held by the accessory manager. onReceive then maps a key-down
 * to a press and a key-up to a release.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

public class KyoceraPTTReceiver extends AldioPTTReceiver {

    public static final String ACTION_PTT_KEY = "com.kyocera.intent.action.PTT_BUTTON";
    private final String TAG = getClass().getSimpleName();

    public KyoceraPTTReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PTT_KEY);
        // From API level 34 a runtime-registered receiver must declare whether it is exported, and
        // RECEIVER_NOT_EXPORTED stops other apps from delivering this action to it. Older levels
        // use the two-argument form, which takes no flag.
        if (Build.VERSION.SDK_INT >= 34) {
            accessoryManager.engine.registerReceiver(this,
                    intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            accessoryManager.engine.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only ACTION_DOWN and ACTION_UP are acted on, so any other key action falls through
        // without a call.
        int keyAction = keyEvent.getAction();
        if (action.equals(ACTION_PTT_KEY)) {
            if (keyAction == KeyEvent.ACTION_DOWN) {
                bodyButtonPressed(0);
            } else if (keyAction == KeyEvent.ACTION_UP) {
                bodyButtonReleased(0);
            }
        }
    }
}
