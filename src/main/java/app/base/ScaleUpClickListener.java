/*
 * Click handler that raises the shared ScaleConfig.scale by 5 and shows the new value in the
 * activity title, using the same title text as the scale-down handler.
 */
package app.base;

import android.view.View;

import app.tuner.ScaleConfig;
import app.util.TextFormatter;

import com.selvivo.guitarcn.GuitarTunerActivity;

public class ScaleUpClickListener implements View.OnClickListener {
    public final GuitarTunerActivity activity;

    public ScaleUpClickListener(GuitarTunerActivity guitarTunerActivity) {
        this.activity = guitarTunerActivity;
    }

    @Override
    public void onClick(View view) {
        String title;
        ScaleConfig config = this.activity.config;
        int i = config.scale;
        // Below 50, each click adds 5, so 45 becomes 50 and the next click only shows the limit
        // message; a value of 49 would still step to 54.
        if (i < 50) {
            config.scale = i + 5;
            title = TextFormatter.builder("Y轴缩小").append(String.valueOf(this.activity.config.scale)).append("倍").toString();
        } else {
            title = "Y轴已经不能再缩小";
        }
        this.activity.setTitle(title);
    }
}
