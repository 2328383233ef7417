/*
 * Builds a full-screen splash layout whose background image is chosen from a config value. The
 * constructor sets the landscape image, then init replaces it with the landscape image when
 * "islandpro" is "0" and the portrait image otherwise. The page takes focus and swallows every key
 * and touch event, so nothing beneath it reacts while it is shown.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

public class Ry_WelcomePage extends LinearLayout{

    private Activity activity;
    private ImageView iv_logo;

    @SuppressWarnings("deprecation")
    public Ry_WelcomePage(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        init();
    }

    private void init() {

        if(OutilTool.readPropertites(activity, OutilString.CONFIG_FILE).get("islandpro").equals("0")){
            setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        }else {
            setBackgroundResource(OutilTool.getIdByName("hxmayi_port", "drawable", activity.getPackageName(), activity));
        }
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setFocusableInTouchMode(true);

    }

    /**
     * Converts dp to pixels with the current display density; e.g. 10 dp at density 2.0 gives 20
     * px.
     */
    private float dpTopx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return  true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
