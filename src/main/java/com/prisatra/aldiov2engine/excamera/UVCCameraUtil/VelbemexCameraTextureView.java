package com.prisatra.aldiov2engine.excamera.UVCCameraUtil;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Preview view of VelbemexCameraManager (the camera handler renders into its SurfaceTexture).
 */
public class VelbemexCameraTextureView extends UVCCameraTextureView {

    public VelbemexCameraTextureView(Context context) {
        super(context);
    }

    public VelbemexCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
