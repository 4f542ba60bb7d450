// Stand-in for the Xacti camera SDK's capture request (SDK partly in the tree, rest not published): the surfaces to fill.
package com.xc.camera;

import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaptureRequest {
    private final List<Surface> targets;

    private CaptureRequest(List<Surface> targets) {
        this.targets = Collections.unmodifiableList(targets);
    }

    /** The first surface to fill; null when none was added. */
    Surface getTarget() {
        return targets.isEmpty() ? null : targets.get(0);
    }

    public static class Companion {
        public static class Builder {
            private final List<Surface> targets = new ArrayList<>();

            public void addTarget(Surface surface) {
                targets.add(surface);
            }

            public CaptureRequest build() {
                return new CaptureRequest(new ArrayList<>(targets));
            }
        }
    }
}
