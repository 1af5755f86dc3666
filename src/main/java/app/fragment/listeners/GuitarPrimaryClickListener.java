/*
 * Forwards a click to GuitarFragment.showRewardAd, passing the fragment given at construction; the
 * clicked view itself is ignored.
 */
package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.GuitarFragment;

public class GuitarPrimaryClickListener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarPrimaryClickListener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GuitarFragment.showRewardAd(fragment);
    }
}
