package app.fragment.listeners;

import android.os.CountDownTimer;

import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * A countdown that ignores its ticks and, once its full duration has passed, asks UkuleleFragment
 * to set up the fragment's banner ad.
 */
public class UkuleleCountDownTimer extends CountDownTimer {
    public final UkuleleFragment fragment;

    public UkuleleCountDownTimer(UkuleleFragment fragment, long millisInFuture, long countDownInterval) {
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
        UkuleleFragment.initBannerAd(fragment);
    }
}
