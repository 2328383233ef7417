/*
 * Template for SDK screens: a subclass supplies a layout id and three init steps, and onCreate
 * runs them in a fixed order.
 */
package prj.chameleon.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/** Sets the layout of getContentView(), then runs initVariable, initView and initListener. */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // A window feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
        // This runs after setContentView, so findViewById in initVariable finds the layout's
        // views.
        initVariable();
        initView();
        initListener();
    }

    public abstract int getContentView();

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();
}
