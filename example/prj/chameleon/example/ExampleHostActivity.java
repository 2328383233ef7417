// Example host: plays the game's part. Calls ChannelInterface from onCreate and from one button per job,
// forwards the lifecycle, and prints every callback.
package prj.chameleon.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

/**
 * Each button fires one ChannelInterface call, and every lifecycle override calls super before
 * forwarding the same event.
 */
public class ExampleHostActivity extends Activity {
    /** Every callback received, as printed. */
    public final List<String> callbacks = new ArrayList<String>();
    /**
     * Action type for the next role-data upload. It runs 1, 2, 3 and then back to 1.
     */
    private int roleAction = 1;

    /**
     * Builds a callback that tags each result with the given name, stores the line in callbacks
     * and prints it, so every ChannelInterface answer can be read afterwards.
     */
    private IDispatcherCb printer(final String name) {
        return new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                String line = name + " callback: code=" + retCode + " data=" + data;
                callbacks.add(line);
                System.out.println(line);
            }
        };
    }

    /**
     * Adds one button with the given label and click action to the end of the vertical layout.
     */
    private void button(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The login call also registers an account listener, and its logout notice is stored and
        // printed like any other callback.
        button(layout, "登录", v -> ChannelInterface.login(this, printer("login"), new IAccountActionListener() {
            @Override
            public void onAccountLogout() {
                callbacks.add("account logout");
                System.out.println("account logout");
            }
        }));
        button(layout, "支付", v -> {
            PayParam payParam = new PayParam();
            // Adding the current time in milliseconds makes every tap send a new order id, unless
            // two taps fall in the same millisecond.
            payParam.setOrderId("order" + System.currentTimeMillis());
            payParam.setServerId("1");
            payParam.setRealPayMoney(600);
            payParam.setProductCount(60);
            payParam.setProductName("元宝");
            payParam.setPayInfo("60元宝");
            payParam.setRoleId("role1");
            payParam.setRoleName("勇者");
            ChannelInterface.buy(this, payParam, printer("buy"));
        });
        button(layout, "角色数据", v -> {
            UserUploadParam param = new UserUploadParam();
            param.setActionType(roleAction);
            // roleAction % 3 + 1 gives 1 to 2, 2 to 3 and 3 to 1, so repeated taps go through all
            // three action types in turn.
            roleAction = roleAction % 3 + 1;
            param.setServerId("1");
            param.setServerName("一区");
            param.setRoleId("role1");
            param.setRoleName("勇者");
            param.setRoleLevel(10);
            param.setVipLevel(1);
            // Both times are in seconds. The creation time is set one hour, or 3600 s, before the
            // update time.
            param.setRoleCreateTime(System.currentTimeMillis() / 1000 - 3600);
            param.setRoleUpdateTime(System.currentTimeMillis() / 1000);
            ChannelInterface.uploadUserData(this, param);
            // uploadUserData takes no callback, so only the action type that was sent gets
            // printed.
            System.out.println("uploadUserData action " + param.getActionType());
        });
        button(layout, "玩家信息", v -> ChannelInterface.getPlayerInfo(this, printer("playerInfo")));
        button(layout, "注销", v -> ChannelInterface.logout(this, printer("logout")));
        button(layout, "退出", v -> ChannelInterface.exit(this, printer("exit")));
        setContentView(layout);
        // The channel hears about onCreate after the content view is set, and it is initialised
        // only after that.
        ChannelInterface.onCreate(this);
        ChannelInterface.init(this, false, printer("init"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelInterface.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities the channel started come back to this activity, so they must be
        // passed on for the channel to see them.
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelInterface.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are passed on in the same way, with the arrays left as they came.
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged(this, hasFocus);
    }
}
