// Stand-in for the Velbemex USB camera SDK's preview view interface (SDK not published).
package jp.co.velbemex.widget;

import android.graphics.SurfaceTexture;

public interface CameraViewInterface {
    void setAspectRatio(float aspectRatio);
    SurfaceTexture getSurfaceTexture();
    void onResume();
    void onPause();
}
