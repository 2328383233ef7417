/*
 * Defers building a custom RelativeLayout until it is attached. onAttachedToWindow then runs
 * getContentView, which returns nothing and so must inflate into the view itself, followed by the
 * three init steps.
 */
package prj.chameleon.base;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A view built from a layout. Subclasses set their fields after super(context), so the layout
 * is inflated and the init steps run when the view is first attached.
 */
public abstract class BaseRelativeLayout extends RelativeLayout implements View.OnClickListener {
    protected Context mContext;
    private boolean isInflated;

    public BaseRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a view that is detached and attached again from being built a second
        // time.
        if (!isInflated) {
            isInflated = true;
            getContentView();
            initVariable();
            initView();
            initListener();
        }
    }

    public abstract void getContentView();

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();
}
