/*
 * Shows a dialog reporting a network failure with a single button whose clicks go straight to the
 * listener passed in. The constructor applies the dialog style to the context before inflating the
 * layout, so the inflated views pick up that theme. show sets the retry label and the error
 * message after the dialog appears, and does so each time it is shown.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.bravaRa.view.com.RyComDialog;

public class RySdkNetworkErrorDialog extends RyComDialog {
    private Button button;
    private TextView messageView;

    public RySdkNetworkErrorDialog(Context context,
                                   View.OnClickListener clickListener) {
        super(context);
        // The theme has to be set before View.inflate below, or the layout is inflated without the
        // dialog style.
        getContext().setTheme(
                OutilTool.getIdByName("ry_style_dialog", "style",
                        context.getPackageName(), context));
        View contentView = View
                .inflate(
                        getContext(),
                        OutilTool.getIdByName(
                                "ry_hymayi_layout_dialog_viewtypeone", "layout",
                                context.getPackageName(), context), null);
        setContentView(contentView);
        button = (Button) findViewById(OutilTool.getIdByName("button1", "id",
                context.getPackageName(), context));
        messageView = (TextView) findViewById(OutilTool.getIdByName(
                "hxmayi_id_dialog_title", "id", context.getPackageName(),
                context));
        button.setOnClickListener(clickListener);
    }

    @Override
    public void show() {
        super.show();

        button.setText("重试");
        messageView.setText("网络异常，请检查网络连接");

    }
}
