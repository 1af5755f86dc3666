package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Click handler that, on any click of its view, shows the ukulele fragment's reward ad at once
 * through UkuleleFragment.showRewardAd.
 */
public class UkuleleSecondaryClickListener implements View.OnClickListener {
    public final UkuleleFragment fragment;

    public UkuleleSecondaryClickListener(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UkuleleFragment.showRewardAd(fragment);
    }
}
