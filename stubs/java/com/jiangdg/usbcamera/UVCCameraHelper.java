// Stand-in for AndroidUSBCamera's UVCCameraHelper (not on Maven Central). Plain device stand-in with no UVC driver:
// the first permitted video-class device that the system's USB service lists is attached, connected and opened as a
// camera offering 1280x720 at 15 and 30 fps; its preview starts and stops and it closes. No frames are drawn.
package com.jiangdg.usbcamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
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
    private UVCCameraHelperCallback callback;
    private UsbDevice device;
    private boolean opened;
    private boolean previewing;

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

    /** Returns at once: opening and closing finish before their calls return. */
    public void waitStatusStable() {
    }

    public void addCallback(UVCCameraHelperCallback callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        callback = null;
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

    /** Attaches, connects and opens the first permitted video-class device listed; with none, nothing happens. */
    public void initUSBMonitor(Context context, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice listed : usbManager.getDeviceList().values()) {
            if (!listed.getHasVideoCapture() || !usbManager.hasPermission(listed))
                continue;
            device = listed;
            listener.onAttachDev(listed);
            opened = true;
            if (callback != null)
                callback.onOpen();
            listener.onConnectDev(listed, true);
            return;
        }
    }

    public void destroyUSBMonitor() {
        device = null;
    }

    /** The sizes of the open camera (none while closed). */
    public List<Size> getSupportedPreviewSizes() {
        return opened ? Collections.singletonList(new Size(1280, 720, new float[] {15, 30})) : Collections.<Size>emptyList();
    }

    public String getSerialNumber() {
        return device == null ? null : device.getSerialNumber();
    }

    public String getProductName() {
        return device == null ? null : device.getProductName();
    }

    public void startPreview(Surface surface) {
        if (!opened || previewing)
            return;
        previewing = true;
        if (callback != null)
            callback.onStartPreview();
    }

    public void startRecDraw(Surface surface) {
    }

    public void stopPreview() {
        if (!previewing)
            return;
        previewing = false;
        if (callback != null)
            callback.onStopPreview();
    }

    public void stopRecordDraw() {
    }

    public void closeCamera() {
        stopPreview();
        if (!opened)
            return;
        opened = false;
        if (callback != null)
            callback.onClose();
    }

    public void release() {
        closeCamera();
    }
}
