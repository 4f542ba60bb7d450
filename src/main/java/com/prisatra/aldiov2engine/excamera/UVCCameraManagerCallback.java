package com.prisatra.aldiov2engine.excamera;

/**
 * Events of a UVCCameraManagerInterface for its user (the video screen).
 */
public interface UVCCameraManagerCallback {

    /** Text to be spoken to the user, e.g. that the camera was disconnected. */
    void announceMessage(String messageText);

    /** The camera went away while streaming; the user stops its encoding. */
    void releaseCamera();

    /** One encoded H.264 unit, as engine.videoSendSample takes it: headerLength leading bytes stay unencrypted, timestamp in ms. */
    void onUVCCameraFrame(byte[] bytes, int offset, int bufferLength, int headerLength, int timestamp);

    void onUVCCameraSetUpComplete();

    void onUVCCameraCloseComplete();
}
