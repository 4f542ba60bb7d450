// Stand-in for the Xacti camera SDK's camera manager (SDK partly in the tree, rest not published). Plain device
// stand-in: openCamera opens the USB camera through the SDK's UvcCamera and hands the callback the device once it is
// open; when no camera opens (no permitted video-class device listed) it reports ERROR_CAMERA_DEVICE.
package com.xc.camera;

import android.app.Activity;

import java.util.concurrent.Executor;

public class CameraManager {
    private final Activity activity;

    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    public CameraCharacteristics getCameraCharacteristics(String cameraId) {
        return new CameraCharacteristics();
    }

    public void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback callback) {
        if (!new CameraDeviceImpl(new UvcCamera(activity), executor, callback).open())
            executor.execute(() -> callback.onError(null, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE));
    }
}
