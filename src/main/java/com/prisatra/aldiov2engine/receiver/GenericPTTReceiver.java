/*
 * Maps a pair of broadcast actions to press and release of body button 0. The public constructor
 * uses the common PTT down and up actions, and the protected one lets a subclass name its own
 * pair. register puts both actions in one filter, so onReceive only has to tell the two apart.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * The PTT key broadcasts that many rugged phones send (android.intent.action.PTT.down / .up), or
 * another pair of down and up actions given by a subclass.
 */
public class GenericPTTReceiver extends AldioPTTReceiver {

    public static final String ACTION_PTT_DOWN = "android.intent.action.PTT.down";
    public static final String ACTION_PTT_UP = "android.intent.action.PTT.up";

    /**
     * Set once in the constructor and read by both register and onReceive, so the filter and the
     * dispatch always use the same two actions.
     */
    private final String downAction;
    private final String upAction;

    public GenericPTTReceiver(AccessoryManager accessoryManager) {
        this(accessoryManager, ACTION_PTT_DOWN, ACTION_PTT_UP);
    }

    protected GenericPTTReceiver(AccessoryManager accessoryManager, String downAction, String upAction) {
        super(accessoryManager);
        this.downAction = downAction;
        this.upAction = upAction;
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(downAction);
        intentFilter.addAction(upAction);
        // The firmware is another process, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From API level 34 a context-registered receiver must state whether it is exported;
            // the older overload takes no flag.
            accessoryManager.engine.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            accessoryManager.engine.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the stored action means a null intent action matches neither branch
        // instead of throwing.
        if (downAction.equals(action)) {
            bodyButtonPressed(0);
        } else if (upAction.equals(action)) {
            bodyButtonReleased(0);
        }
    }
}
