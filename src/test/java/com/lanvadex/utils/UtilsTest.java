package com.lanvadex.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvadex.utils.QRCodeUtil.QRCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR codes decode back to their content; view screenshots, clipboard and dialer. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void qrCodeDecodesToItsContent() throws Exception {
        String url = "http://127.0.0.1/page/download?gid=1001&pkid=2001";
        Bitmap qr = QRCodeUtil.createQRCodeBitmap(url, 400);
        assertEquals(400, qr.getWidth());
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void screenshotClipboardAndDialer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        view.setText("alpha01 / pwd111");
        Bitmap bitmap = BitmapUtil.getBitmap(view);
        assertTrue(bitmap.getWidth() > 1 && bitmap.getHeight() > 1);

        SystemUtils.copyTextToBoard(activity, "800012345");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800012345", cm.getPrimaryClip().getItemAt(0).getText().toString());

        SystemUtils.openCallPhone(activity, "4000000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
