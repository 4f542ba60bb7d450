// Stand-in for the Xacti camera SDK's camera device (SDK partly in the tree, rest not published): the camera2-like device API.
package com.xc.camera;

public abstract class CameraDevice {
    public abstract String getId();

    public abstract void close();

    public abstract CaptureRequest.Companion.Builder createCaptureRequest(int templateType);

    public abstract void createCaptureSession(SessionConfiguration config);

    public static class Companion {
        public static int getTEMPLATE_PREVIEW() {
            return 1;
        }
    }

    public abstract static class StateCallback {
        public static final int ERROR_CAMERA_DEVICE = 4;

        public abstract void onOpened(CameraDevice camera);

        public void onClosed() {
        }

        /** camera is null when the device could not be opened at all. */
        public abstract void onError(CameraDevice camera, int error);
    }
}
