/*
 * Shows a non-cancelable dialog telling the user the update package has finished downloading and
 * asking whether to install it. Cancel closes the dialog, finishes the host activity and ends the
 * process. Confirm first requests external storage permission through ChannelInterface: if it is
 * granted, DownLoadManager installs the APK and the app then exits the same way, and if it is
 * denied, UpdateAction shows its permission tips. The Context passed to the constructor is cast to
 * Activity throughout, so it must be an Activity.
 */
package prj.chameleon.update.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.permission.api.Action;
import prj.chameleon.permission.entity.PermissionParam;
import prj.chameleon.update.DownLoadManager;
import prj.chameleon.update.UpdateAction;
import prj.chameleon.util.ResourceUtils;

public class InstallTipDialog extends Dialog {

    private Context mActivity;
    private TextView mInstallTip;
    private Button mCancel;
    private Button mConfirm;
    public InstallTipDialog(Context context) {
        super(context);
        mActivity = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog, so the user has to choose one of
        // the two buttons.
        setCancelable(false);
        initView();
    }

    private void initView(){
        // The theme is applied before setContentView so the inflated layout picks it up; resource
        // ids are looked up by name through ResourceUtils.
        getContext().setTheme(ResourceUtils.getStyleId(mActivity,"agent_jh_base_dialog"));
        setContentView(ResourceUtils.getLayoutId(mActivity,"agent_jh_dialog_install_tip"));
        mInstallTip = (TextView)findViewById(ResourceUtils.getId(mActivity,"agent_jh_install_tip"));
        mCancel = (Button)findViewById(ResourceUtils.getId(mActivity,"agent_jh_cancel"));
        mConfirm = (Button)findViewById(ResourceUtils.getId(mActivity,"agent_jh_confirm"));

        mInstallTip.setText(String.format("更新包下载已完成，是否安装?"));
        setOnClick();
    }

    public void setOnClick(){
        // One listener serves both buttons and tells them apart by comparing the clicked view with
        // each field.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == mCancel){
                    dismiss();
                    ((Activity)mActivity).finish();
                    System.exit(0);
                }
                if(v == mConfirm){
                    installApk();
                }
            }
        };
        mConfirm.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
    }

    public void installApk(){ // 打开安装包
        List<PermissionParam> permissionList = new ArrayList<>();
        PermissionParam storagePermission = new PermissionParam();
        storagePermission.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storagePermission.setDeniedText("访问存储权限：用于打开安装更新包");
        permissionList.add(storagePermission);
        ChannelInterface.requestPermissions((Activity) mActivity,permissionList, new Action() {
            @Override
            public void onAction(int resultCode, List<PermissionParam> grantPermission, List<PermissionParam> deniedPermission) {
                // Result 0 installs and then exits, result 1 shows the permission tips and leaves
                // the dialog open so the user can confirm again, and any other result does
                // nothing.
                switch (resultCode){
                    case 0:
                        DownLoadManager.getInstance(mActivity).installApk(mActivity);
                        dismiss();
                        ((Activity)mActivity).finish();
                        System.exit(0);
                        break;
                    case 1:
                        UpdateAction.getInstance().permissionTips((Activity) mActivity);
                        break;
                }
            }
        });
    }
}
