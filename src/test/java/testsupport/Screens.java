/*
 * Shared helpers for the SDK's dialog screens under Robolectric. Views are found by resource name
 * through OutilTool.getIdByName and dialogs through ShadowDialog's record of shown dialogs.
 * Waiting means polling a condition while running the main looper, which is how answers posted
 * from other threads get delivered. startSdk and runInit bring the SDK to an answered init on a
 * fresh activity, with Cb holding callback results across threads, and idCard builds ID numbers
 * that pass the check-digit test.
 */
package testsupport;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravaRa.view.com.RyShowActionDialog;
import com.lanvadex.means.OutilTool;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

/** What the tests do on the SDK's screens: find dialogs and views by name, wait on the main looper. */
public final class Screens {
    private Screens() {
    }

    /** The newest dialog of that class shown so far (closed since or not), or null. */
    public static <T extends Dialog> T latest(Class<T> type) {
        // ShadowDialog keeps every dialog shown since the last reset, in order, so walking from
        // the end finds the newest; a dismissed dialog still counts.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any waiting, so one that already holds returns at once;
        // fail throws AssertionError, which ends the loop.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Sleeping before idling lets work on other threads post to the main looper;
            // idleMainLooper then runs only what is due, without moving the clock.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    public static int id(String name) {
        return OutilTool.getIdByName(name, "id", RuntimeEnvironment.getApplication());
    }

    public static String text(Dialog dialog, String name) {
        // findViewById gives null when the dialog has no such view, so a wrong name ends in a
        // NullPointerException here; the cast fails if the view is not a TextView.
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    public static void setText(Dialog dialog, String name, String text) {
        ((EditText) dialog.findViewById(id(name))).setText(text);
    }

    public static void click(Dialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
    }

    /** Clicks the view and returns the message the screen then shows, closing it. */
    public static String message(Dialog dialog, String clicked) throws InterruptedException {
        click(dialog, clicked);
        return message();
    }

    /** Waits for a shown message (RyShowActionDialog), closes it and returns its text. */
    public static String message() throws InterruptedException {
        // isShowing is required because latest also returns messages shown and dismissed earlier;
        // the dismiss below keeps a later call from returning this same one.
        waitUntil("message", () -> latest(RyShowActionDialog.class) != null && latest(RyShowActionDialog.class).isShowing());
        RyShowActionDialog shown = latest(RyShowActionDialog.class);
        String text = text(shown, "tv_action_text");
        shown.dismiss();
        return text;
    }

    /** The texts of the shown text views under root, each in brackets. */
    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        for (View view : views(root)) {
            // Buttons are TextViews too, so their labels are listed; hidden and empty views are
            // left out.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.append(" [").append(((TextView) view).getText()).append(']');
            }
        }
        return texts.toString();
    }

    /** Root and every view under it. */
    public static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        // The list grows while it is walked, which gives breadth-first order, root first, with no
        // recursion.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    all.add(group.getChildAt(c));
                }
            }
        }
        return all;
    }

    /** Records the code and data of a callback. */
    public static class Cb implements IDispatcherCb {
        /**
         * volatile because onFinished may run on another thread while waitUntil polls on the test
         * thread; null means no answer yet.
         */
        public volatile Integer code;
        public volatile JSONObject data;

        @Override
        public void onFinished(int retCode, JSONObject data) {
            this.code = retCode;
            this.data = data;
        }
    }

    /** Starts the backend stand-in and returns a host activity on which the SDK's init has answered. */
    public static Activity startSdk() throws Exception {
        BackendStandIn.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        runInit(host);
        return host;
    }

    /** ChannelInterface.onCreate and init on the host; waits for init's answer and returns its code. */
    public static int runInit(Activity host) throws InterruptedException {
        Cb init = new Cb();
        // onCreate comes before init, as in a host activity's own lifecycle.
        ChannelInterface.onCreate(host);
        ChannelInterface.init(host, false, init);
        waitUntil("init", () -> init.code != null);
        // waitUntil returns only once code is set, so the unboxing never sees null.
        return init.code;
    }

    /** A valid 18-digit ID number of someone born on that day (with its check digit). */
    public static String idCard(LocalDate birth) {
        // Six fixed digits, the eight-digit birth date and the sequence 123 make the 17 digits
        // that the check digit is computed over.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum modulo 11 picks the check digit from this table. For 2000-01-01 the
        // body 11010120000101123 weighs 65, 65 % 11 = 10, and index 10 is '2', giving
        // 110101200001011232.
        return body + "10X98765432".charAt(sum % 11);
    }
}
