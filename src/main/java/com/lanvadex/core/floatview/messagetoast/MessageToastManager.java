/*
 * Shows one title-and-content toast as an application window over whichever activity OutilTool
 * reports as on top. getInstance hands out a shared manager. showFloatToast first calls
 * createFloatToastView to build the view and its window params when either is missing or the top
 * activity has changed, then adds the view to the window manager. dismissFloatToast and
 * releaseFloatToast remove it again. All three share the isMessageToastShowing flag, which stops a
 * second add while the toast is up. Taps on the view reach the listener set here through the
 * view's own listener.
 */
package com.lanvadex.core.floatview.messagetoast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanvadex.means.OutilTool;

public class MessageToastManager implements FloatToast {
    private static MessageToastManager instance;
    private MessageToastView mMessageToastView;
    private WindowManager.LayoutParams mMessageToastViewParams;
    private WindowManager mWindowManager;
    /**
     * Set true only after addView succeeds, and false on dismiss or release. Because it is
     * volatile, a read on another thread sees the latest write.
     */
    public volatile boolean isMessageToastShowing = false;
    private OnMessageToastClickListener messageToastClickListener;

    /**
     * Creates the instance on first use. The method is synchronized, so concurrent first calls
     * cannot each construct one.
     */
    public static synchronized MessageToastManager getInstance() {
        if (instance == null) {
            instance = new MessageToastManager();
        }
        return instance;
    }

    public void setOnMessageToastClickListener(OnMessageToastClickListener listener) {
        this.messageToastClickListener = listener;
    }

    /**
     * The window manager comes from whatever activity is on top when the singleton is created, and
     * again each time the toast view is built.
     */
    public MessageToastManager() {
        if (null != OutilTool.getTopActivityInstance()) {
            mWindowManager = (WindowManager)OutilTool. getTopActivityInstance().getSystemService(
                    Context.WINDOW_SERVICE);
        }
    }

    @Override
    public void showFloatToast(String msgTitle, String msgContent) {
        if (null != OutilTool.getTopActivityInstance()) {
            // View and params are reused while the same activity is on top, else built over it.
            if (mMessageToastView == null || mMessageToastViewParams == null
                    || mMessageToastView.getContext() != OutilTool.getTopActivityInstance()) {
                createFloatToastView();
            }
            showFloatToastView(msgTitle, msgContent);
        }
    }

    @Override
    public void dismissFloatToast() {
        // Does nothing when there is no top activity or the flag is already false. The parent
        // check keeps removeViewImmediate from being called on a view that is no longer attached
        // to a window.
        if (null != OutilTool.getTopActivityInstance() && isMessageToastShowing) {
            if (mMessageToastView.getParent()!=null) {
                mWindowManager.removeViewImmediate(mMessageToastView);
            }
            isMessageToastShowing = false;
        }

    }

    /**
     * 创建消息提示View
     */
    private void createFloatToastView() {
        // The window manager is fetched again so it belongs to the same activity the new view is
        // built on.
        mWindowManager = (WindowManager) OutilTool.getTopActivityInstance().getSystemService(Context.WINDOW_SERVICE);
        mMessageToastView = new MessageToastView(OutilTool.getTopActivityInstance());
        mMessageToastViewParams = new WindowManager.LayoutParams();
        mMessageToastViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mMessageToastViewParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the toast reach the activity below it.
        // NOT_FOCUSABLE leaves key focus with that activity. LAYOUT_NO_LIMITS allows placement
        // beyond the screen edges.
        mMessageToastViewParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mMessageToastViewParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The view reports the WRAP_CONTENT value set in its constructor, not measured pixels, so
        // the window sizes itself to the content.
        mMessageToastViewParams.width = mMessageToastView.getViewWidth();
        mMessageToastViewParams.height = mMessageToastView.getViewHeight();
        mMessageToastViewParams.x = 0;
        // This 100 px offset from the top is the default; setParams on the next line replaces it
        // with 260 when the screen is taller than it is wide.
        mMessageToastViewParams.y = 100;
        mMessageToastViewParams.windowAnimations = OutilTool.getIdByName("MessageToastViewAnimation",
                "style", OutilTool.getTopActivityInstance());
        mMessageToastView.setParams(mMessageToastViewParams);
        // The outer listener is read at click time, so a listener set after the view was built
        // still receives taps.
        mMessageToastView.setOnMessageToastClickListener(new MessageToastView.OnMessageToastClickListener() {
            @Override
            public void onClick() {
                if (messageToastClickListener != null) {
                    messageToastClickListener.onClick();
                }
            }
        });

    }

    private void showFloatToastView(String msgTitle, String msgContent) {
        // The flag and the parent check together keep the same view from being added twice, and
        // nothing is added over an activity that is finishing.
        if (null != OutilTool.getTopActivityInstance() && !isMessageToastShowing
                && mMessageToastView.getParent() == null
                && !OutilTool.getTopActivityInstance().isFinishing()) {
            mMessageToastView.setMessageTitle(msgTitle);
            mMessageToastView.setMessageContent(msgContent);
            mWindowManager.addView(mMessageToastView, mMessageToastViewParams);
            isMessageToastShowing = true;
        }

    }
    private void showFloatToastView(String msgTitle, String msgContent,int time) {
        if (null != OutilTool.getTopActivityInstance() && !isMessageToastShowing
                && mMessageToastView.getParent() == null
                && !OutilTool.getTopActivityInstance().isFinishing()) {
            mMessageToastView.setMessageTitle(msgTitle);
            mMessageToastView.setMessageContent(msgContent);
            mWindowManager.addView(mMessageToastView, mMessageToastViewParams);
            isMessageToastShowing = true;
            this.setMessageToastDismissTicking(time);
        }

    }
    /**
     * message toast隐藏计时器
     */
    private void setMessageToastDismissTicking(int time) {
        // Posts dismissFloatToast to run after time milliseconds on the handler's looper thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissFloatToast();
            }
        },time);

    }
    /**
     * Created with no looper argument while the instance is being constructed, so it posts to the
     * looper of the thread that first called getInstance.
     */
    private Handler handler = new Handler();

    @Override
    public void releaseFloatToast() {
        // Detaches the view only if it is still attached. The flag is then cleared whether or not
        // anything was attached.
        if (mMessageToastView !=null && mWindowManager!=null) {
            if (mMessageToastView.getParent()!=null) {
                mWindowManager.removeViewImmediate(mMessageToastView);
            }

        }
        // The view goes with its activity; the next show builds one over the activity then on top.
        mMessageToastView = null;
        isMessageToastShowing = false;
    }

    public interface OnMessageToastClickListener {
        void onClick();
    }
}
