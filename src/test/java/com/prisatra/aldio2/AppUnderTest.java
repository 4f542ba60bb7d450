package com.prisatra.aldio2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;
import android.app.Dialog;
import android.net.Uri;

import com.prisatra.aldio2.ui.MainActivity;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app as a device would: the stand-in server, the launcher's start of MainActivity, the engine service
 * started and bound, and each activity the app opens for a result put in front and its result handed back.
 * Use: {@code try (AppUnderTest app = new AppUnderTest()) { app.signIn("alice@stub.example", "alice-pass"); ... }}
 */
public class AppUnderTest implements AutoCloseable {
    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    private final StubServer server;
    private final AldioApplication application;
    private final ConcurrentLinkedQueue<Runnable> background = new ConcurrentLinkedQueue<>();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<ServiceController<Engine>> services = new ArrayList<>();
    private ServiceController<Engine> engineService;
    private long clock = System.currentTimeMillis();

    /** Starts the stand-in server and launches the app from the launcher. */
    public AppUnderTest() throws Exception {
        this(new StubServer(Paths.get("stubs/server/data.json"), 0, 0));
    }

    /** Launches the app from the launcher against the given server (null: none is running). */
    public AppUnderTest(StubServer server) {
        this(server, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches MainActivity with this intent (launcher or deep link). */
    public AppUnderTest(StubServer server, Intent launch) {
        this(server, launch, true);
    }

    /** Launches the app from the launcher; unless exempt from battery optimization, the device has no screen to ask for it. */
    public AppUnderTest(boolean exemptFromBatteryOptimization) throws Exception {
        this(new StubServer(Paths.get("stubs/server/data.json"), 0, 0), new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), exemptFromBatteryOptimization);
    }

    private AppUnderTest(StubServer server, Intent launch, boolean exemptFromBatteryOptimization) {
        this.server = server;
        unstickEventBus();
        application = (AldioApplication) RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("aldio.log")) ShadowLog.stream = System.out; // -Daldio.log=true: the app's log on stdout
        installProviders();
        Settings.Global.putInt(application.getContentResolver(), "mobile_data", 1); // a device's setting
        shadowOf(application).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true); // "display over other apps", granted in the system settings
        shadowOf((PowerManager) application.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(application.getPackageName(), exemptFromBatteryOptimization);
        shadowOf(application).checkActivities(!exemptFromBatteryOptimization); // while starting: no screen for the exemption
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // every sound file plays
        // The engine's binder exists with its instance; the service itself is created when first started, as a device does.
        engineService = Robolectric.buildService(Engine.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, Engine.class), engineService.get().onBind(null));
        launch.setComponent(new ComponentName(application, MainActivity.class));
        stack.push(Robolectric.buildActivity(MainActivity.class, launch).setup());
        idle();
        shadowOf(application).checkActivities(false);
    }

    /** The content providers of the manifest, which a device creates as the process starts (Firebase's init, files). */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            ProviderInfo[] providers = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public String destination() { return "127.0.0.1:" + server.dispatchPort(); }
    public StubServer server() { return server; }
    public AldioApplication application() { return application; }
    public MainActivity mainActivity() { return (MainActivity) stack.peekLast().get(); }
    public Activity front() { return stack.peek().get(); }
    public Engine engine() { return application.engine; }

    /** Types the destination, ID and password into StartActivity and presses its login button; waits for the talk screen. */
    public AppUnderTest signIn(String user, String password) {
        typeLogin(destination(), user, password);
        if (!idleUntil(() -> groupShown() != null && ready(engine().getPrimaryChannel()) && ready(engine().getPeerToPeerChannel()), 20000)) {
            throw new AssertionError("group and peer sockets not connected after sign-in");
        }
        return this;
    }

    private static boolean ready(CommServerChannel channel) {
        return channel != null && channel.getState() == Const.ConnectionState.Ready.getValue();
    }

    /** Fills StartActivity's fields and presses login as a user would: a finger on each where it shows on screen, then the keyboard. */
    public void typeLogin(String destination, String user, String password) {
        if (!idleUntil(() -> front().getClass().getSimpleName().equals("StartActivity"), 10000)) {
            throw new AssertionError("sign-in screen not shown, front: " + front());
        }
        Activity start = front();
        CompoundButton change = start.findViewById(R.id.checkBox).findViewById(R.id.customCheckBox);
        if (!change.isChecked()) touch(change);
        type(start, R.id.destinationURL, destination);
        type(start, R.id.loginId, user);
        type(start, R.id.password, password);
        touch(start.findViewById(R.id.loginButton));
    }

    /** Touches the field where it shows and, once the touch has focused it, types into it. */
    private void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        touch(field);
        if (!field.isFocused()) throw new AssertionError("touch did not reach the field " + screen.getResources().getResourceEntryName(id));
        field.setText(text);
    }

    /** Re-creates the front screen with its saved state, as a rotation does. */
    public void recreate() {
        stack.peek().recreate();
        idle();
    }

    /** A finger on the screen at the middle of the view, as the window hands it to the front activity. */
    public void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError("not on screen: " + view);
        long now = SystemClock.uptimeMillis();
        front().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        front().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A user's tap: only an enabled, shown view reacts. */
    public void click(View view) {
        if (!view.isEnabled() || !view.isShown()) throw new AssertionError("not clickable: " + view);
        view.performClick();
        idle();
    }

    /** The dialog in front, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All text of the dialog in front ("" if none). */
    public String dialogText() {
        Dialog dialog = dialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null) collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Opens a link (deep link, QR) in the running app as the system does for its singleTask MainActivity. */
    @SuppressWarnings("unchecked")
    public void open(Uri link) {
        boolean covered = stack.size() > 1;
        while (stack.size() > 1) {
            stack.pop().pause().stop().destroy();
            pending.pop();
        }
        ((ActivityController<MainActivity>) stack.peek()).newIntent(new Intent(Intent.ACTION_VIEW, link));
        if (covered) stack.peek().resume();
        idle();
    }

    /** The group name in the header of the talk screen, or null while none is shown. */
    public String groupShown() {
        if (front() != mainActivity()) return null;
        TextView group = mainActivity().findViewById(R.id.groupText);
        return group == null || !group.isShown() || group.getText().length() == 0 ? null : group.getText().toString();
    }

    /** Runs what a device would run now: background tasks, started services, the main looper, activities opened or finished. */
    public void idle() {
        for (int round = 0; round < 50; round++) {
            boolean acted = false;
            Runnable task;
            while ((task = background.poll()) != null) { task.run(); acted = true; }
            acted |= startServices();
            long now = System.currentTimeMillis(); // the device's clock runs in real time: delayed posts come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            acted |= updateStack();
            if (!acted) return;
        }
    }

    public boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        }
    }

    private boolean startServices() {
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            acted = true;
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(Engine.class.getName())) continue;
            if (services.isEmpty()) {
                engineService.withIntent(intent).create();
                services.add(engineService);
            }
            engineService.withIntent(intent).startCommand(0, services.size());
        }
        while ((intent = shadowOf(application).getNextStoppedService()) != null) {
            acted = true;
            if (services.remove(engineService)) engineService.destroy();
        }
        return acted;
    }

    @SuppressWarnings("unchecked")
    private boolean updateStack() {
        boolean acted = false;
        ActivityController<? extends Activity> top = stack.peek();
        ShadowActivity shadow = shadowOf(top.get());
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null && application.getPackageName().equals(next.intent.getComponent().getPackageName())) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
                if (!top.get().isFinishing()) top.pause(); // the screen below leaves the foreground, as on a device
                stack.push(Robolectric.buildActivity(type, next.intent).setup());
                pending.push(next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            acted = true;
        }
        top = stack.peek();
        if (stack.size() > 1 && top.get().isFinishing()) {
            stack.pop();
            ShadowActivity.IntentForResult request = pending.pop();
            ShadowActivity finished = shadowOf(top.get());
            int resultCode = finished.getResultCode();
            Intent result = finished.getResultIntent();
            top.pause().stop().destroy();
            if (request.requestCode >= 0) shadowOf(stack.peek().get()).receiveResult(request.intent, resultCode, result);
            if (!stack.peek().get().isFinishing()) stack.peek().resume();
            acted = true;
        }
        return acted;
    }

    private final Deque<ShadowActivity.IntentForResult> pending = new ArrayDeque<>();

    @Override
    public void close() {
        while (!stack.isEmpty()) {
            try { stack.pop().pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        for (ServiceController<Engine> service : services) {
            try { service.destroy(); } catch (RuntimeException ignored) { }
        }
        ShadowPausedAsyncTask.reset();
        if (server != null) {
            try { server.close(); } catch (java.io.IOException ignored) { }
        }
    }

    /** A private field of the app's own object, read where the app shows no state to look at. */
    public static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * EventBus outlives a test: when a test ends while its main-thread poster has a message queued, Robolectric
     * empties the looper and the poster stays "active", so no MAIN event would reach the app in later tests.
     */
    private static void unstickEventBus() {
        try {
            Object poster = null;
            java.lang.reflect.Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("mainThreadPoster");
            f.setAccessible(true);
            poster = f.get(org.greenrobot.eventbus.EventBus.getDefault());
            java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(poster, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
