/*
 * Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (not served here):
 * told when a banner has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
