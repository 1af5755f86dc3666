/*
 * Stand-in for com.google.android.gms.ads.rewarded.RewardItem of Google Mobile Ads (not served
 * here): the reward the user earned.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
