/*
 * Runs the example host for a person to read rather than to check: each stage's windows are
 * printed, and the only assertion is that an init callback with code 0 was recorded.
 */
package prj.chameleon.example;

import backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example start: the backend stand-in and the example host under Robolectric; clicks init →
 * login and prints the callbacks and the texts of every window shown.
 * Run: mvn -B test -Dtest=ExampleHostRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in on " + BackendStandIn.start());
        ExampleHostActivity host = HostDriver.start();
        HostDriver.printWindows("after init");
        HostDriver.click(host, "登录");
        // Runs only tasks already due, so requests from the login screen can answer while the
        // simulated clock stays put.
        HostDriver.settle(500);
        HostDriver.printWindows("on the login screen");
        // The condition never holds, so this always spends the full 2 s, moving the looper clock
        // 250 ms per round.
        HostDriver.waitFor(() -> false, 2000);
        HostDriver.printWindows("after login");
        String init = HostDriver.callback(host, "init");
        if (init == null || !init.startsWith("init callback: code=0")) {
            throw new AssertionError("no init callback 0: " + host.callbacks);
        }
    }
}
