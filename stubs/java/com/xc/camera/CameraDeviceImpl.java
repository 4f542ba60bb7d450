// Stand-in for the Xacti camera SDK's camera device implementation (SDK partly in the tree, rest not published): the
// USB camera in use, opened and closed through the SDK's UvcCamera; its capture sessions preview on it.
package com.xc.camera;

import android.hardware.usb.UsbDevice;

import java.util.concurrent.Executor;

public class CameraDeviceImpl extends CameraDevice {
    private static volatile UsbDevice connectUsbDevice;

    private final UvcCamera camera;
    private final Executor executor;
    private final StateCallback callback;
    private boolean opened;

    CameraDeviceImpl(UvcCamera camera, Executor executor, StateCallback callback) {
        this.camera = camera;
        this.executor = executor;
        this.callback = callback;
    }

    public static void setConnectUsbDevice(UsbDevice device) {
        connectUsbDevice = device;
    }

    /** Null when no camera is connected. */
    public static UsbDevice getConnectUsbDevice() {
        return connectUsbDevice;
    }

    /** Opens the camera; false when none opened. The callback hears onOpened and, later, onClosed on the executor. */
    boolean open() {
        camera.openCamera(new UvcCamera.ActionListener() {
            @Override
            public void onOpened() {
                opened = true;
                executor.execute(() -> callback.onOpened(CameraDeviceImpl.this));
            }

            @Override
            public void onClosed() {
                executor.execute(callback::onClosed);
            }

            @Override
            public void onAttached(UsbDevice device) {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnect() {
            }
        });
        return opened;
    }

    @Override
    public String getId() {
        return camera.deviceName();
    }

    @Override
    public void close() {
        camera.closeCamera();
    }

    @Override
    public CaptureRequest.Companion.Builder createCaptureRequest(int templateType) {
        return new CaptureRequest.Companion.Builder();
    }

    /**
     * The session becomes the camera's current session and is configured on the configuration's executor; it fails
     * to configure when an output has no surface.
     */
    @Override
    public void createCaptureSession(SessionConfiguration config) {
        CameraCaptureSession session = new CameraCaptureSession(camera);
        for (OutputConfiguration output : config.outputs) {
            if (output.surface == null) {
                config.executor.execute(() -> config.stateCallback.onConfigureFailed(session));
                return;
            }
        }
        camera.setCurrentSession(session);
        config.executor.execute(() -> config.stateCallback.onConfigured(session));
    }
}
