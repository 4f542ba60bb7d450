// Stand-in for the Xacti camera SDK's capture failure report (SDK partly in the tree, rest not published).
package com.xc.camera;

public class CaptureFailure {
    public static final int REASON_ERROR = 0;

    private final CaptureRequest request;
    private final int reason;
    private final boolean dropped;
    private final int sequenceId;
    private final long frameNumber;
    private final String physicalCameraId;

    public CaptureFailure(CaptureRequest request, int reason, boolean dropped, int sequenceId, long frameNumber, String physicalCameraId) {
        this.request = request;
        this.reason = reason;
        this.dropped = dropped;
        this.sequenceId = sequenceId;
        this.frameNumber = frameNumber;
        this.physicalCameraId = physicalCameraId;
    }
}
