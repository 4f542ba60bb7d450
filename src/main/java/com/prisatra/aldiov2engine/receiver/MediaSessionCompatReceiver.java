/*
 * Owns a media session that captures headset and media-key presses and turns each into a
 * fixed-phrase send, a speech-restriction alert or a push-to-talk toggle on the engine. init
 * creates or recreates the session and routes its button callback into handleMediaButtonEvent,
 * which fires on press or on release depending on the device model. uninit detaches and releases
 * the session. keyEventFlg carries state from a key-down to the matching key-up, so the deferred
 * toggle needs both events to arrive in that order.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;

public class MediaSessionCompatReceiver {

    private MediaSessionCompat mediaSession;
    private Engine engine;
    /**
     * Set on key-down only for models in DEVICE_LIST_TO_ADJUST_TOGGLE_BUTTON, and cleared on
     * key-up once the deferred action runs. A key-up with no prior flagged key-down does nothing.
     */
    private Boolean keyEventFlg = false;

    public MediaSessionCompatReceiver(Engine engine) {
        this.engine = engine;
    }

    public void init() {
        // Any earlier session is deactivated and released before a new one replaces it, so calling
        // init twice does not leave two sessions competing for media buttons.
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(engine, engine.getPackageName());
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE).build();
        mediaSession.setPlaybackState(state);


        MediaSessionCompat.Callback mediaSessionCompatCallback = new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                if (event == null)
                    return false;
                handleMediaButtonEvent(event.getAction(), event.getKeyCode());
                // The callback reports the event as not handled, even after handleMediaButtonEvent
                // has acted on it.
                return false;
            }
        };
        mediaSession.setCallback(mediaSessionCompatCallback);
        // The media-button flag and setActive(true) make this session eligible to receive button
        // events, and an inactive session does not get them.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);

    }

    public void uninit() {
        if (mediaSession != null) {
            // The callback is cleared before release so a late button event cannot reach
            // handleMediaButtonEvent during teardown. Nulling the field lets a later init start
            // fresh.
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
    }
    /**
     * Only the headset hook and the three play/pause key codes are handled, and all other codes
     * are ignored. For a listed model, DOWN only sets keyEventFlg and UP runs onMediaButtonEvent,
     * giving one action per tap. For any other model DOWN acts at once, and UP finds the flag
     * false and does nothing.
     */
    public void handleMediaButtonEvent(int action, int keyCode) {
        final String model = Build.MODEL;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyEventFlg) {
                    onMediaButtonEvent();
                    keyEventFlg = false;
                }
            } else if (action == KeyEvent.ACTION_DOWN) {
                // Some devices toggle on release instead of on press
                if (Const.DEVICE_LIST_TO_ADJUST_TOGGLE_BUTTON.contains(model)) {
                    keyEventFlg = true;
                } else {
                    onMediaButtonEvent();
                }
            }
        }
    }

    /**
     * When the Reserved2 app type is active and the configured action is anything other than 1,
     * the button sends a fixed phrase instead of talking. For example, 103 sends phrase index 3,
     * while 120 or 0 sends nothing and still returns. Action 1, or any action when Reserved2 is
     * inactive, falls through to the talk path.
     */
    private void onMediaButtonEvent() {
        int mediaButtonAction = engine.getMediaButtonAction();
        if (engine.checkApps(Const.APPS_TYPE.Reserved2)) {
            if (mediaButtonAction != 1) {
                // Actions 100..119 map to fixed phrase indexes
                if (100 <= mediaButtonAction && mediaButtonAction < 120) {
                    engine.sendFixedPhraseWithIndex(mediaButtonAction - 100);
                }
                return;
            }
        }
        // A speech restriction blocks talking, so the user hears an alert and the toggle is
        // skipped.
        if (engine.getSpeechRestricted()) {
            engine.playSpeechRestrictionAlert();
            return;
        }
        engine.togglePttTalk();
    }
}
