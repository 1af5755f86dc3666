/*
 * Click handler that stops the start timer, then cancels the ad timer, then passes control to the
 * activity's handleAdClick.
 */
package app.base;

import android.view.View;

import com.selvivo.guitarcn.StartingActivity;

public class SplashSkipListener implements View.OnClickListener {
    public final StartingActivity activity;

    public SplashSkipListener(StartingActivity startingActivity) {
        this.activity = startingActivity;
    }

    @Override
    public void onClick(View view) {
        StartingActivity.stopStartTimer(this.activity);
        this.activity.cancelAdTimer();
        this.activity.handleAdClick();
    }
}
