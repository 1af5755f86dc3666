/*
 * Countdown for the splash ad: each tick writes the remaining whole seconds into the skip label
 * through the ad_jump format string, and on finish it sends the activity on via goToNav.
 */
package app.base;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.StartingActivity;

public class SplashCountdownTimer extends CountDownTimer {
    public final StartingActivity activity;

    public SplashCountdownTimer(StartingActivity startingActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = startingActivity;
    }

    @Override
    public void onFinish() {
        StartingActivity.goToNav(this.activity);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms left shows 2; skipText may be null, hence the
        // check before setting it.
        String format = String.format(this.activity.getStringById(R.string.ad_jump), "" + millisUntilFinished / 1000L);
        TextView textView = this.activity.skipText;
        if (textView != null) {
            textView.setText(format);
        }
    }
}
