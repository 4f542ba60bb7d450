/*
 * Maps a tablet app-button broadcast onto push-to-talk body buttons and media volume. The "button"
 * extra selects the action and the "state" extra tells press (0) from release (1). Codes 5 and 4
 * drive body buttons 0 and 1, and codes 7 and 8 step the music stream volume. Unlike the other PTT
 * receivers, it registers through the engine's registerInternalReceiver.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.accessory.AccessoryManager;

public class ToughPadPTTReceiver extends AldioPTTReceiver {

    private final String TAG = getClass().getSimpleName();

    public static final String ACTION_PTT = "com.panasonic.toughpad.android.api.appbutton.intent.APPBUTTON";

    public ToughPadPTTReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PTT);
        accessoryManager.engine.registerInternalReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras default to 0 when absent, so a broadcast lacking them reads as button 0,
        // which matches no branch and is ignored.
        int btn_key_code = intent.getIntExtra("button", 0);
        int btn_state = intent.getIntExtra("state", 0);
        if (btn_key_code == 5) {
            // PTT events are dropped unless the engine state is Connected, and this applies to
            // releases as well as presses.
            if (accessoryManager.engine.getEngineState() == Engine.EngineState.Connected) {
                if (btn_state == 0) {
                    bodyButtonPressed(0);

                } else if (btn_state == 1) {
                    bodyButtonReleased(0);
                }
            }
        } else if (btn_key_code == 4) {
            if (accessoryManager.engine.getEngineState() == Engine.EngineState.Connected) {
                if (btn_state == 0) {
                    // This code drives body button 1 rather than 0, giving the device a second PTT
                    // input.
                    bodyButtonPressed(1);
                } else if (btn_state == 1) {
                    bodyButtonReleased(1);
                }
            }
        } else if (btn_key_code == 7) {
            // Volume up
            if (btn_state == 0) {
                // Volume steps on press only and ignores the release, so one tap moves the volume
                // one step, showing the system volume UI and playing a feedback sound.
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
        } else if (btn_key_code == 8) {
            // Volume down
            if (btn_state == 0) {
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
        }

    }
}
