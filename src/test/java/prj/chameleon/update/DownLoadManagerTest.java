package prj.chameleon.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.latest;
import static testsupport.Screens.text;
import static testsupport.Screens.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import backend.BackendStandIn;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.update.view.InstallTipDialog;
import testsupport.Screens;

/** A finished download asks to install; install asks for storage, opens the apk and exits; cancel exits. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {
    /**
     * -1 means no exit seen; an array so that the anonymous SecurityManager in trapExit can write
     * it.
     */
    private final int[] exitStatus = {-1};
    private String url;

    @Before
    public void setUp() throws Exception {
        url = BackendStandIn.start() + "/update/game.apk";
        // The body is plain text, not a real apk; the test only compares bytes.
        BackendStandIn.route("/update/game.apk", form -> "PK-update-package");
    }

    @Test
    public void installAndCancel() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        InstallTipDialog dialog = downloadAndWait(game);
        assertEquals("更新包下载已完成，是否安装?", text(dialog, "agent_jh_install_tip"));
        File apk = new File(game.getExternalFilesDir(null), "update.apk");
        assertEquals("PK-update-package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        // Without the storage permission, confirm must only ask for it: no exit, the dialog stays
        // and the activity is not finishing.
        trapExit(() -> Screens.click(dialog, "agent_jh_confirm"));
        assertEquals(-1, exitStatus[0]);
        assertTrue(dialog.isShowing());
        assertFalse(game.isFinishing());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action, so that
        // entry is consumed here and nothing else may follow it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(game).getNextStartedActivity().getAction());
        assertNull(shadowOf(game).getNextStartedActivity());
        // The grant is made both in the shadow application and in the result array passed below,
        // so a check of either one sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        trapExit(() -> ChannelInterface.onRequestPermissionsResult(game, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED}));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The content URI must resolve to the downloaded file: its size through the resolver
        // equals the file's length.
        assertEquals(apk.length(), game.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
        assertEquals(0, exitStatus[0]);

        // Reset so the cancel run's exit cannot be confused with the one above.
        exitStatus[0] = -1;
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        InstallTipDialog cancelDialog = downloadAndWait(other);
        trapExit(() -> Screens.click(cancelDialog, "agent_jh_cancel"));
        assertFalse(cancelDialog.isShowing());
        assertTrue(other.isFinishing());
        assertEquals(0, exitStatus[0]);
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    private InstallTipDialog downloadAndWait(Activity activity) throws InterruptedException {
        // Clears the record of shown dialogs so latest() cannot return the first run's dialog.
        ShadowDialog.reset();
        DownLoadManager.getInstance(activity).download(activity, url);
        waitUntil("install tip", () -> latest(InstallTipDialog.class) != null);
        InstallTipDialog dialog = latest(InstallTipDialog.class);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Runs an action that may end the process, whose exit is recorded instead. */
    private void trapExit(Runnable action) {
        // checkPermission is left empty so every other check passes, including the
        // setSecurityManager(null) in finally; on Java 18 and later, installing a security manager
        // needs -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The thrown SecurityException unwinds System.exit, so the process keeps running
                // and the status is kept for the asserts.
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // the process exit that follows cancel or the install
        } finally {
            System.setSecurityManager(null);
        }
    }
}
