/*
 * Host activity for the certification result screen, which chooses one of three views from the
 * singleton's CertificationInfo. The listener field turns each view's button into an action:
 * logout, exit the process, re-verify, contact support or resume timing. Every action except
 * contacting support finishes this activity. The back key is disabled, so the user can only leave
 * through one of these callbacks.
 */
package prj.chameleon.certification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CertificationResultActivity extends Activity implements View.OnClickListener {
    /**
     * Shared with whichever view getContentView builds, so all three views send their clicks here.
     */
    private final CertificationResultListener mCertificationResultListener = new CertificationResultListener() {
        @Override
        public void onLogout() {
            CertificationAction.getInstance().getCertificationListener().onLogout();
            finish();
        }

        @Override
        public void onExit() {
            finish();
            // finish only schedules the close; System.exit then terminates the whole process at
            // once.
            System.exit(0);
        }

        @Override
        public void onContactCustomerService() {
            // This is the only action that keeps this activity open, so the user comes back to it
            // from the support screen.
            startActivity(new Intent(CertificationResultActivity.this, CustomerServiceActivity.class));
        }

        @Override
        public void onReVerify() {
            Intent intent = new Intent();
            intent.setClass(CertificationResultActivity.this, CertificationActivity.class);
            startActivity(intent);
            // Finishing after the start keeps the result screen off the back stack behind the new
            // certification form.
            finish();
        }

        @Override
        public void onContinueGame() {
            CertificationAction.getInstance().restartToCalculateGameTime(CertificationResultActivity.this);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
    }

    /**
     * Status 1 means in progress and shows the process view. Otherwise the failure count decides:
     * for example 2 gives CertificationFailedView, while 3 or more gives
     * CertificationFailedMoreThanThreeView.
     */
    public View getContentView() {
        final boolean isFullTime = CertificationAction.getInstance().isFullTime();
        final CertificationInfo certificationInfo = CertificationAction.getInstance().getCertificationInfo();
        if (certificationInfo.getCertificationStatus() == 1) {
            return new CertificationProcessView(this, isFullTime, certificationInfo.getSceneType(), mCertificationResultListener);
        } else {
            if (certificationInfo.getCertificationFailureTime() < 3) {
                return new CertificationFailedView(this, isFullTime, mCertificationResultListener);
            } else {
                return new CertificationFailedMoreThanThreeView(this, isFullTime, mCertificationResultListener);
            }
        }
    }

    /**
     * Left empty so the back key cannot close the screen without a choice being made.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {

    }

    protected interface CertificationResultListener {
        void onLogout();

        void onExit();

        void onContactCustomerService();

        void onReVerify();

        void onContinueGame();
    }
}
