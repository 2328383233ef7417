/*
 * Inflates a layout holding a title and a content text view, records its requested size and the
 * screen size once at construction, and reports taps through a one-method listener with a
 * two-second debounce. The manager reads the size for its window params, calls setParams to pick
 * the vertical offset, and sets both texts before each show.
 */
package com.lanvadex.core.floatview.messagetoast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

public class MessageToastView extends LinearLayout {
    /**
     * Starts at construction time, so taps in the first 2000 ms after the view is created are also
     * ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private TextView tvMessageTitle;
    private TextView tvMessageContent;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    private OnMessageToastClickListener messageToastClickListener;

    public interface OnMessageToastClickListener {
        void onClick();
    }

    public void setOnMessageToastClickListener(OnMessageToastClickListener listener) {
        this.messageToastClickListener = listener;
    }

    public MessageToastView(Context context) {
        super(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        final   int viewId= OutilTool.getIdByName("ry_message_toast","layout",context);
        View view = layoutInflater.inflate(viewId, this);
        tvMessageTitle = (TextView) view.findViewById(OutilTool.getIdByName(
                "tv_message_title","id", context));
        tvMessageContent = (TextView) view.findViewById(OutilTool.getIdByName(
                "tv_message_content","id", context));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        // Both values are the WRAP_CONTENT constant from the params set just above, not measured
        // sizes.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;

        // Read once here, so a rotation after construction does not change the offset chosen in
        // setParams.
        screenWidth = windowManager.getDefaultDisplay().getWidth(); // 屏幕宽度

        screenHeight = windowManager.getDefaultDisplay().getHeight(); // 屏幕高度

    }

    public void setParams(WindowManager.LayoutParams params) {
        // Portrait means width < height. A square or landscape screen leaves params.y as the
        // caller set it.
        if (screenWidth < screenHeight) { // 竖屏
            params.y = 260;

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_UP counts as a tap. Returning true for every event consumes the whole
        // gesture, so the UP event reaches this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onClick();
            performClick();
        }
        return true;
    }

    private void onClick() {
        if (messageToastClickListener != null) {
            long nowTime = System.currentTimeMillis();
            // The timestamp moves only when a tap fires. Example: taps at t = 10,000 and 11,500
            // ms; the second is ignored, and a third at 12,100 fires because it is more than 2000
            // ms after 10,000.
            if (nowTime - lastClickTime > 2000) {
                messageToastClickListener.onClick();
                lastClickTime = nowTime;

            }

        }

    }

    public void setMessageTitle(String msgTitle) {
        tvMessageTitle.setText(msgTitle);
    }

    public void setMessageContent(String msgContent) {

        tvMessageContent.setText(msgContent);

    }

    public int getViewHeight() {
        return viewHeight;

    }

    public int getViewWidth() {
        return viewWidth;

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


}
