package app.base;

import android.view.View;

import com.selvivo.guitarcn.StartingActivity;

public class SplashImageTarget extends c.c.a.t.f.b_2<c.c.a.p.k.e.b_2> {
    public final StartingActivity activity;

    public SplashImageTarget(StartingActivity startingActivity) {
        this.activity = startingActivity;
    }

    /**
     * Once the ad image is ready, it is shown and the start layout is swapped for the ad layout.
     */
    @Override
    public void a(Object obj, c.c.a.t.e.c_2 transition) {
        c.c.a.p.k.e.b_2 drawable = (c.c.a.p.k.e.b_2) obj;
        this.activity.adImage.setImageDrawable(drawable);
        this.activity.startLayout.setVisibility(View.GONE);
        this.activity.adLayout.setVisibility(View.VISIBLE);
    }
}
