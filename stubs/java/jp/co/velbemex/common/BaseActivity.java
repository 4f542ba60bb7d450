// Stand-in for the Velbemex USB camera SDK's base activity (SDK not published): it shows no dialog of its own.
package jp.co.velbemex.common;

import android.app.Activity;

public class BaseActivity extends Activity {
    public static boolean isShowDlg() {
        return false;
    }
}
