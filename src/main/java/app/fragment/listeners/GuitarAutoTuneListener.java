package app.fragment.listeners;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.selvivo.guitarcn.App;
import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Switches the tuner between automatic and manual mode whenever the toggle changes.
 */
public class GuitarAutoTuneListener implements CompoundButton.OnCheckedChangeListener {
    public final GuitarFragment fragment;

    public GuitarAutoTuneListener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The shared count of playing sounds is reset on every toggle, in either direction.
        App.soundsPlaying = 0;

        // The open sound plays for both states, before the labels change.
        GuitarFragment.playSound(fragment, fragment.getContext(), R.raw.open);

        if (isChecked) {

            fragment.isAutoTurner = true;
            fragment.tvtAuto.setText(fragment.getStringRes(R.string.tune_auto));
            fragment.tvtAuto.setTextColor(fragment.getResources().getColor(R.color.yellow_1));
        } else {

            fragment.isAutoTurner = false;
            fragment.tvtAuto.setText(fragment.getStringRes(R.string.tune_manual));
            fragment.tvtAuto.setTextColor(fragment.getResources().getColor(R.color.white));

            // Leaving auto mode also replaces the tuning message.
            fragment.tvTuneMsg.setText(fragment.getStringRes(R.string.tune_qingbodong));

            // The toast is built with empty text and filled afterwards, and it is centred before it
            // is shown.
            Toast toast = Toast.makeText(fragment.getContext(), "", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setText(fragment.getStringRes(R.string.tune_manual_toast));
            toast.show();
        }
    }
}
