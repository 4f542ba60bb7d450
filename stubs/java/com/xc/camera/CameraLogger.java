// Stand-in for the Xacti camera SDK's logger (SDK partly in the tree, rest not published): writes to logcat.
package com.xc.camera;

import android.util.Log;

public class CameraLogger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
