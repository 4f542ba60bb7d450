/*
 * Receives each H.264 unit cut from the encoder's output, then a notice when encoding stops.
 */
package com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder;

public interface UVCVideoEncodeController {
    void onEncoded(final byte[] data,final int start,final int size,final int flag,final int timestamp);
    void onEncodeStop();
}
