/*
 * Listens for one key-state broadcast that carries a KeyEvent, and turns its first down into a
 * press and its up into a release of body button 0. It is registered exported, with the flag that
 * API level 34 and later require.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * PTT key of Honeywell terminals: one action for both edges, the key event in EXTRA_KEY_EVENT.
 */
public class HoneywellPTTReceiver extends AldioPTTReceiver {

    public static final String ACTION_PTT = "com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE";

    public HoneywellPTTReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PTT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            accessoryManager.engine.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            accessoryManager.engine.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PTT.equals(intent.getAction())) {
            return;
        }
        // This is null when the broadcast has no key-event extra, and the next check then ignores
        // the broadcast.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Auto-repeated downs of a held key are not new presses.
        if (keyEvent == null || keyEvent.getRepeatCount() != 0) {
            return;
        }
        // Any other KeyEvent action falls through both branches and is ignored.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            bodyButtonPressed(0);
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            bodyButtonReleased(0);
        }
    }
}
