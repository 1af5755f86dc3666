/*
 * Runs on a timer thread but posts its work to the heart layout, which adds one bubble per run
 * and, while heartMoving is set, steps the bubble start x toward targetHeartX, all through
 * GuitarFragment's shared fields.
 */
package app.fragment.listeners;

import com.selvivo.guitarcn.fragment.GuitarFragment;

import java.util.TimerTask;

public class GuitarTimerTask extends TimerTask {
    public final GuitarFragment fragment;

    public GuitarTimerTask(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.heartLayout.post(new Runnable() {
            public void run() {
                // every fifth tick takes the other branch and restarts the count
                if (fragment.count1S >= 5) {
                    fragment.count1S = 0;
                    fragment.heartLayout.majorTick();
                } else {
                    fragment.heartLayout.minorTick();
                }
                fragment.count1S++;

                // moves the x offset towards the target in speedBieduo steps
                if (fragment.heartMoving) {
                    // The tick after arrival ends the move and zeroes runbar.
                    if (fragment.runbar >= fragment.speedBieduo) {
                        fragment.heartMoving = false;
                        fragment.runbar = 0;
                    } else {
                        fragment.runbar++;
                        if (fragment.runbar == fragment.speedBieduo) {
                            fragment.heartLayout.setInitx(fragment.targetHeartX);
                            fragment.heartX = fragment.targetHeartX;
                        } else {
                            // Integer steps: heartX 0, targetHeartX 103, speedBieduo 4 give
                            // stepDelta 25, so ticks 1 to 3 set x 25, 50 and 75, and tick 4 snaps
                            // to 103 above.
                            int stepDelta = (fragment.targetHeartX - fragment.heartX) / fragment.speedBieduo;
                            fragment.heartLayout.setInitx(fragment.runbar * stepDelta + fragment.heartX);
                        }
                    }
                }
            }
        });
    }
}
