// Stand-in for the Xacti camera SDK's session configuration (SDK partly in the tree, rest not published).
package com.xc.camera;

import java.util.List;
import java.util.concurrent.Executor;

public class SessionConfiguration {
    public static final Creator CREATOR = new Creator();

    private final int sessionType;
    final List<OutputConfiguration> outputs;
    final Executor executor;
    final CameraCaptureSession.StateCallback stateCallback;

    public SessionConfiguration(int sessionType, List<OutputConfiguration> outputs, Executor executor,
                                CameraCaptureSession.StateCallback stateCallback) {
        this.sessionType = sessionType;
        this.outputs = outputs;
        this.executor = executor;
        this.stateCallback = stateCallback;
    }

    public static final class Creator {
        public int getSESSION_REGULAR() {
            return 0;
        }
    }
}
