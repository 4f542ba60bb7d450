// Stand-in for the Xacti camera SDK's capture result (SDK partly in the tree, rest not published).
package com.xc.camera;

public class TotalCaptureResult {
    private final String cameraId;
    private final CaptureRequest request;
    private final int requestId;
    private final long frameNumber;
    private final int sessionId;

    public TotalCaptureResult(String cameraId, CaptureRequest request, int requestId, long frameNumber, int sessionId) {
        this.cameraId = cameraId;
        this.request = request;
        this.requestId = requestId;
        this.frameNumber = frameNumber;
        this.sessionId = sessionId;
    }
}
