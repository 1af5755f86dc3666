package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads a rewarded ad as soon as it is made and shows it on request. The callback runs only
 * when the user has earned the reward.
 */
public class RewardAdManager {
    private final Context context;
    private final String adUnitId;
    private RewardedAd rewardedAd;
    /**
     * True until an ad is loaded; callers show a message instead of the ad meanwhile.
     */
    public boolean loading;
    public RewardCallback callback;

    /**
     * The context must be an Activity: the ad is shown over it.
     */
    public RewardAdManager(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        loadAd();
    }

    /**
     * Requests the next ad; loading stays true until it arrives.
     */
    private void loadAd() {
        loading = true;
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                loading = false;
            }
        });
    }

    /**
     * Shows the loaded ad, then loads the next one.
     */
    public void showAd() {
        rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem item) {
                callback.onRewardEarned(item);
            }
        });
        rewardedAd = null;
        loadAd();
    }

    public interface RewardCallback {
        /**
         * Called when the user has earned the reward.
         */
        void onRewardEarned(RewardItem item);
    }
}
