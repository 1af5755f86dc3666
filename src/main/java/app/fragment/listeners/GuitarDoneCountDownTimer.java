/*
 * Runs a countdown for the fragment: each tick rewrites the right button's text, and the end of
 * the countdown hands over to GuitarFragment.showRewardAd.
 */
package app.fragment.listeners;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Counts down on the right button and shows the reward ad when the time runs out.
 */
public class GuitarDoneCountDownTimer extends CountDownTimer {
    public final GuitarFragment fragment;

    public GuitarDoneCountDownTimer(GuitarFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String template = fragment.getStringRes(R.string.alert_done_go);
        // Seconds are truncated, so 2999 ms shows as 2, and the number reaches the template as a
        // string.
        String countText = String.format(template, millisUntilFinished / 1000 + "");
        TextView btnRightAlertText = fragment.btnRightAlertText;
        // A null view skips only this tick's text; the countdown itself goes on.
        if (btnRightAlertText != null) {
            btnRightAlertText.setText(countText);
        }
    }

    @Override
    public void onFinish() {
        GuitarFragment.showRewardAd(fragment);
    }
}
