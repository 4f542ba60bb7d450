package com.prisatra.aldiov2engine.excamera.UVCCameraUtil;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;

/**
 * Preview view of XactiCameraManager; its capture session targets getSurface().
 */
public class XactiCameraTextureView extends UVCCameraTextureView {

    private Surface surface;

    public XactiCameraTextureView(Context context) {
        super(context);
    }

    public XactiCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A Surface over the view's SurfaceTexture, made once; null before the texture exists. */
    public Surface getSurface() {
        SurfaceTexture texture = getSurfaceTexture();
        if (surface == null && texture != null) {
            surface = new Surface(texture);
        }
        return surface;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return super.onSurfaceTextureDestroyed(texture);
    }
}
