package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Shows the reward ad. The stop listener does exactly the same.
 */
public class GuitarStartListener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarStartListener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GuitarFragment.showRewardAd(fragment);
    }
}
