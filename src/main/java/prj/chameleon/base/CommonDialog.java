/*
 * Non-cancelable alert with one or two buttons, set up in a fluent style. The setters store texts
 * and options, and onCreate, which runs on the first show, pushes them into views found by name
 * through ResourceUtils. Clicks go to the optional OnClickListener.
 */
package prj.chameleon.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prj.chameleon.util.ResourceUtils;

/** Title, message and one or two buttons (agent_jh_dialog_common). */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private String mTitle;
    private String mMessage;
    private String mPositive;
    private boolean isSingle;
    private OnClickListener mOnClickListener;
    private Button mPositiveButton;

    public interface OnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private CommonDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "agent_jh_base_dialog"));
    }

    /**
     * Returns a new dialog on every call, not a shared one.
     */
    public static CommonDialog getInstance(Context context) {
        return new CommonDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches do nothing, so the buttons are the only way out.
        setCancelable(false);
        setContentView(ResourceUtils.getLayoutId(getContext(), "agent_jh_dialog_common"));
        ((TextView) findViewById(ResourceUtils.getId(getContext(), "agent_jh_title"))).setText(mTitle);
        ((TextView) findViewById(ResourceUtils.getId(getContext(), "agent_jh_message"))).setText(mMessage);
        mPositiveButton = (Button) findViewById(ResourceUtils.getId(getContext(), "agent_jh_positive"));
        Button negative = (Button) findViewById(ResourceUtils.getId(getContext(), "agent_jh_negative"));
        // Without setPositive, the button keeps the text from the layout.
        if (mPositive != null) {
            mPositiveButton.setText(mPositive);
        }
        // setSingle(true) hides the negative button, leaving a single button.
        negative.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        mPositiveButton.setOnClickListener(this);
        negative.setOnClickListener(this);
    }

    /**
     * This fills the agent_jh_title view, not the window title. A value set after the first show
     * is not applied, because onCreate has already run.
     */
    public CommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        mPositive = positive;
        return this;
    }

    public CommonDialog setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener either button just dismisses. With one, the dialog stays open and the
        // listener must dismiss it.
        if (mOnClickListener == null) {
            dismiss();
        } else if (v == mPositiveButton) {
            mOnClickListener.onPositiveClick();
        } else {
            mOnClickListener.onNegativeClick();
        }
    }
}
