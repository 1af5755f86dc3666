/*
 * Checks two animator listeners against a circular-reveal view built on the Robolectric
 * application. The first must install an overlay drawable when its animation starts and clear it
 * when it ends. The second, on end, must leave the view reporting a full-reveal radius.
 */
package com.selvivo.guitarcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;

import c.d.b.b.x.b_2;
import c.d.b.b.x.c_2;
import c.d.b.b.x.e;

import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransformationTest {
    @Test
    public void listenersActOnARealCircularRevealView() {
        e view = new e(RuntimeEnvironment.getApplication(), null);
        ColorDrawable overlay = new ColorDrawable(0xff00ff00);
        // Every callback below is handed a null animator, so the assertions look only at what the
        // listener leaves on the view.
        b_2 overlayListener = new b_2(null, view, overlay);
        overlayListener.onAnimationStart(null);
        assertSame(overlay, view.getCircularRevealOverlayDrawable());
        overlayListener.onAnimationEnd(null);
        assertNull(view.getCircularRevealOverlayDrawable());

        // The view was never laid out, so its corners sit at the origin and the furthest-corner
        // distance from centre (10, 20) is hypot(10, 20) ≈ 22.36.
        view.setRevealInfo(new CircularRevealWidget.RevealInfo(10f, 20f, 5f));
        new c_2(null, view).onAnimationEnd(null);
        // An invalid radius means a full reveal: the view reports the distance to its furthest corner.
        assertEquals(Math.hypot(10, 20), view.getRevealInfo().radius, 0.001);
    }
}
