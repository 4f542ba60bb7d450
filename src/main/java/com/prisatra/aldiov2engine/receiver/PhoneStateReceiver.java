/*
 * Reacts to telephony call-state changes by suspending push-to-talk inputs and audio capture while
 * a call is active, and restoring them after it ends. phoneState keeps the previous state so each
 * transition can tell whether the call was answered or only rang. Resuming the PTT devices is
 * posted with a delay on a Handler and is cancelled if a new pause comes first.
 */
package com.prisatra.aldiov2engine.receiver;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.R;
import com.prisatra.aldiov2engine.accessory.AccessoryManager;
import com.prisatra.aldiov2engine.events.onAudioFrameEvent;

import org.greenrobot.eventbus.EventBus;

public class PhoneStateReceiver extends PhoneStateListener {

    private AccessoryManager accessoryManager;
    private Engine engine;
    /**
     * The value -1 matches no call state, so the first callback is never treated as coming from
     * ringing or off-hook.
     */
    private int phoneState = -1;
    private Runnable resumePttDevice;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this listener, and that thread must have one.
     */
    private final Handler handler = new Handler();

    public PhoneStateReceiver(Engine mEngine, AccessoryManager manager) {
        super();
        engine = mEngine;
        accessoryManager = manager;
        resumePttDevice = new Runnable() {
            @Override
            public void run() {
                accessoryManager.resumePTTDevices();
            }
        };
    }

    private void pausePttDevice() {
        // Any pending delayed resume is cancelled first. Otherwise a call starting within 3
        // seconds of the previous one ending would have its devices resumed mid-call.
        handler.removeCallbacks(resumePttDevice);
        accessoryManager.pausePTTDevices();
    }

    private void delayResumePttDevice() {
        handler.postDelayed(resumePttDevice, 3000);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                EventBus.getDefault().post(new onAudioFrameEvent(onAudioFrameEvent.EventType.Start, null));
                pausePttDevice();
                engine.stopTalk();
                engine.pauseVox();
                engine.pauseBackgroundMic();
                // If the call was answered from ringing, the ringing case already set the on-call
                // status, so it is not sent again. An off-hook reached without ringing sets it
                // here.
                if (phoneState != TelephonyManager.CALL_STATE_RINGING) {
                    engine.changeUserStatus(engine.getResources().getString(R.string.On_Call_Status), 1);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                engine.stopSoundQueue(false);
                engine.changeUserStatus(engine.getResources().getString(R.string.On_Call_Status), 1);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Off-hook to idle also resumes the voice activation and background microphone
                // that the off-hook case paused. Ringing to idle only restores the queue and
                // status, and idle after idle does nothing.
                if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    delayResumePttDevice();
                    engine.resumeVox();
                    engine.resumeBackgroundMic();
                    engine.tryToPlayNextQueue();
                    engine.changeUserStatus(engine.getUserStatus(), 0);
                } else if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
                    delayResumePttDevice();
                    engine.tryToPlayNextQueue();
                    engine.changeUserStatus(engine.getUserStatus(), 0);
                }
                break;
        }
        // Recorded after handling so the next callback sees this state as the previous one.
        this.phoneState = state;
    }
}
