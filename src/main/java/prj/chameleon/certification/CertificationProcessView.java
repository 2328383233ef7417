/*
 * Shows the "certification submitted, awaiting result" screen, with a message and one action
 * button whose meaning depends on the time-limit state. initView sets the label from isFullTime
 * and the singleton's force-certification status. onClick checks that same condition again to
 * decide whether the button exits or continues the game. Logout and the button both forward to the
 * listener supplied by CertificationResultActivity.
 */
package prj.chameleon.certification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prj.chameleon.base.BaseRelativeLayout;
import prj.chameleon.util.ResourceUtils;

public class CertificationProcessView extends BaseRelativeLayout {
    private final boolean isFullTime;
    private final int mViewType;
    /**
     * Package-private, unlike the other fields, but only read from within this class here.
     */
    CertificationResultActivity.CertificationResultListener mCertificationResultListener;
    private TextView mLogout;
    private Button mButton;
    private TextView mTextView;

    public CertificationProcessView(Context context, boolean isFullTime, int viewType, CertificationResultActivity.CertificationResultListener certificationResultListener) {
        super(context);
        this.isFullTime = isFullTime;
        mViewType = viewType;
        mCertificationResultListener = certificationResultListener;
    }

    @Override
    public void initVariable() {
        mLogout = (TextView) findViewById(ResourceUtils.getId(mContext, "agent_jh_logout"));
        mButton = (Button) findViewById(ResourceUtils.getId(mContext, "agent_jh_button"));
        mTextView = (TextView) findViewById(ResourceUtils.getId(mContext, "agent_jh_text"));
    }

    @Override
    public void initListener() {
        mLogout.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
                              //防沉迷
        if (isFullTime && CertificationAction.getInstance().getForceCertificationStatus() == 2) {
            // The label uses the same condition as onClick, so "退出游戏" maps to onExit and "继续游戏" to
            // onContinueGame.
            mButton.setText("退出游戏");
        } else {
            mButton.setText("继续游戏");
        }
        // viewType is the scene type from CertificationInfo: 1 gives the guest one-hour-in-15-days
        // notice, any other value gives the payment-protection notice.
        if (mViewType == 1 ) {
            mTextView.setText("根据国家相关法规要求，游客账号15天内只能体验1小时游戏。完成实名认证后方可体验完整游戏内容。\n\n" +
                    "您已成功提交实名认证信息，认证结果将在48小时内返回，请耐心等待认证结果返回。");
        } else {
            mTextView.setText("为了保护您的财产安全，系统已为您开启保护模式，请耐心等候【实名信息】验证通过后再进行充值。认证结果将在48小时内返回。");
        }
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(mContext, "agent_jh_view_certification_process"), this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == mLogout.getId()) {
            mCertificationResultListener.onLogout();
        } else if (id == mButton.getId()) {
            // The status is read again at click time rather than cached, so the action follows the
            // singleton's current value.
            if (isFullTime && CertificationAction.getInstance().getForceCertificationStatus() == 2) {
                mCertificationResultListener.onExit();
            } else {
                mCertificationResultListener.onContinueGame();
            }
        }
    }
}
