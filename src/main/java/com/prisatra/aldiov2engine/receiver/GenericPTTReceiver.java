package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * The PTT key broadcasts that many rugged phones send (android.intent.action.PTT.down / .up).
 */
public class GenericPTTReceiver extends AldioPTTReceiver {

    public static final String ACTION_PTT_DOWN = "android.intent.action.PTT.down";
    public static final String ACTION_PTT_UP = "android.intent.action.PTT.up";

    public GenericPTTReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PTT_DOWN);
        intentFilter.addAction(ACTION_PTT_UP);
        // The firmware is another process, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            accessoryManager.engine.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            accessoryManager.engine.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PTT_DOWN.equals(action)) {
            bodyButtonPressed(0);
        } else if (ACTION_PTT_UP.equals(action)) {
            bodyButtonReleased(0);
        }
    }
}
