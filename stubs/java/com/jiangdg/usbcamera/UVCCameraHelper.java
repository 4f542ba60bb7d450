// Stand-in for AndroidUSBCamera's UVCCameraHelper (not on Maven Central). Plain device stand-in: there is no UVC
// driver here, so no camera ever opens and no callback is called; the helper keeps the preview rate and reports no sizes.
package com.jiangdg.usbcamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.Collections;
import java.util.List;

public class UVCCameraHelper {
    /** 0 for most CPUs, 1 for MediaTek. */
    public static int CPU_TYPE = 0;
    private static UVCCameraHelper instance;

    private int previewRate = 30;

    public interface UVCCameraHelperCallback {
        void onOpen();
        void onClose();
        void onStartPreview();
        void onStopPreview();
        void onFrameUpdate();
        void onError(Exception e);
    }

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);
        void onDettachDev(UsbDevice device);
        void onConnectDev(UsbDevice device, boolean isConnected);
        void onDisConnectDev(UsbDevice device);
    }

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null)
            instance = new UVCCameraHelper();
        return instance;
    }

    /** Returns at once: with no camera there is no state change to wait for. */
    public void waitStatusStable() {
    }

    public void addCallback(UVCCameraHelperCallback callback) {
    }

    public void removeCallback() {
    }

    public void setDefaultFrameFormat(int format) {
    }

    public void setDefaultPreviewSize(int width, int height) {
    }

    public void setPreviewRate(int rate) {
        previewRate = rate;
    }

    public int getPreviewRate() {
        return previewRate;
    }

    /** Takes the frame rate at the size's frameIntervalIndex, when that index is valid. */
    public void setPreviewProparties(Size size) {
        if (size.fps != null && size.frameIntervalIndex >= 0 && size.frameIntervalIndex < size.fps.length)
            previewRate = (int) size.fps[size.frameIntervalIndex];
    }

    public void initUSBMonitor(Context context, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
    }

    public void destroyUSBMonitor() {
    }

    /** The sizes of the open camera: none, as no camera opens here. */
    public List<Size> getSupportedPreviewSizes() {
        return Collections.emptyList();
    }

    public String getSerialNumber() {
        return null;
    }

    public String getProductName() {
        return null;
    }

    public void startPreview(Surface surface) {
    }

    public void startRecDraw(Surface surface) {
    }

    public void stopPreview() {
    }

    public void stopRecordDraw() {
    }

    public void closeCamera() {
    }

    public void release() {
    }
}
