/*
 * Renders a view into an ARGB_8888 bitmap and writes bitmaps as PNG into the shared DCIM/Camera
 * folder. From Q on it writes through MediaStore. Before Q it writes a plain file and then sends a
 * media-scan broadcast. The two methods are independent of each other.
 */
package com.lanvadex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Screenshots of views, saved into the album (DCIM/Camera).
 */
public class BitmapUtil {
    /** Draws the view into a bitmap, measuring it first when it has not been laid out. */
    public static Bitmap getBitmap(View view) {
        // A view that was never laid out reports 0x0. Measuring it with UNSPECIFIED lets it take
        // its wanted size, and layout then gives it those bounds so draw has something to paint.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 pixel. A
        // view that still measures 0 gives a blank 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the bitmap as PNG "ry_" + name in DCIM/Camera; true when it was written. */
    public static boolean saveImageToAlbum(Context context, String name, Bitmap bitmap) {
        try {
            // MediaStore creates the entry under the relative path and indexes it itself, so this
            // branch sends no scan broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "ry_" + name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // PNG is lossless, so the quality of 100 is ignored; the result is whatever
                    // compress reports.
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            // Any failure here, such as a folder that cannot be made or written, ends as an
            // exception that the catch turns into false.
            File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            dir.mkdirs();
            File file = new File(dir, "ry_" + name);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The scan broadcast makes the gallery index the new file without waiting for the next
            // media scan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
