package com.selvivo.guitarcn.paopao;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Floats bubbles ("paopao") up from the x set by setInitx, one per timer tick. Each bubble rises
 * to the top while it fades out and is removed at the end.
 */
public class HeartLayout extends RelativeLayout {
    /**
     * x (px) where new bubbles start.
     */
    private int initX = 0;
    private static final long RISE_MILLIS = 2000;

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitx(int x) {
        initX = x;
    }

    /**
     * Every fifth tick: a large bubble.
     */
    public void majorTick() {
        addBubble(20, 0xCCFFD54F);
    }

    /**
     * The other ticks: a small bubble.
     */
    public void minorTick() {
        addBubble(10, 0x99FFFFFF);
    }

    private void addBubble(int sizeDp, int color) {
        int size = (int) (sizeDp * getResources().getDisplayMetrics().density);
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(color);
        final View bubble = new View(getContext());
        bubble.setBackground(oval);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_BOTTOM);
        bubble.setTranslationX(initX - size / 2);
        addView(bubble, params);
        bubble.animate().translationY(-getHeight()).alpha(0f).setDuration(RISE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(bubble);
            }
        }).start();
    }
}
