/*
 * Click handler that lowers the tuner's shared ScaleConfig.scale by 5 and puts the new value in
 * the activity title; the scale never goes below 1.
 */
package app.base;

import android.view.View;

import app.tuner.ScaleConfig;
import app.util.TextFormatter;

import com.selvivo.guitarcn.GuitarTunerActivity;

public class ScaleDownClickListener implements View.OnClickListener {
    public final GuitarTunerActivity activity;

    public ScaleDownClickListener(GuitarTunerActivity guitarTunerActivity) {
        this.activity = guitarTunerActivity;
    }

    @Override
    public void onClick(View view) {
        String title;
        ScaleConfig config = this.activity.config;
        int i = config.scale;
        // A step of 5 applies only while the result stays above 1: 11 becomes 6, but 6 (since 6 -
        // 5 = 1) is set to 1 and gets the fixed original-size title.
        if (i - 5 > 1) {
            config.scale = i - 5;
            title = TextFormatter.builder("Y轴缩小").append(String.valueOf(this.activity.config.scale)).append("倍").toString();
        } else {
            config.scale = 1;
            title = "原始尺寸";
        }
        this.activity.setTitle(title);
    }
}
