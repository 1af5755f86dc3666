/*
 * Stand-in for com.google.android.gms.ads.rewarded.RewardedAd of Google Mobile Ads
 * (play-services-ads is not served here). It never fills itself: a load stays pending until a
 * test calls deliver(adUnitId), and a shown ad grants its reward only when the test calls
 * earnReward on lastShown().
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.ArrayList;
import java.util.List;

public class RewardedAd {
    private static final List<RewardedAd> pending = new ArrayList<>();
    private static RewardedAd lastShown;
    private final String adUnitId;
    private final RewardedAdLoadCallback loadCallback;
    private OnUserEarnedRewardListener rewardListener;

    private RewardedAd(String adUnitId, RewardedAdLoadCallback loadCallback) {
        this.adUnitId = adUnitId;
        this.loadCallback = loadCallback;
    }

    /**
     * Requests an ad; the request stays pending until a test delivers it.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        pending.add(new RewardedAd(adUnitId, callback));
    }

    /**
     * Shows the ad over the activity; the listener hears of the reward when the test grants it.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        rewardListener = listener;
        lastShown = this;
    }

    /**
     * Test hook: every pending load of adUnitId completes with its ad. Returns how many.
     */
    public static int deliver(String adUnitId) {
        int count = 0;
        for (RewardedAd ad : new ArrayList<>(pending)) {
            if (ad.adUnitId.equals(adUnitId)) {
                pending.remove(ad);
                ad.loadCallback.onAdLoaded(ad);
                count++;
            }
        }
        return count;
    }

    /**
     * Test hook: the ad shown last, or null if none was shown.
     */
    public static RewardedAd lastShown() {
        return lastShown;
    }

    /**
     * Test hook: the user watched the ad to the end and earns amount of type.
     */
    public void earnReward(final int amount, final String type) {
        rewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getType() {
                return type;
            }
        });
    }
}
