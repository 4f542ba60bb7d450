package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prisatra.aldio2.AppUnderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.Arrays;

import stubhost.CompanionCamera;
import stubserver.StubServer;

/**
 * The app's host (scripts/start.sh): starts the stand-in server unless aldio.server names one, launches the app as a
 * launcher would (with the companion camera app installed), signs in through StartActivity's own fields when a user is given (by default alice on the stand-in),
 * lets it run aldio.seconds, then saves the front screen (screen.png) and the app's log (app.log) in aldio.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("aldio.out", "run"));
        out.mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(out, "app.log")), true, "UTF-8");
        String address = System.getProperty("aldio.server", "");
        StubServer server = address.isEmpty() ? new StubServer(Paths.get("stubs/server/data.json"), 0, 0) : null;
        String user = System.getProperty("aldio.user", server != null ? "alice@stub.example" : "");
        String password = System.getProperty("aldio.password", server != null ? "alice-pass" : "");
        try (AppUnderTest app = new AppUnderTest(server)) {
            // The companion camera app is installed on this host; its camera sends an H.264 parameter set and key frame.
            CompanionCamera.install(app.application(), Arrays.asList(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f},
                    new byte[] {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}, new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0}));
            if (!user.isEmpty()) {
                app.typeLogin(server != null ? app.destination() : address, user, password);
            }
            app.idleUntil(() -> false, Long.getLong("aldio.seconds", 20) * 1000);
            screenshot(app.front(), new File(out, "screen.png"));
            System.out.println("Front screen: " + app.front().getLocalClassName() + ", group: " + app.groupShown()
                    + "; saved " + new File(out, "screen.png") + " and " + new File(out, "app.log"));
        }
    }

    /** Draws the front activity and, over it, a dialog it shows. */
    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            canvas.drawARGB(0, 0, 0, 0);
            top.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
