// Stand-in for the Xacti camera SDK's camera manager (SDK partly in the tree, rest not published). Plain device
// stand-in: there is no UVC driver here, so openCamera reports ERROR_CAMERA_DEVICE to the callback.
package com.xc.camera;

import android.app.Activity;

import java.util.concurrent.Executor;

public class CameraManager {
    public CameraManager(Activity activity) {
    }

    public CameraCharacteristics getCameraCharacteristics(String cameraId) {
        return new CameraCharacteristics();
    }

    public void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback callback) {
        executor.execute(() -> callback.onError(null, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE));
    }
}
