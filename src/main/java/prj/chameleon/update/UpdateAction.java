/*
 * Holds one lazily created instance. permissionTips shows a two-button alert whose positive button
 * opens this app's page in system settings, so the player can grant the permission and try again.
 */
package prj.chameleon.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Update flow helpers; permissionTips is shown when the storage permission for the install was refused.
 */
public class UpdateAction {
    private static UpdateAction instance;

    public static synchronized UpdateAction getInstance() {
        if (instance == null) {
            instance = new UpdateAction();
        }
        return instance;
    }

    public void permissionTips(final Activity activity) {
        // The cancel button has no listener; AlertDialog closes on any button, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("安装更新包需要访问存储权限，请在设置中开启后重试")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The details screen needs a package: Uri that names this app, built here
                        // from getPackageName.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
