/*
 * Completes the future that AccessoryManager.getHSPDeviceFuture returns once headset audio reports
 * disconnected, letting whatever waits on that future continue.
 */
package com.prisatra.aldiov2engine.receiver;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

import java8.util.concurrent.CompletableFuture;

/**
 * When the headset's SCO audio goes down, a voice recognition restart that
 * AccessoryManager.startVoiceRecognition left waiting may go ahead.
 */
public class BluetoothHeadsetAudioStateReceiver extends BroadcastReceiver {

    private final AccessoryManager accessoryManager;

    public BluetoothHeadsetAudioStateReceiver(AccessoryManager accessoryManager) {
        this.accessoryManager = accessoryManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra defaults to connected, so an intent without one is ignored.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED);
        if (state != BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
            return;
        }
        CompletableFuture<Boolean> future = accessoryManager.getHSPDeviceFuture();
        // The isDone check keeps a later disconnect event from touching a future already finished,
        // and a null future is skipped.
        if (future != null && !future.isDone()) {
            future.complete(true);
        }
    }
}
