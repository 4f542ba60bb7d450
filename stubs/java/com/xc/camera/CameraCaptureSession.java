// Stand-in for the Xacti camera SDK's capture session (SDK partly in the tree, rest not published): holds the repeating
// request and its callback, numbers the frames delivered for it, and runs the camera's preview on the request's target
// while the request repeats.
package com.xc.camera;

import android.os.Handler;

public class CameraCaptureSession {
    public static final int SESSION_ID_NONE = -1;

    public CaptureRequest mRequest;
    public CaptureCallback mCaptureCallback;
    private final UvcCamera camera;
    private long frameNumber;

    CameraCaptureSession(UvcCamera camera) {
        this.camera = camera;
    }

    public synchronized void setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
        mRequest = request;
        mCaptureCallback = callback;
        camera.startPreview(request.getTarget());
    }

    /** Stops the preview (its callback hears the sequence end) and drops the request. */
    public synchronized void close() {
        camera.stopPreview();
        mRequest = null;
        mCaptureCallback = null;
    }

    public synchronized long getFrameNumber() {
        return frameNumber;
    }

    public synchronized void setFrameNumber(long frameNumber) {
        this.frameNumber = frameNumber;
    }

    public synchronized void addFrameNumber() {
        frameNumber++;
    }

    public abstract static class StateCallback {
        public abstract void onConfigured(CameraCaptureSession session);

        public abstract void onConfigureFailed(CameraCaptureSession session);
    }

    public abstract static class CaptureCallback {
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        }

        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        }

        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        }

        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        }

        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        }
    }
}
