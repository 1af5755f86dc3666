package app.fragment.listeners;

import com.selvivo.guitarcn.fragment.UkuleleFragment;

import java.util.TimerTask;

/**
 * Timer task that moves onto heartLayout's thread and there drives the heart animation with minor
 * and major ticks, while easing the layout's x offset toward a target offset.
 */
public class UkuleleTickTask extends TimerTask {
    public final UkuleleFragment fragment;

    public UkuleleTickTask(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posting moves every read and write of the fragment fields below off the Timer thread and
        // onto the thread that owns heartLayout.
        fragment.heartLayout.post(new Runnable() {
            public void run() {
                // every fifth tick takes the other branch and restarts the count
                if (fragment.pendingTick >= 5) {
                    fragment.pendingTick = 0;
                    fragment.heartLayout.majorTick();
                } else {
                    fragment.heartLayout.minorTick();
                }
                fragment.pendingTick++;

                // moves the x offset towards the target in moveSpeed steps
                if (fragment.needsReposition) {
                    // One extra run after the final step clears needsReposition and resets
                    // pendingShift, ready for the next move.
                    if (fragment.pendingShift >= fragment.moveSpeed) {
                        fragment.needsReposition = false;
                        fragment.pendingShift = 0;
                    } else {
                        fragment.pendingShift++;
                        // The last step snaps to the target exactly, so integer rounding in
                        // stepDelta never leaves the offset short.
                        if (fragment.pendingShift == fragment.moveSpeed) {
                            fragment.heartLayout.setInitx(fragment.targetOffset);
                            fragment.currentOffset = fragment.targetOffset;
                        } else {
                            // currentOffset stays fixed until the final step, so the step stays
                            // constant; for example, 0 to 10 with moveSpeed 4 gives a step of 2
                            // and offsets 2, 4, 6, then 10.
                            int stepDelta = (fragment.targetOffset - fragment.currentOffset) / fragment.moveSpeed;
                            fragment.heartLayout.setInitx(fragment.pendingShift * stepDelta + fragment.currentOffset);
                        }
                    }
                }
            }
        });
    }
}
