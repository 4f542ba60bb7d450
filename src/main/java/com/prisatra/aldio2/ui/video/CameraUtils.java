package com.prisatra.aldio2.ui.video;

import android.hardware.Camera;

/**
 * Preview size and frame-rate choices for the legacy camera API. Frame rates in Camera.Parameters
 * are in frames per second times 1000.
 */
public class CameraUtils {

    public static boolean confirmSupportedPreviewSize(Camera.Parameters parms, int width, int height) {
        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) return true;
        }
        return false;
    }

    /**
     * Sets the exact size when supported, else the camera's preferred size for video.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        if (confirmSupportedPreviewSize(parms, width, height)) {
            parms.setPreviewSize(width, height);
            return;
        }
        Camera.Size preferred = parms.getPreferredPreviewSizeForVideo();
        if (preferred != null) parms.setPreviewSize(preferred.width, preferred.height);
    }

    /**
     * The supported range whose maximum is the rate, taking the highest minimum (a steady rate).
     * {0, 0} when no range tops out at the rate.
     */
    public static int[] getPreviewFpsRange(Camera.Parameters parms, int rate) {
        int[] chosen = new int[2];
        for (int[] range : parms.getSupportedPreviewFpsRange()) {
            if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] == rate * 1000
                    && range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] >= chosen[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) {
                chosen = range.clone();
            }
        }
        return chosen;
    }

    public static void choosePreviewFps(Camera.Parameters parms, int min, int max) {
        parms.setPreviewFpsRange(min, max);
    }
}
