/*
 * Result panel for repeated certification failure, offering re-verify, customer service, and
 * either logout or continue. Each tap is forwarded to the CertificationResultListener supplied by
 * its creator. initView reads views that initVariable assigns, so it depends on initVariable
 * having run first.
 */
package prj.chameleon.certification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prj.chameleon.base.BaseRelativeLayout;
import prj.chameleon.util.ResourceUtils;

public class CertificationFailedMoreThanThreeView extends BaseRelativeLayout {
    private Button mReVerify;
    private TextView mLogout;
    private TextView mContinueGame;
    private TextView mCustomerService;
    /**
     * Final and set in the constructor; true shows logout and hides continue, false the reverse.
     * INVISIBLE keeps the hidden view's layout space.
     */
    private final boolean isFullTime;
    private final CertificationResultActivity.CertificationResultListener mCertificationResultListener;

    public CertificationFailedMoreThanThreeView(Context context, boolean isFullTime, CertificationResultActivity.CertificationResultListener certificationResultListener) {
        super(context);
        this.isFullTime = isFullTime;
        mCertificationResultListener = certificationResultListener;
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(mContext, "agent_jh_view_certification_failed_more_than_three"), this);
    }

    @Override
    public void initView() {
        if (isFullTime) {
            mLogout.setVisibility(View.VISIBLE);
            mContinueGame.setVisibility(View.INVISIBLE);
        } else {
            mLogout.setVisibility(View.INVISIBLE);
            mContinueGame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initVariable() {
        mContinueGame = (TextView) findViewById(ResourceUtils.getId(mContext, "agent_jh_continue_game"));
        mLogout = (TextView) findViewById(ResourceUtils.getId(mContext, "agent_jh_logout"));
        mReVerify = (Button) findViewById(ResourceUtils.getId(mContext, "agent_jh_re_verify"));
        mCustomerService = (TextView) findViewById(ResourceUtils.getId(mContext, "agent_jh_customer_service"));
    }

    @Override
    public void initListener() {
        mLogout.setOnClickListener(this);
        mContinueGame.setOnClickListener(this);
        mReVerify.setOnClickListener(this);
        mCustomerService.setOnClickListener(this);
    }

    /**
     * Matches the tapped view by id and only forwards the tap; the listener decides what happens.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == mContinueGame.getId()) {
            mCertificationResultListener.onContinueGame();
        } else if (id == mLogout.getId()) {
            mCertificationResultListener.onLogout();
        } else if (id == mReVerify.getId()) {
            mCertificationResultListener.onReVerify();
        } else if (id == mCustomerService.getId()) {
            mCertificationResultListener.onContactCustomerService();
        }
    }
}
