/*
 * download copies the URL's bytes to update.apk on a new thread, then posts the install prompt to
 * the UI thread. installApk later hands that same file to the system installer. The single
 * instance fixes the file path from the first context it gets, so download and install always use
 * the same file. A second download overwrites the file.
 */
package prj.chameleon.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import prj.chameleon.update.view.InstallTipDialog;

/**
 * Downloads the update package into the app's files and, when the download ends, asks through
 * InstallTipDialog whether to install it.
 */
public class DownLoadManager {
    private static DownLoadManager instance;
    private final File apkFile;

    private DownLoadManager(Context context) {
        // The app's external files directory needs no storage permission from API 19 on.
        apkFile = new File(context.getExternalFilesDir(null), "update.apk");
    }

    public static synchronized DownLoadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void download(final Activity activity, final String url) {
        // Network and file work stay off the UI thread, because Android refuses network calls on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream. Each chunk is written with its
                    // real length n, so a short last read adds no stale bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // Dialogs must be built on the UI thread, so the prompt is posted there. After
                    // an IOException, no prompt appears.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new InstallTipDialog(activity).show();
                        }
                    });
                } catch (IOException e) {
                    Log.e("DownLoadManager", "download failed: " + e);
                }
            }
        }).start();
    }

    public void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".update", apkFile) : Uri.fromFile(apkFile);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
