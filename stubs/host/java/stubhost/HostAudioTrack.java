package stubhost;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the device's audio output behind AudioTrack (Robolectric's host has none). It takes the 16-bit PCM
 * the app writes and, as a device does once its playback passes the notification marker, reports the marker to the
 * track's listener once the frames written reach it. Named in robolectric.properties, so the app's start and every
 * test get it.
 */
@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private int framesWritten;
    private int marker;
    private boolean markerReported;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        framesWritten += size / track.getChannelCount();
        reportMarker();
        return size;
    }

    @Implementation
    protected int native_set_marker_pos(int position) {
        marker = position;
        markerReported = false;
        reportMarker();
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_marker_pos() {
        return marker;
    }

    /** Posts the marker event the way the platform's audio output does, to the listener's handler. */
    private void reportMarker() {
        if (marker <= 0 || markerReported || framesWritten < marker) return;
        markerReported = true;
        int event = ReflectionHelpers.getStaticField(AudioTrack.class, "NATIVE_EVENT_MARKER");
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, event),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }
}
