/*
 * A countdown that ignores its ticks and, once its full duration has passed, asks GuitarFragment
 * to set up the fragment's banner ad.
 */
package app.fragment.listeners;

import android.os.CountDownTimer;

import com.selvivo.guitarcn.fragment.GuitarFragment;

public class GuitarCountdownTimer extends CountDownTimer {
    public final GuitarFragment fragment;

    public GuitarCountdownTimer(GuitarFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    /**
     * Left empty because only the end of the countdown has an effect.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        GuitarFragment.initBannerAd(fragment);
    }
}
