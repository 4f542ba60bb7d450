package com.prisatra.aldiov2engine.excamera;

import android.content.Context;

import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.UVCCameraTextureViewInterface;

/**
 * A USB camera source for live video (one implementation per camera maker). Frames go out through
 * the UVCCameraManagerCallback given to init.
 */
public interface UVCCameraManagerInterface {

    boolean init(Context context, int width, int height, int framerate, UVCCameraTextureViewInterface uvcCameraView, UVCCameraManagerCallback callback);

    boolean openUVCCamera(int width, int height, int framerate);

    boolean setUVCVideoEncoder();

    boolean startUVCCameraPreview();

    void stopUVCCameraPreview();

    boolean getConnect();

    boolean getRecording();

    long getEncoderStartTime();

    void release();
}
