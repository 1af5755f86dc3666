/*
 * Stand-in for com.google.android.gms.ads.AdView, the banner view of Google Mobile Ads
 * (play-services-ads is not served here). It never fills itself: a loadAd request stays pending
 * until a test calls deliver(adUnitId).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {
    private static final List<AdView> pending = new ArrayList<>();
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Requests a banner; it stays pending until a test delivers one.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        pending.add(this);
    }

    /**
     * Drops the pending request, so no banner arrives after this.
     */
    public void destroy() {
        pending.remove(this);
    }

    /**
     * Nothing refreshes here, so pause and resume have nothing to stop or restart.
     */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * Test hook: every pending banner of adUnitId loads and tells its listener. Returns how many.
     */
    public static int deliver(String adUnitId) {
        int count = 0;
        for (AdView view : new ArrayList<>(pending)) {
            if (view.adUnitId.equals(adUnitId)) {
                pending.remove(view);
                if (view.adListener != null) {
                    view.adListener.onAdLoaded();
                }
                count++;
            }
        }
        return count;
    }
}
