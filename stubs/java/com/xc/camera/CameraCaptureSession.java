// Stand-in for the Xacti camera SDK's capture session (SDK partly in the tree, rest not published): holds the repeating
// request and its callback, and numbers the frames delivered for it.
package com.xc.camera;

import android.os.Handler;

public class CameraCaptureSession {
    public static final int SESSION_ID_NONE = -1;

    public CaptureRequest mRequest;
    public CaptureCallback mCaptureCallback;
    private long frameNumber;

    public synchronized void setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
        mRequest = request;
        mCaptureCallback = callback;
    }

    public synchronized void close() {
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
