/*
 * A dialog that builds a share line once in onCreate, from the app name and a page link made from
 * ZsPlatform.init's game and package ids. The share button hands that text to the system chooser
 * and closes; the close icon only closes. ZsPlatform.init must be set before the first show.
 */
package com.bravaRa.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * Shares the game's download page through the system chooser.
 */
public class RyShareDialog extends RyComDialog {
    private Context mContext;

    public RyShareDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OutilTool.getIdByName("ry_share_dialog", "layout", mContext));
        final String link = OutilString.ApiGetPage + "?gid=" + ZsPlatform.init.getGameid() + "&pkid=" + ZsPlatform.init.getPkid();
        // The shared text is the app name and the link, with one space between them.
        final String text = OutilTool.getAppName(mContext) + " " + link;
        findViewById(OutilTool.getIdByName("tv_share", "id", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                Intent chooser = Intent.createChooser(send, "分享给好友");
                // mContext may not be an Activity, and starting an activity from any other Context
                // needs FLAG_ACTIVITY_NEW_TASK.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(chooser);
                // The dialog closes after the chooser starts, whether or not the user shares.
                dismiss();
            }
        });
        findViewById(OutilTool.getIdByName("iv_share_close", "id", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
