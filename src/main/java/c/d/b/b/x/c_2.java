package c.d.b.b.x;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

public class c_2 extends AnimatorListenerAdapter {

    public final c.d.b.b.p.d a;

    public c_2(FabTransformationBehavior behavior, c.d.b.b.p.d revealView) {
        this.a = revealView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Once the animation ends, field c of the reveal info is set to Float.MAX_VALUE and the
        // info is written back.
        c.d.b.b.p.d.e revealInfo = this.a.getRevealInfo();
        revealInfo.c = Float.MAX_VALUE;
        this.a.setRevealInfo(revealInfo);
    }
}
