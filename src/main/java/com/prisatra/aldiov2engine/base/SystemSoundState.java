/*
 * Per-sound state: enabled flag, Android MediaPlayer and volume.
 */
package com.prisatra.aldiov2engine.base;

import android.media.MediaPlayer;

public class SystemSoundState {
    public boolean enabled;
    public MediaPlayer mediaPlayer;
    public int soundVolume;
}
