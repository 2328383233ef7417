/*
 * Shows the certification-failed screen and forwards clicks on its three controls to the listener
 * that the host activity passes in. The lookups in initVariable only find the controls after
 * getContentView has inflated the layout into this view, so that must run first. initListener then
 * registers this view as the click handler for each control, which is why onClick tells them apart
 * by id. The isFullTime flag set at construction decides which of logout or continue-game is
 * visible.
 */
package prj.chameleon.certification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prj.chameleon.base.BaseRelativeLayout;
import prj.chameleon.util.ResourceUtils;

public class CertificationFailedView extends BaseRelativeLayout {
    private final boolean isFullTime;
    private TextView mContinueGame;
    private TextView mLogout;
    private Button mReVerify;
    /**
     * Owned by CertificationResultActivity; each click ends in one of its callbacks, which also
     * finish that activity.
     */
    private CertificationResultActivity.CertificationResultListener mCertificationResultListener;

    public CertificationFailedView(Context context, boolean isFullTime, CertificationResultActivity.CertificationResultListener certificationResultListener) {
        super(context);
        this.isFullTime = isFullTime;
        mCertificationResultListener = certificationResultListener;
    }

    @Override
    public void initVariable() {
        mContinueGame = (TextView) findViewById(ResourceUtils.getId(mContext, "agent_jh_continue_game"));
        mLogout = (TextView) findViewById(ResourceUtils.getId(mContext, "agent_jh_logout"));
        mReVerify = (Button) findViewById(ResourceUtils.getId(mContext, "agent_jh_re_verify"));
    }

    @Override
    public void initListener() {
        mLogout.setOnClickListener(this);
        mContinueGame.setOnClickListener(this);
        mReVerify.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // INVISIBLE rather than GONE keeps the hidden control's space, so the layout does not
        // shift between the two modes.
        if (isFullTime) {
            mLogout.setVisibility(VISIBLE);
            mContinueGame.setVisibility(INVISIBLE);
        } else {
            mLogout.setVisibility(INVISIBLE);
            mContinueGame.setVisibility(VISIBLE);
        }
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(mContext, "agent_jh_view_certification_failed"), this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The ids compared here come from the views resolved in initVariable, so onClick depends
        // on initVariable having run.
        if (id == mContinueGame.getId()) {
            mCertificationResultListener.onContinueGame();
        } else if (id == mLogout.getId()) {
            mCertificationResultListener.onLogout();
        } else if (id == mReVerify.getId()) {
            mCertificationResultListener.onReVerify();
        }
    }
}
