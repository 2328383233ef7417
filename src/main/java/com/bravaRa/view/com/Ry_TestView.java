/*
 * Shows a draggable panel that lists the shared log strings in BaseZHwanCore.strings, sized to 40%
 * of the screen in each direction and refreshed by a background polling thread. The constructor
 * inflates the layout, binds a CommonAdapter whose convert step calls dealInfo, starts getData,
 * and installs the close icon's touch handler. dealInfo tags each line by the statistics type it
 * contains, then matcherSearchTitle colours the keywords blue. The isLoop flag is shared between
 * the UI thread and the poller. A double tap on the close icon, or detaching the view, clears it
 * and ends polling.
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.CommonAdapter;
import com.lanvadex.msdk.api.ViewHolder;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ry_TestView extends RelativeLayout {
    private View view ;
    private Activity activity;
    private TextView tvInfo;
    private ListView lv;
    private ImageView ivClose;
    /**
     * Read by the polling thread and written on the UI thread, hence volatile; polling continues
     * only while it is true.
     */
    private volatile boolean isLoop = false;
    private BaseAdapter adapter;
    /**
     * List size at the last refresh; the adapter is notified only when the list grows past this
     * value.
     */
    private int count=0;
    /**
     * Substrings highlighted in every displayed line; matching ignores case because both sides are
     * lowercased.
     */
    private String[] keywords = new String[]{"&appid=", "pkid=", "&type="};
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Raw screen position of the last touch that started or advanced a drag.
     */
    int x = 0;
    int y = 0;
    private boolean isMove = false;
    private int ivCloseClickCount = 0;
    private long clickStartTime = 0;

    @SuppressLint("ClickableViewAccessibility")
    public Ry_TestView(Activity activity, final ZSResultListener zsResultListener) {
        super(activity);
        this.activity = activity;
        int layoutId = OutilTool.getIdByName("ry_item_test_view", "layout", activity);
        view = LayoutInflater.from(activity).inflate(layoutId,null);
        addView(view);
        ivClose = view.findViewById(OutilTool.getIdByName("iv_close", "id", activity));
        tvInfo = view.findViewById(OutilTool.getIdByName("tv_info", "id", activity));
        lv = view.findViewById(OutilTool.getIdByName("lv", "id", activity));

        WindowManager wm = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // Width and height are scaled from the real screen size, e.g. a 1080x1920 screen gives a
        // 432x768 panel.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width= (int) (screenWidth*0.4);
        layoutParams.height= (int) (screenHeight*0.4);
        adapter=new CommonAdapter<String>(activity, BaseZHwanCore.strings, OutilTool.getIdByName("ry_item_test_simple_list", "layout", activity)){
            @Override
            public void convert(ViewHolder holder, String item) {
                dealInfo(holder,item);
            }
        };
        lv.setAdapter(adapter);

        // The flag must be set before getData starts, or the thread's while check fails at once
        // and it exits.
        isLoop = true;
        getData(activity);

        ivClose.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consumed = false;
                // DOWN and MOVE return true so the icon keeps receiving the gesture; UP returns
                // false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        consumed = true;
                        isMove= false;
                        break;
                    case MotionEvent.ACTION_UP:
                        consumed= false;
                        // A release counts as a tap only if no drag step happened since DOWN.
                        if (!isMove) {
                            // two taps within 2 seconds close the view
                            if(System.currentTimeMillis()-clickStartTime>2000){
                                ivCloseClickCount =1;
                            }else{
                                ivCloseClickCount++;
                            }
                            clickStartTime=System.currentTimeMillis();
                            // With no listener the taps are still counted, but nothing closes the
                            // panel and polling keeps running.
                            if(zsResultListener!=null && ivCloseClickCount >=2){
                                zsResultListener.onSuccess(null);
                                ivCloseClickCount =0;
                                isLoop=false;
                            }

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int nowX = (int) event.getRawX();
                        int nowY = (int) event.getRawY();
                        int movedX = nowX - x;
                        int movedY = nowY - y;
                        // A move of (30, 40) pixels gives a distance of exactly 50 and is ignored;
                        // only more than 50 pixels starts dragging.
                        double distance = Math.sqrt(movedX * movedX + movedY * movedY);
                        if (distance > 50) {
                            isMove = true;
                            moveView(view, (int) event.getRawX(), (int) event.getRawY());
                            // The anchor resets after each step, so every further step needs
                            // another 50 pixels of travel.
                            x = (int) event.getRawX();
                            y = (int) event.getRawY();
                        }
                        consumed = true;
                        break;
                }
                return consumed;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Polling ends with the panel, however it was taken off the screen.
        isLoop = false;
    }

    private void getData(final Activity activity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps 500 ms and then posts the check to the UI thread, so the adapter is only
                // touched there. A final check may still be posted after isLoop turns false.
                while (isLoop){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(lv!=null){
                                int nowCount= BaseZHwanCore.strings.size();
                                // If the list shrinks, no refresh happens until it grows past the
                                // old count, e.g. count 5, cleared, then 3 entries: nothing is
                                // notified.
                                if(nowCount>count){
                                    count=nowCount;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the display text for one row. Lines containing the base URL get a statistics prefix
     * chosen by the first matching type tag in the order listed, e.g. one with "&type=role&"
     * becomes "统计【role】" plus the line. A line equal to the base URL is first prefixed with "日志：".
     */
    private void dealInfo(final ViewHolder holder, String item) {
        TextView tv=holder.getConvertView().findViewById(android.R.id.text1);
        if(item.contentEquals(OutilString.BASE_URL)){
            item = "日志：" + item;
        }
        if(isExist(item, OutilString.BASE_URL)){
            if (isExist(item, "&type=login&")) {
                item = "统计【login】" + item;
            } else if (isExist(item, "&type=open&")) {
                item = "统计【open】" + item;
            } else if (isExist(item, "&type=entry&")) {
                item = "统计【entry】" + item;
            } else if (isExist(item, "&type=role&")) {
                item = "统计【role】" + item;
            } else if (isExist(item, "&type=level&")) {
                item = "统计【level】" + item;
            } else if (isExist(item, "&type=game_view&")) {
                item = "统计【game_view】" + item;
            } else if (isExist(item, "&type=online&")) {
                item = "统计【online】" + item;
            } else {
                item = "统计：" + item;
            }
        }
        tv.setText(matcherSearchTitle(Color.BLUE, item, keywords));
    }
    /**
     * The keyword is compiled as a regular expression, so metacharacters in it change what
     * matches; a new Pattern is compiled on every call.
     */
    public static boolean isExist(String origStr, String keyword) {
        Pattern p = Pattern.compile(keyword);
        Matcher m = p.matcher(origStr);
        return m.find();
    }
    public static SpannableString matcherSearchTitle(int color, String text, String[] vals) {
        // Matching runs on the lowercased copy, and the spans use its offsets on the original
        // text, e.g. "x&APPID=1" highlights positions 1 to 8.
        String lowerText = text.toLowerCase();
        SpannableString spannableString = new SpannableString(text);
        for (String val : vals) {
            String key = val.toLowerCase();
            Pattern pattern = Pattern.compile(key);
            Matcher matcher = pattern.matcher(lowerText);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return  true;
    }
    private void moveView(View view, int x, int y) {
        // Dividing by 1 puts the panel's right edge at the finger. With a 432 px wide panel on a
        // 1080 px screen, x = 200 gives -232, which is clamped to 0.
        int l = x - view.getWidth() / 1;
        if (l < 0) {
            l = 0;
        }
        if (l > screenWidth - view.getWidth()) {
            l = screenWidth - view.getWidth();
        }
        // The top edge sits 50 px above the finger and is clamped so the whole panel stays on
        // screen.
        int t = y - 50;
        if (t < 0) {
            t = 0;
        }
        if (t > screenHeight - view.getHeight()) {
            t = screenHeight - view.getHeight();
        }
        int r = l + view.getWidth();
        int b = t + view.getHeight();
        view.layout(l, t, r, b);   //设置控件在布局中的位置，四个参数分别代表左、上、右、下的坐标
    }

}
