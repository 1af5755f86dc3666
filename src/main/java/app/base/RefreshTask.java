/*
 * Timer task whose run, called on the Timer's own thread, only posts heartLayout.minorTick to that
 * view's queue, so each timer period yields one tick.
 */
package app.base;

import com.selvivo.guitarcn.TbActivity;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {
    public final TbActivity activity;

    public RefreshTask(TbActivity tbActivity) {
        this.activity = tbActivity;
    }

    @Override
    public void run() {
        // Runs the layout update on the UI thread
        this.activity.heartLayout.post(new Runnable() {
            @Override
            public void run() {
                RefreshTask.this.activity.heartLayout.minorTick();
            }
        });
    }
}
