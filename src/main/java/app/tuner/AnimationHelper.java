package app.tuner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * View animations: fade in and blink for the in-tune centre line, expand for the list rows.
 */
public class AnimationHelper {

    /**
     * Makes the view visible and fades it in from transparent after the delay.
     */
    public void fadeIn(View v, long duration, long delay) {
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
    }

    /**
     * Makes the view visible and blinks it the given number of times after the delay.
     */
    public void blink(int times, View v, long duration, long delay) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setRepeatCount(times - 1);
        animator.start();
    }

    /**
     * Makes the view visible and grows its height from 0 to its measured height after the delay.
     */
    public void expand(final View v, long duration, long delay) {
        int width = ((View) v.getParent()).getWidth();
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        // Back to wrap_content at the end, so later content changes resize the view.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
    }
}
