// Stand-in for the Velbemex USB camera SDK's UVC camera handler (SDK not published). Plain device stand-in with no UVC
// driver: a permitted video-class device opens as a camera offering one size, 1280x720, and its preview starts and
// stops; no frames are drawn. Any other device reports the failure to the callbacks and stays closed.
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
    private boolean opened;
    private boolean previewing;

    private UVCCameraHandler() {
    }

    /**
     * This stub keeps only cameraCallback and ignores every other argument, so the preview size,
     * format, still size and the frame, PCM and still-image callbacks have no effect here, whereas
     * the SDK's handler sets the camera up with them.
     */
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
        if (ctrlBlock == null || !ctrlBlock.getDevice().getHasVideoCapture()) {
            IOException failure = new IOException("not a video-class device");
            for (CameraCallback callback : callbacks)
                callback.onError(failure);
            return;
        }
        opened = true;
        for (CameraCallback callback : callbacks)
            callback.onOpen();
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isRecording() {
        return false;
    }

    public void close() {
        stopPreview();
        if (!opened)
            return;
        opened = false;
        for (CameraCallback callback : callbacks)
            callback.onClose();
    }

    public void release() {
        close();
        callbacks.clear();
    }

    public void startPreview(Surface surface) {
        if (!opened || previewing)
            return;
        previewing = true;
        for (CameraCallback callback : callbacks)
            callback.onStartPreview();
    }

    public void stopPreview() {
        if (!previewing)
            return;
        previewing = false;
        for (CameraCallback callback : callbacks)
            callback.onStopPreview();
    }

    /**
     * Empty in this stub, so nothing is written and isRecording stays false, whereas the SDK's
     * handler starts recording.
     */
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
        // Always 0 in this stub, even with a camera open, and setValue and resetValue likewise
        // return 0 and change nothing, whereas the SDK's handler works on the open camera's
        // controls.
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

    /** The sizes of the open camera (none while closed). */
    public List<Size> getSupportedSizeList() {
        return opened ? Collections.singletonList(new Size(1280, 720)) : Collections.<Size>emptyList();
    }

    public List<Size> getSupportedSizeListStill() {
        return Collections.emptyList();
    }
}
