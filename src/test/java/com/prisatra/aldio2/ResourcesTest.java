/*
 * Robolectric checks over the app's resources and screens: every generated view binding is
 * inflated by reflection, every activity the manifest declares is created with the extras its
 * callers pass, and each layout file is measured at a fixed screen size and walked for faults. A
 * fault is a clickable view with no size or no word or image, or visible siblings that overlap.
 * Failures are gathered into a list rather than thrown, so one run reports every broken item. Each
 * test then asserts both a minimum item count and an empty list. The recursive helpers
 * layoutFaults, controls, namedControl and showsWordOrImage share one rule of what counts as
 * showing content.
 */
package com.prisatra.aldio2;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.base.OffloadData;
import com.prisatra.aldio2.databinding.CustomTabBinding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs on the Robolectric runner, so Android classes, resources and the manifest are available
 * inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Finds the binding classes by listing the classpath directory of CustomTabBinding's package,
     * so the check follows whatever bindings the build generated, and calls each one's static
     * inflate(LayoutInflater).
     */
    @Test
    public void everyBindingInflatesItsLayoutAndFindsEveryView() throws Exception {
        // An activity of the app theme: MeterView needs an Activity, FragmentContainerView a FragmentActivity.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() runs onCreate, so theme attributes the layouts refer to
        // resolve during inflation.
        host.get().setTheme(R.style.AppTheme);
        LayoutInflater inflater = host.setup().get().getLayoutInflater();
        String pkg = CustomTabBinding.class.getPackage().getName();
        // The binding package must be a plain directory on the classpath and not inside a jar,
        // since the resource URL is turned into a File to be listed.
        File dir = new File(ResourcesTest.class.getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : dir.list()) {
            // Other classes in the package are skipped; a nested class such as FooBinding$1.class
            // does not end in Binding.class and is skipped too.
            if (!file.endsWith("Binding.class")) continue;
            // Strips the suffix, e.g. CustomTabBinding.class becomes CustomTabBinding.
            String name = file.substring(0, file.length() - ".class".length());
            count++;
            try {
                // The null target works because inflate is static; an error inside inflation comes
                // back wrapped in InvocationTargetException, which is why the root cause is what
                // gets recorded.
                Class.forName(pkg + "." + name).getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } catch (Throwable e) {
                e.printStackTrace();
                failures.add(name + ": " + rootCause(e));
            }
        }
        // The floor of 100 keeps a lookup that found few or no classes from passing with an empty
        // failure list.
        assertTrue(count + " bindings, failed: " + String.join("\n", failures), count >= 100 && failures.isEmpty());
    }

    @Test
    public void everyManifestActivitySetsItsContentView() throws Exception {
        // The Engine service is created through Robolectric, put on the application's engine field
        // and given the app's settings before any activity below is built.
        AldioApplication app = (AldioApplication) RuntimeEnvironment.getApplication();
        Engine engine = Robolectric.setupService(Engine.class);
        app.engine = engine;
        engine.setSettingInterface(app.settings);
        // The state a sign-in leaves (settings screens open only from the signed-in main screen): a user, its groups.
        try (StubServer server = new StubServer(Paths.get("stubs/server/data.json"), 0, 0)) {
            // Loopback host plus the stub server's dispatch port; the same string is handed to the
            // activities that take a dispatchUrl or url extra.
            String dispatch = "127.0.0.1:" + server.dispatchPort();
            engine.setDispatchServerAddress(dispatch);
            engine.setupUser("alice@stub.example", "token", 1, 1, "", (short) 0, (short) 0, (short) 0);
            engine.connectAll(new HashMap<>());
            // What the camera wrote for MainActivity's captureImage.
            OffloadData photo = new OffloadData(Const.OffloadDataType.Jpeg);
            // A 4x4 ARGB bitmap compressed to JPEG at quality 90 gives a small valid image in the
            // temp file, whose URI becomes CameraPreviewActivity's uri extra.
            photo.createTempFile(app);
            try (OutputStream out = new FileOutputStream(photo.getAbsolutePath())) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // GET_ACTIVITIES makes the returned package info carry the activities declared in the
            // manifest.
            ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            List<String> failures = new ArrayList<>();
            for (ActivityInfo info : activities) {
                // Keeps the simple name after the last dot, e.g.
                // com.prisatra.aldio2.ui.StartActivity gives StartActivity, which is the key
                // extrasFor switches on.
                String name = info.name.substring(info.name.lastIndexOf('.') + 1);
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends AppCompatActivity> cls = (Class<? extends AppCompatActivity>) Class.forName(info.name);
                    Intent intent = extrasFor(name, new Intent(app, cls), dispatch, photo);
                    // Only create() runs, not start or resume, so the check covers what onCreate
                    // sets up; android.R.id.content is the frame setContentView fills, so no
                    // children there means no layout was set.
                    ViewGroup content = Robolectric.buildActivity(cls, intent).create().get().findViewById(android.R.id.content);
                    if (content.getChildCount() == 0) failures.add(name + ": no content view");
                } catch (Throwable e) {
                    e.printStackTrace();
                    failures.add(name + ": " + rootCause(e));
                }
            }
            // 48 is the least count of activities expected, so a manifest read that returned too
            // few fails.
            assertTrue(activities.length + " activities, failed: " + String.join("\n", failures), activities.length >= 48 && failures.isEmpty());
        }
    }

    /**
     * At 411x891 dp and xhdpi, signs in, then checks the front screen, the settings screen and
     * each of four settings sub-screens, so every clickable view is judged at a real size.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void everyControlOfTheTalkAndSettingsScreensHasASizeAndAWordOrImage() throws Exception {
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn("alice@stub.example", "alice-pass");
            List<String> failures = new ArrayList<>();
            controls(app.front(), app.front().getWindow().getDecorView(), failures);
            app.click(app.front().findViewById(R.id.settingButton));
            controls(app.front(), app.front().getWindow().getDecorView(), failures);
            // Each row opens one sub-screen; backButton returns to the settings screen, so the
            // next row id is found there.
            for (int row : new int[] {R.id.toCommonSetting, R.id.toProfileSetting, R.id.toTalkSetting, R.id.toDeviceSetting}) {
                app.click(app.front().findViewById(row));
                controls(app.front(), app.front().getWindow().getDecorView(), failures);
                app.click(app.front().findViewById(R.id.backButton));
            }
            assertTrue(String.join("\n", failures), failures.isEmpty());
        }
    }

    /**
     * Inflates every file in src/main/res/layout into a fresh FrameLayout set as the content view,
     * measures and lays it out at the display's pixel size, then walks it with layoutFaults.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void everyLayoutShowsItsViewsApartAndEveryControlWithAWordOrImage() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = host.setup().get();
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        List<String> failures = new ArrayList<>();
        // The relative path resolves against the working directory of the test run.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            // Each file is assumed to end in .xml, e.g. custom_tab.xml gives custom_tab, the name
            // looked up with getIdentifier.
            String name = file.substring(0, file.length() - ".xml".length());
            android.widget.FrameLayout screen = new android.widget.FrameLayout(activity);
            activity.setContentView(screen);
            try {
                // Passing the frame as parent with attachToRoot false lets the root's layout_width
                // and layout_height apply; getIdentifier returns 0 for an unknown name, which
                // makes inflate throw a RuntimeException that is recorded here.
                screen.addView(activity.getLayoutInflater().inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), screen, false));
            } catch (RuntimeException e) {
                failures.add(name + ": " + rootCause(e));
                continue;
            }
            // EXACTLY specs force the frame to the full display, e.g. 411 dp at xhdpi's density of
            // 2 is 822 pixels wide and 891 dp is 1782 high, so children get real bounds for the
            // overlap checks.
            screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            // The frame's only child is the inflated root.
            layoutFaults(activity, name, screen.getChildAt(0), failures);
        }
        // 120 is the floor for the layout count.
        assertTrue(files.length + " layouts, faults:\n" + String.join("\n", failures), files.length >= 120 && failures.isEmpty());
    }

    /** Visible siblings that show words or images must not overlap (one that fills its parent beneath the others may), and controls must show a word or image. */
    private static void layoutFaults(Activity screen, String layout, View view, List<String> failures) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String name = layout + " " + entry(screen, view);
        // Text fields and list views are clickable but not judged as controls here.
        if (view.isClickable() && !(view instanceof EditText) && !(view instanceof android.widget.AdapterView)) { // a list's rows are rows' layouts
            // Zero size is reported ahead of the content check, since showsWordOrImage is false
            // for any view with a zero dimension.
            if (view.getWidth() == 0 || view.getHeight() == 0) failures.add(name + ": no size");
            else if (!namedControl(view)) failures.add(name + ": no word or image");
        }
        if (!(view instanceof ViewGroup) || view instanceof android.widget.DatePicker || view instanceof android.widget.TimePicker) return; // pickers lay out their own parts
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View a = group.getChildAt(i);
            // Recurses first, so faults inside a child are reported even when the child is left
            // out of the overlap check below.
            layoutFaults(screen, layout, a, failures);
            // A swipe row's first child is the panel that the row, lying over it, reveals when swiped.
            if (a.getVisibility() != View.VISIBLE || !showsWordOrImage(a) || group instanceof com.prisatra.aldio2.ui.SwipeLayout) continue;
            // A child at least as large as its parent on both axes counts as a background and is
            // not compared, e.g. in a 400x100 row a 400x100 image is skipped while a 399x100 one
            // is checked.
            boolean fills = a.getWidth() >= group.getWidth() && a.getHeight() >= group.getHeight();
            // Only later siblings are compared, so each pair is checked once, in child order.
            for (int j = i + 1; j < group.getChildCount() && !fills; j++) {
                View b = group.getChildAt(j);
                // Two boxes in the same parent's coordinates overlap when each starts before the
                // other ends on both axes; touching edges, where a's right equals b's left, do not
                // count.
                if (b.getVisibility() == View.VISIBLE && showsWordOrImage(b) && a.getLeft() < b.getRight() && b.getLeft() < a.getRight()
                        && a.getTop() < b.getBottom() && b.getTop() < a.getBottom()) {
                    failures.add(name + ": " + entry(screen, a) + " overlaps " + entry(screen, b));
                }
            }
        }
    }

    /** A control shows a word or image; a switch or radio button without its own text needs a title beside it in its row. */
    private static boolean namedControl(View button) {
        // Visibility and size are checked through showsWordOrImage first.
        if (!showsWordOrImage(button)) return false;
        // Any view other than a CompoundButton passes here, as does a switch or radio button
        // carrying its own text.
        if (!(button instanceof CompoundButton) || ((CompoundButton) button).getText().length() > 0) return true;
        // The parent is assumed to be a ViewGroup; its other non-compound children are searched
        // for one showing content, such as a TextView title beside a switch.
        ViewGroup row = (ViewGroup) button.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            View other = row.getChildAt(i);
            if (other != button && !(other instanceof CompoundButton) && showsWordOrImage(other)) return true;
        }
        return false;
    }

    /**
     * Names a view by its id's entry name when the id is positive, else by its class, e.g. an
     * unnamed TextView reports as TextView.
     */
    private static String entry(Activity screen, View view) {
        return view.getId() > 0 ? screen.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }

    /** Each shown view that reacts to a click must have a size and show a word or an image (a text field shows its box). */
    private static void controls(Activity screen, View view, List<String> failures) {
        // isShown also requires every ancestor to be visible, so a hidden branch is skipped with
        // all its children.
        if (!view.isShown()) return;
        // Unlike layoutFaults, a view with a click listener counts even if not marked clickable,
        // and list views are not exempt.
        if ((view.hasOnClickListeners() || view.isClickable()) && !(view instanceof EditText)) {
            // Unnamed views are named by toString, which includes the class name.
            String name = screen.getLocalClassName() + " " + (view.getId() > 0 ? screen.getResources().getResourceEntryName(view.getId()) : view.toString());
            if (view.getWidth() == 0 || view.getHeight() == 0) failures.add(name + ": no size");
            else if (!namedControl(view)) failures.add(name + ": no word or image");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) controls(screen, ((ViewGroup) view).getChildAt(i), failures);
        }
    }

    private static boolean showsWordOrImage(View view) {
        // Only the view's own visibility and size are checked here, not its ancestors'.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return false;
        // By Java precedence the text-length test applies only to the TextView case; compound
        // buttons and text fields count even when empty.
        if (view instanceof CompoundButton || view instanceof EditText || view instanceof TextView && ((TextView) view).getText().length() > 0) return true;
        // An ImageView counts once a drawable is set, whatever it draws.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) return true;
        if (view instanceof ViewGroup) {
            // A group counts when any descendant shows content, searched depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsWordOrImage(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static Throwable rootCause(Throwable e) {
        while (e.getCause() != null) e = e.getCause();
        return e;
    }

    /** The extras that each activity's callers put in. */
    private static Intent extrasFor(String activity, Intent intent, String dispatch, OffloadData photo) {
        // Switches on simple class names; any activity not listed gets the intent with no extras.
        switch (activity) {
            case "SecondPhaseActivity":
                return intent.putExtra("dispatchUrl", dispatch).putExtra("username", "alice@stub.example").putExtra("method", "SMS")
                        .putExtra("jwtToken", "jwt").putExtra("confirmKey", "key");
            case "EasyLoginActivity":
            case "EasyLoginOverrideActivity":
                return intent.putExtra("dispatchUrl", dispatch).putExtra("tenantId", 1).putExtra("talkgroupToken", "token");
            case "MyWebViewActivity":
                // Points the web view at the stub server over https.
                return intent.putExtra("url", "https://" + dispatch + "/");
            case "AssistantLanguageSelectActivity":
                return intent.putExtra("target", 0);
            case "CameraPreviewActivity":
                return intent.putExtra("uri", photo.getUri().toString());
            case "EditPhraseActivity":
                return intent.putExtra("clientId", 1L).putExtra("formattedTemplate", "Hello");
            case "FullScreenImageActivity":
                return intent.putExtra("id", 1L).putExtra("displayName", "a.jpg").putExtra("extention", Const.OffloadDataType.Jpeg.getExtension());
            case "FullScreenVideoActivity":
                return intent.putExtra("id", 1L).putExtra("path", "mp4:1").putExtra("displayName", "a.mp4");
            case "LanguageSettingActivity":
                return intent.putExtra("mode", 0);
            case "ButtonDetailSettingActivity":
                // The chatBotList extra is present but holds no entries.
                return intent.putExtra("buttonBindType", Const.ButtonBindType.MainButton.getValue()).putParcelableArrayListExtra("chatBotList", new ArrayList<>());
            case "SubButtonModeSetting2Activity":
            case "SubButtonModeSettingActivity":
                return intent.putExtra("index", 0);
            case "EditPhraseSettingActivity":
                return intent.putExtra("fixedPhraseIndex", 0);
            default:
                return intent;
        }
    }
}
