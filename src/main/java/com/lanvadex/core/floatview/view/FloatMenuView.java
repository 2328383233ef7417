package com.lanvadex.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;

/**
 * The float ball: a tap on the ball opens the user centre, the toggle beside it opens a menu with
 * the user centre and the customer-service centre. Dragging the ball moves the window.
 */
public class FloatMenuView extends LinearLayout {
    private TextView tvBall;
    private ImageView ivRedDot;
    private LinearLayout llMenu;
    private OnFloatMenuListener listener;
    private float lastX, lastY;
    private boolean isMove;
    private int touchSlop;

    public interface OnFloatMenuListener {
        void onUserCenter();

        void onClientService();

        void onMove(int dx, int dy);
    }

    public FloatMenuView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(OutilTool.getIdByName("ry_float_menu", "layout", context), this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tvBall = (TextView) findViewById(OutilTool.getIdByName("tv_float_ball", "id", context));
        ivRedDot = (ImageView) findViewById(OutilTool.getIdByName("iv_float_red_dot", "id", context));
        llMenu = (LinearLayout) findViewById(OutilTool.getIdByName("ll_float_menu", "id", context));
        tvBall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llMenu.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onUserCenter();
                }
            }
        });
        findViewById(OutilTool.getIdByName("tv_float_menu_toggle", "id", context)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llMenu.setVisibility(llMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(OutilTool.getIdByName("tv_float_user_center", "id", context)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tvBall.performClick();
            }
        });
        findViewById(OutilTool.getIdByName("tv_float_client_service", "id", context)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llMenu.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onClientService();
                }
            }
        });
        tvBall.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - lastX);
                        int dy = (int) (event.getRawY() - lastY);
                        if (isMove || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            isMove = true;
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            if (listener != null) {
                                listener.onMove(dx, dy);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isMove) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
    }

    public void setOnFloatMenuListener(OnFloatMenuListener listener) {
        this.listener = listener;
    }

    public void setRedDot(boolean show) {
        ivRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isRedDotShowing() {
        return ivRedDot.getVisibility() == View.VISIBLE;
    }

    /**
     * Red dot while the account is not certified or messages are unread.
     */
    public static void updateRedDot(String uid, Context context) {
        int ageCertification = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE)
                .getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
        FloatMenuView view = FloatViewManager.getFloatManager(context).getFloatView();
        if (view != null) {
            view.setRedDot(ageCertification == GameTimeStatisticUtil.AGE_UNAUTHORIZED || BaseZHwanCore.unreadCount > 0);
        }
    }
}
