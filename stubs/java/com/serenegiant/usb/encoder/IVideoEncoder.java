// Stand-in for the UVCCamera library's video encoder interface (not on Maven Central).
package com.serenegiant.usb.encoder;

public interface IVideoEncoder {
    /** Told before a new frame is drawn; false when the encoder is not ready for it. */
    boolean frameAvailableSoon();
}
