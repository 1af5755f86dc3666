package app.fragment.listeners;

import android.content.Context;
import android.view.View;

import app.tuner.PrefsHelper;
import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Click handler that shows the ukulele screen's reward ad through its manager, or shows a message
 * when ads are switched off or no manager exists yet.
 */
public class UkulelePlayClickListener implements View.OnClickListener {
    public final UkuleleFragment fragment;

    public UkulelePlayClickListener(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Context context = fragment.getContext();
        // When ads are disabled in preferences, the click ends here with an error message and no
        // manager is touched.
        if (!PrefsHelper.isAllAdOpen(context)) {
            UkuleleFragment.showErrorMessage(fragment, fragment.getStringRes(R.string.no_activity_at_this_time));
            return;
        }
        // An existing manager that is still loading gets only a toast, so tapping again during
        // loading does not call showAd.
        if (fragment.rewardAdManager != null) {
            if (fragment.rewardAdManager.loading) {
                String loadingMsg = fragment.getStringRes(R.string.video_is_loading);
                fragment.showToast(loadingMsg);
            } else {
                fragment.rewardAdManager.showAd();
            }
            return;
        }
        fragment.showToast(fragment.getStringRes(R.string.no_activity_at_this_time));
        // With no manager, the user is told nothing is available, then a reward ad is set up so
        // that a later click can reach showAd.
        fragment.setupRewardAd();
    }
}
