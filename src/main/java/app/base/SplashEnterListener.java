/*
 * Click handler that moves the splash screen on by calling StartingActivity.goToNav, the same step
 * the splash timers take when they finish.
 */
package app.base;

import android.view.View;

import com.selvivo.guitarcn.StartingActivity;

public class SplashEnterListener implements View.OnClickListener {
    public final StartingActivity activity;

    public SplashEnterListener(StartingActivity startingActivity) {
        this.activity = startingActivity;
    }

    @Override
    public void onClick(View view) {
        StartingActivity.goToNav(this.activity);
    }
}
