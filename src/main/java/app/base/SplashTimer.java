/*
 * Countdown with no per-tick work: when the full duration passes it calls
 * StartingActivity.goToNav, unlike SplashCountdownTimer, which also updates the skip label on
 * every tick.
 */
package app.base;

import android.os.CountDownTimer;

import com.selvivo.guitarcn.StartingActivity;

public class SplashTimer extends CountDownTimer {
    public final StartingActivity activity;

    public SplashTimer(StartingActivity startingActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = startingActivity;
    }

    @Override
    public void onFinish() {
        StartingActivity.goToNav(this.activity);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
