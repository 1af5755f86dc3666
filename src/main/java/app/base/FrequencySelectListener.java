/*
 * Spinner listener for the tuner. On selection it parses the chosen frequencyAdapter entry into
 * the static selectedFrequency, shows it in frequencyText with an HZ suffix, and logs
 * currentValue; both callbacks keep the spinner visible.
 */
package app.base;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.util.TextFormatter;

import com.selvivo.guitarcn.GuitarTunerActivity;

public class FrequencySelectListener implements AdapterView.OnItemSelectedListener {
    public final GuitarTunerActivity activity;

    public FrequencySelectListener(GuitarTunerActivity guitarTunerActivity) {
        this.activity = guitarTunerActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // Entries must be plain integer strings: "440" gives 440, while a non-numeric entry throws
        // NumberFormatException before the text updates.
        GuitarTunerActivity.selectedFrequency = Integer.parseInt(this.activity.frequencyAdapter.getItem(i));
        this.activity.frequencyText.setText(TextFormatter.builder("您选择的是:").append(this.activity.frequencyAdapter.getItem(i)).append("HZ").toString());
        Log.i("sunshine", String.valueOf(this.activity.currentValue));
        adapterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        adapterView.setVisibility(View.VISIBLE);
    }
}
