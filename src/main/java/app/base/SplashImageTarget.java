/*
 * Glide target for the splash ad image that fits BaseActivity.loadImage. Once the drawable is
 * ready it goes into adImage, the start layout is hidden and the ad layout shown, so the ad view
 * appears only after its image has loaded.
 */
package app.base;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.selvivo.guitarcn.StartingActivity;

public class SplashImageTarget extends SimpleTarget<Drawable> {
    public final StartingActivity activity;

    public SplashImageTarget(StartingActivity startingActivity) {
        this.activity = startingActivity;
    }

    @Override
    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        this.activity.adImage.setImageDrawable(drawable);
        this.activity.startLayout.setVisibility(View.GONE);
        this.activity.adLayout.setVisibility(View.VISIBLE);
    }
}
