/*
 * Receives media-button broadcasts and reads the key code and action from the attached key event,
 * returning at once when the intent carries no key event.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.Engine;

public class MediaButtonEventReceiver extends BroadcastReceiver {

    private Engine engine;

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // An intent without EXTRA_KEY_EVENT yields null here, and this guard returns before
        // getKeyCode would throw.
        if (keyEvent == null) {
            return;
        }
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
    }
}
