/*
 * Plays the in-speech alert system sound through the engine every five seconds, from start until
 * cancel.
 */
package com.prisatra.aldiov2engine.base;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;

import java.util.Timer;
import java.util.TimerTask;

public class InSpeechAlertTimer {

    private static final long INTERVAL_MILLIS = 5000;

    private final Engine engine;
    private Timer timer;

    public InSpeechAlertTimer(Engine engine) {
        this.engine = engine;
        this.timer = null;
    }

    public void start() {
        // A daemon timer does not keep the process alive; the first sound plays after 5000 ms,
        // then again every 5000 ms until cancel.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                engine.playSystemSound(Const.SystemSoundType.InSpeechAlert, false);
            }
        }, INTERVAL_MILLIS, INTERVAL_MILLIS);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
