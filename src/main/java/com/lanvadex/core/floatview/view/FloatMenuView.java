/*
 * Inflates the float ball layout by resource name and wires four click targets: the ball, a toggle
 * that shows or hides the menu row, and menu entries for the user centre and customer service,
 * which close the menu before calling the listener. The user-centre entry reuses the ball's
 * handler. The static updateRedDot combines the account's stored certification with the global
 * unread count and applies the result to the view held by FloatViewManager.
 */
package com.lanvadex.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;

/**
 * The float ball: a tap on the ball opens the user centre, the toggle beside it opens a menu with
 * the user centre and the customer-service centre.
 */
public class FloatMenuView extends LinearLayout {
    private TextView tvBall;
    private ImageView ivRedDot;
    private LinearLayout llMenu;
    /**
     * May be null; a click then only closes the menu.
     */
    private OnFloatMenuListener listener;

    public interface OnFloatMenuListener {
        void onUserCenter();

        void onClientService();
    }

    public FloatMenuView(Context context) {
        super(context);
        // The layout and the ids are resolved by name through OutilTool, not through generated R
        // fields.
        LayoutInflater.from(context).inflate(OutilTool.getIdByName("ry_float_menu", "layout", context), this);
        tvBall = (TextView) findViewById(OutilTool.getIdByName("tv_float_ball", "id", context));
        ivRedDot = (ImageView) findViewById(OutilTool.getIdByName("iv_float_red_dot", "id", context));
        llMenu = (LinearLayout) findViewById(OutilTool.getIdByName("ll_float_menu", "id", context));
        tvBall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed first, so it is hidden when the user centre opens.
                llMenu.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onUserCenter();
                }
            }
        });
        findViewById(OutilTool.getIdByName("tv_float_menu_toggle", "id", context)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the menu row between VISIBLE and GONE.
                llMenu.setVisibility(llMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(OutilTool.getIdByName("tv_float_user_center", "id", context)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the ball's handler, so both paths close the menu and call
                // onUserCenter.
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
    }

    public void setOnFloatMenuListener(OnFloatMenuListener listener) {
        this.listener = listener;
    }

    public void setRedDot(boolean show) {
        // GONE rather than INVISIBLE, so a hidden dot takes no layout space.
        ivRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Red dot while the account is not certified or messages are unread.
     */
    public static void updateRedDot(String uid, Context context) {
        // An account with nothing stored counts as AGE_ADULT, so it gets no dot for certification,
        // only for unread messages.
        int ageCertification = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE)
                .getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
        // Getting the manager also attaches it to this context's activity, which can move the
        // ball; a null view means the ball was never built there.
        FloatMenuView view = FloatViewManager.getFloatManager(context).getFloatView();
        if (view != null) {
            view.setRedDot(ageCertification == GameTimeStatisticUtil.AGE_UNAUTHORIZED || BaseZHwanCore.unreadCount > 0);
        }
    }
}
