/*
 * Animator listener that shows an overlay drawable on a circular-reveal widget only while an
 * animation runs: onAnimationStart installs the overlay given to the constructor, and
 * onAnimationEnd removes it.
 */
package c.d.b.b.x;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class b_2 extends AnimatorListenerAdapter {
    public final CircularRevealWidget revealView;
    public final Drawable overlay;

    public b_2(FabTransformationBehavior behavior, CircularRevealWidget revealView, Drawable overlay) {
        this.revealView = revealView;
        this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.revealView.setCircularRevealOverlayDrawable(this.overlay);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Passing null clears the overlay, so the widget draws without it once the animation ends.
        this.revealView.setCircularRevealOverlayDrawable(null);
    }
}
