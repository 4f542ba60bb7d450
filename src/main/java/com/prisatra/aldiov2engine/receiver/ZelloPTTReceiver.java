/*
 * Listens for two separate broadcast actions, one for PTT down and one for PTT up, and forwards
 * them as press and release of body button 0. register must be called to bind the receiver through
 * the accessory manager's engine. Press and release arrive as distinct actions, not as one key
 * event carrying a state.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

public class ZelloPTTReceiver extends AldioPTTReceiver {

    private final String TAG = getClass().getSimpleName();
    public static final String ACTION_PTT_DOWN = "com.zello.ptt.down";
    public static final String ACTION_PTT_UP = "com.zello.ptt.up";

    public ZelloPTTReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PTT_DOWN);
        intentFilter.addAction(ACTION_PTT_UP);
        // From UPSIDE_DOWN_CAKE a runtime receiver must declare its export state, and not exported
        // means other apps cannot deliver these two actions on those levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            accessoryManager.engine.registerReceiver(this,
                    intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            accessoryManager.engine.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_PTT_DOWN)) {
            bodyButtonPressed(0);
        } else if (action.equals(ACTION_PTT_UP)) {
            bodyButtonReleased(0);
        }
    }
}
