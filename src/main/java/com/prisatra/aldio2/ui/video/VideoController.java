package com.prisatra.aldio2.ui.video;

/**
 * Receives the output of TextureMovieEncoder (on the encoder thread).
 */
public interface VideoController {
    /**
     * One H.264 NAL unit with a 4-byte start code, in the argument order of
     * engine.videoSendSample and the external cameras' encoder: headerLength is how many leading
     * bytes stay unencrypted on E2EE groups (5: start code and NAL header), timestamp is
     * milliseconds since the encoder started.
     */
    void onEncoded(byte[] bytes, int offset, int length, int headerLength, int timestamp);

    /**
     * The encoder has drained its last frame and released itself.
     */
    void onEncodeStop();
}
