package prj.chameleon.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;

import backend.BackendStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Screens;

/** Drives the example host for the runner and the tests: start, clicks, waits, window texts. */
public final class HostDriver {
    private HostDriver() {
    }

    /** Starts the stand-in and the host, and waits for init's callback. */
    public static ExampleHostActivity start() throws Exception {
        BackendStandIn.start();
        // setup() drives the activity through create, start and resume, so anything the host
        // starts on creation is already under way.
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // waitFor does not fail on timeout, so a host whose init never answers is still returned
        // and the caller's own check must catch it.
        waitFor(() -> callback(host, "init") != null, 15000);
        return host;
    }

    /** Logs in as a new player through the first-run registration screen; returns the login JSON. */
    public static JSONObject registerAndLogin(ExampleHostActivity host) throws Exception {
        click(host, "登录");
        // Assumes the newest shown dialog is the first-run registration screen and submits it as
        // it stands.
        Screens.click(ShadowDialog.getLatestDialog(), "tv_submit");
        waitFor(() -> callback(host, "login") != null, 15000);
        String line = callback(host, "login");
        if (!line.startsWith("login callback: code=0")) {
            throw new AssertionError(line);
        }
        // Parses everything after "data="; a line without it gives indexOf -1, so the substring
        // starts at index 4 and the JSONObject constructor throws.
        return new JSONObject(line.substring(line.indexOf("data=") + 5));
    }

    /** The newest callback line of one kind ("init", "login", "buy", ...), or null. */
    public static String callback(ExampleHostActivity host, String kind) {
        // Walks from the end so the latest callback of a kind wins; the match is by prefix, so a
        // kind also matches any line that merely starts with it.
        for (int i = host.callbacks.size() - 1; i >= 0; i--) {
            if (host.callbacks.get(i).startsWith(kind)) {
                return host.callbacks.get(i);
            }
        }
        return null;
    }

    public static void click(ExampleHostActivity host, String text) {
        // Searches only the activity's own window, breadth first, so buttons in dialogs or pop-ups
        // are not found; the first button with exactly that label wins.
        for (View view : Screens.views(host.getWindow().getDecorView())) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                System.out.println("== click " + text);
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs the main looper and its clock until the condition holds or the time is up. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The timeout is wall time, not simulated time: each round takes at least 10 ms, so 15000
        // ms can move the looper clock by up to about 1500 × 250 ms = 375 s. On timeout it just
        // returns.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The real sleep gives other threads, such as HTTP answers, time to post to the
            // looper.
            Thread.sleep(10);
        }
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets answers already on their way arrive, without moving the clock. */
    public static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Prints the texts of each shown window (activities, dialogs, pop-ups, floating views). */
    public static void printWindows(String when) {
        System.out.println("== windows " + when);
        // mViews is the window manager's private list of every window's root view, read by
        // reflection because no public call lists them.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Iterates over a copy, so a window added or removed meanwhile cannot disturb the loop.
        for (View root : new ArrayList<View>(roots)) {
            if (root.isShown()) {
                // Hidden roots are skipped; the title comes from the roots'
                // WindowManager.LayoutParams.
                System.out.println("-- " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() + ":" + Screens.texts(root));
            }
        }
    }
}
