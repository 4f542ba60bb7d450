// Stand-in for the Velbemex USB camera SDK's UVC camera handler (SDK not published). Plain device stand-in: there is
// no UVC driver here, so open() reports the failure to the callbacks and the camera stays closed.
package jp.co.velbemex.usbcameracommon;

import android.app.Activity;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velbemex.usb.IFrameCallback;
import jp.co.velbemex.usb.IPCMCallback;
import jp.co.velbemex.usb.IStillImageCallback;
import jp.co.velbemex.usb.Size;
import jp.co.velbemex.usb.USBMonitor;
import jp.co.velbemex.widget.CameraViewInterface;

public class UVCCameraHandler {
    private final List<CameraCallback> callbacks = new CopyOnWriteArrayList<>();

    private UVCCameraHandler() {
    }

    public static UVCCameraHandler createHandler(Activity parent, CameraViewInterface cameraView, int encoderType,
                                                 int width, int height, int format, int stillWidth, int stillHeight,
                                                 IFrameCallback frameCallback, IPCMCallback pcmCallback,
                                                 CameraCallback cameraCallback, IStillImageCallback stillImageCallback) {
        UVCCameraHandler handler = new UVCCameraHandler();
        if (cameraCallback != null)
            handler.addCallback(cameraCallback);
        return handler;
    }

    /** As createHandler, for a plain TextureView as the preview. */
    public static UVCCameraHandler createHandler2(Activity parent, TextureView cameraView, int encoderType,
                                                  int width, int height, int format, int stillWidth, int stillHeight,
                                                  float bandwidthFactor, int previewMode, int frameRate,
                                                  IFrameCallback frameCallback, IPCMCallback pcmCallback,
                                                  CameraCallback cameraCallback, IStillImageCallback stillImageCallback) {
        return createHandler(parent, (CameraViewInterface) null, encoderType, width, height, format, stillWidth, stillHeight,
                frameCallback, pcmCallback, cameraCallback, stillImageCallback);
    }

    public void addCallback(CameraCallback callback) {
        if (callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        IOException failure = new IOException("no UVC camera driver available");
        for (CameraCallback callback : callbacks)
            callback.onError(failure);
    }

    public boolean isOpened() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public void close() {
    }

    public void release() {
        callbacks.clear();
    }

    public void startPreview(Surface surface) {
    }

    public void stopPreview() {
    }

    public void startRecording(String path) {
    }

    public void stopRecording() {
    }

    public void stopRecording2() {
    }

    /** 0 when the still-image settings are taken. */
    public int InitStill(String filePath, String folder, int pictureSound) {
        return 0;
    }

    public void CaptureStillTrigger() {
    }

    public void captureStill(String path) {
    }

    public boolean checkSupportFlag(int flag) {
        return false;
    }

    /** Camera control values: 0 while no camera is open. */
    public int getValue(int flag) {
        return 0;
    }

    public int setValue(int flag, int value) {
        return 0;
    }

    public int resetValue(int flag) {
        return 0;
    }

    public void setAutoFocus(boolean on) {
    }

    /** The sizes of the open camera: none, as no camera opens here. */
    public List<Size> getSupportedSizeList() {
        return Collections.emptyList();
    }

    public List<Size> getSupportedSizeListStill() {
        return Collections.emptyList();
    }
}
