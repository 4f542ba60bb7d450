// Stand-in for the Xacti camera SDK's session output (SDK partly in the tree, rest not published): one target surface.
package com.xc.camera;

import android.view.Surface;

public class OutputConfiguration {
    final Surface surface;

    public OutputConfiguration(Surface surface) {
        this.surface = surface;
    }
}
