package app.fragment.listeners;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Countdown that writes the remaining seconds into the ukulele dialog's right button on each tick,
 * then shows the reward ad when time runs out.
 */
public class UkuleleDialogTimer extends CountDownTimer {
    public final UkuleleFragment fragment;

    public UkuleleDialogTimer(UkuleleFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String template = fragment.getStringRes(R.string.alert_done_go);
        // Remaining time is cut to whole seconds and passed to the template as a string; for
        // example, 4999 ms shows as 4.
        String countText = String.format(template, millisUntilFinished / 1000 + "");
        TextView rightBtnView = fragment.rightBtnView;
        // The button may be absent, for example before the dialog is built, so the tick then just
        // skips the update.
        if (rightBtnView != null) {
            rightBtnView.setText(countText);
        }
    }

    @Override
    public void onFinish() {
        UkuleleFragment.showRewardAd(fragment);
    }
}
