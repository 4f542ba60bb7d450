package com.prisatra.aldiov2engine.excamera.UVCCameraUtil;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder.UVCCameraTextureMovieEncoder;

/**
 * TextureView the USB camera previews into. It keeps the camera's aspect ratio inside the space
 * it is given, and once an encoder is set it tells the encoder about every new frame.
 */
public class UVCCameraTextureView extends TextureView implements UVCCameraTextureViewInterface, TextureView.SurfaceTextureListener {

    private float aspectRatio = -1;
    private volatile UVCCameraTextureMovieEncoder videoEncoder;

    public UVCCameraTextureView(Context context) {
        this(context, null);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** width / height of the camera image; 0 or less lets the view fill its space. */
    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setVideoEncoder(UVCCameraTextureMovieEncoder encoder) {
        videoEncoder = encoder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        // Shrinks the side that is too long, e.g. 1000x1000 at 16:9 becomes 1000x562.
        if (width > height * aspectRatio) {
            width = (int) (height * aspectRatio);
        } else {
            height = (int) (width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        videoEncoder = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        UVCCameraTextureMovieEncoder encoder = videoEncoder;
        if (encoder != null && encoder.isRecording()) {
            encoder.frameAvailableSoon();
        }
    }
}
