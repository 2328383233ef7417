/*
 * Tells a user who needs no real-name check that the play-time or payment limit is reached,
 * offering certification, logout or continuing. The LIMIT_TYPE extra picks the layout and is
 * forwarded to CertificationActivity. When the activity is reused, onNewIntent replaces the intent
 * and then rebuilds the screen from it.
 */
package prj.chameleon.certification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prj.chameleon.base.BaseActivity;
import prj.chameleon.util.ResourceUtils;

/**
 * 用于显示无需实名用户超出游戏时长之后不能继续游戏
 * 需要传递LIMIT_TYPE常量
 */
public class NoCertificationLimitTipActivity extends BaseActivity {
    /**
     * Values of the LIMIT_TYPE extra; getContentView compares only against GAME_TIME_LIMIT, so
     * PAY_LIMIT and any other value get the pay layout.
     */
    static final int GAME_TIME_LIMIT = 1;
    public static final String LIMIT_TYPE="LIMIT_TYPE";
    static final int PAY_LIMIT = 2;
    private Button mConfirm;
    private TextView mLogout;
    private TextView mContinueGame;
    private int mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Must come first, because getContentView reads LIMIT_TYPE from getIntent() and would
        // otherwise use the old value.
        setIntent(intent);
        // Called for its side effect of updating mViewType; the returned layout id is discarded
        // here.
        getContentView();
        onCreate(new Bundle());
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mConfirm = (Button) findViewById(ResourceUtils.getId(this, "agent_jh_confirm"));
        mLogout = (TextView) findViewById(ResourceUtils.getId(this, "agent_jh_logout"));
        mContinueGame = (TextView) findViewById(ResourceUtils.getId(this, "agent_jh_continue_game"));
    }

    @Override
    public void initListener() {
        mConfirm.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        // Null-checked because only one of the two layouts may contain the continue-game view.
        if (mContinueGame != null) {
            mContinueGame.setOnClickListener(this);
        }
    }

    @Override
    public int getContentView() {
        // getInt returns 0 when the key is absent, and 0 selects the pay-limit layout.
        mViewType = getIntent().getExtras().getInt(NoCertificationLimitTipActivity.LIMIT_TYPE);
        if (mViewType == GAME_TIME_LIMIT) {
            return ResourceUtils.getLayoutId(this, "agent_jh_activity_no_certification_game_time_limit_tip");
        } else {
            return ResourceUtils.getLayoutId(this, "agent_jh_activity_no_certification_pay_limit_tip");
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == mConfirm.getId()) {
            confirm();
        }else if (id == mLogout.getId()) {
            logout();
        } else if (id == mContinueGame.getId()) {
            // Finishes first, then restarts play-time counting through the singleton with this
            // activity as the context.
            finish();
            CertificationAction.getInstance().restartToCalculateGameTime(this);
        }
    }

    private void confirm() {
        final Intent intent = new Intent();
        intent.setClass(this, CertificationActivity.class);
        // Forwards the limit type so CertificationActivity receives the same LIMIT_TYPE this
        // screen was opened with.
        intent.putExtra(LIMIT_TYPE, mViewType);
        startActivity(intent);
        finish();
    }

    private void logout() {
        CertificationAction.getInstance().getCertificationListener().onLogout();
        finish();
    }
}
