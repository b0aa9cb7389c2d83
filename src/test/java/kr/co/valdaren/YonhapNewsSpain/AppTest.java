package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;


import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import appserver.AppServer;
import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;

/**
 * Runs the app under Robolectric against the server stand-in (on the address the build's setting
 * gives), with its data copied to a folder each test may change.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    static {
        // Retrofit hands its replies to the main thread only on Android's VM, which it knows by name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Each test gets a new folder that is deleted afterwards, so the server's writes never reach
     * the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected Path data;
    protected AppServer server;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // each test is a fresh install: no database or main screen left from another
        ReflectionHelpers.setStaticField(SQLiteUtil.class, "mInstance", null);
        MainActivity._context = null;
        // Picasso takes its context from this provider, which Robolectric does not register by
        // itself. The authority follows the library's naming.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        data = folder.newFolder("data").toPath();
        // The build must pass yna.server.data; without it, Paths.get(null) throws.
        copy(Paths.get(System.getProperty("yna.server.data")), data);
        // The server is given the same address the app's ApiClientService calls.
        server = new AppServer(ApiClientService.MAIN_SERVER, data);
    }

    @After
    public void stopServer() {
        // Frees the address for the next test's server.
        server.stop();
    }

    /**
     * Files.walk visits a folder before its contents, so folders exist before their files are
     * copied. The toString lets the two paths come from different file systems.
     */
    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    /** Runs the main looper, and lets time pass on it, until the condition holds (replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each round advances the paused looper by 100 ms of looper time and
        // sleeps 10 ms of real time so network threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the change posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives replies in flight a second to arrive, for screens whose outcome is that nothing changes. */
    protected static void settle() {
        // The condition becomes true only after one real second, so the looper keeps running for
        // that whole time.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static Dialog latestDialog() {
        // Null when no dialog was shown. It may also be an earlier dialog that is already closed.
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // performClick returns false when the view has no listener, so a button with no action
        // fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches IntroActivity as the launcher does, allows notifications and consents when asked. */
    protected ActivityController<IntroActivity> launch(Intent intent) {
        // setup() runs create, start, resume and layout, so any permission request has already
        // been made.
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        // Null when the app asked for nothing; the prompt is then skipped.
        String[] asked = shadowOf(intro.get()).getLastRequestedPermission() == null ? null
                : shadowOf(intro.get()).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
            shadowOf(intro.get()).getNextStartedActivity(); // the system's permission prompt
            // The grant is recorded before the result is delivered, so a permission check inside
            // the callback agrees with it.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            intro.get().onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    /** Start-up up to the intent it starts MainActivity with (consent given when the popup asks). */
    protected Intent startUp(Intent intent) {
        ActivityController<IntroActivity> intro = launch(intent);
        Dialog consent = latestDialog();
        // The latest dialog may be closed or may be another kind, so only a showing dialog with
        // bt_right is answered.
        if (consent != null && consent.isShowing() && consent.findViewById(R.id.bt_right) != null) {
            click(consent, R.id.bt_right);
        }
        waitFor(() -> shadowOf(intro.get()).peekNextStartedActivity() != null);
        // Returns the intent without starting MainActivity, so each caller decides how to launch
        // it.
        return shadowOf(intro.get()).getNextStartedActivity();
    }

    /** A user past the tutorial and coach marks, on the main screen after start-up. */
    protected MainActivity openMain(String cid) {
        // Marks the tutorial and both coach marks as seen, so start-up goes straight to the main
        // page.
        app.getSharedPreferences("YNA_FOR_SPAIN", 0).edit().putBoolean("WELCOME", true)
                .putBoolean("COACH_MAIN", true).putBoolean("COACH_SECTION", true).commit();
        Intent intent = new Intent(app, IntroActivity.class);
        if (cid != null) {
            intent.putExtra("cid", cid);
        }
        Intent main = startUp(intent);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** A finger's tap at (dx, dy) from the view's top left, dispatched to its window, and the looper run on. */
    protected static void tap(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // Coordinates are relative to the window, so the view's offset is added. A down and an up
        // at the same spot 50 ms apart make a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + dx, at[1] + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy, 0));
        // One second of looper time lets any delayed handling of the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the screen while the server holds back its reply, which fails only once the user has left the screen. */
    protected void leaveBeforeReply(Class<? extends Activity> screen) throws IOException {
        // The server is stopped and its port taken over: the request is accepted but never
        // answered.
        server.stop();
        try (ServerSocket port = new ServerSocket(URI.create(ApiClientService.MAIN_SERVER).getPort(), 50, InetAddress.getLoopbackAddress())) {
            // Fails with a SocketTimeoutException if the screen makes no request within 10 s.
            port.setSoTimeout(10000);
            ActivityController<? extends Activity> open = Robolectric.buildActivity(screen).setup();
            try (Socket request = port.accept()) {
                // The screen is destroyed while its request is held. Closing the socket afterwards
                // makes that request fail.
                open.pause().stop().destroy();
            }
        }
        // Lets the failed reply be delivered after the screen has gone.
        settle();
    }

    /** Starts the activity the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the started intent, so a second call sees the one after it. If nothing was
        // started, this fails with a NullPointerException.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }
}
