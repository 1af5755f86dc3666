/*
 * Handles each flip of the mode toggle. It first zeroes App.soundsPlaying and plays the raw open
 * sound. It then stores the new mode in isStandardMode and relabels and recolours tunerAutoView;
 * only the manual branch also changes tuneMsgView and shows a toast.
 */
package app.fragment.listeners;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.selvivo.guitarcn.App;
import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Switches the tuner between standard (automatic) and manual mode whenever the toggle changes.
 */
public class UkuleleTuneListener implements CompoundButton.OnCheckedChangeListener {
    public final UkuleleFragment fragment;

    public UkuleleTuneListener(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Zeroing the shared counter before playRawSoundFrom means a count left over from an
        // earlier sound cannot hold this click sound back.
        App.soundsPlaying = 0;
        UkuleleFragment.playRawSoundFrom(fragment, fragment.getContext(), R.raw.open);

        if (isChecked) {
            fragment.isStandardMode = true;
            fragment.tunerAutoView.setText(fragment.getStringRes(R.string.tune_auto));
            fragment.tunerAutoView.setTextColor(fragment.getResources().getColor(R.color.yellow_1));
        } else {
            fragment.isStandardMode = false;
            fragment.tunerAutoView.setText(fragment.getStringRes(R.string.tune_manual));
            fragment.tunerAutoView.setTextColor(fragment.getResources().getColor(R.color.white));

            // The message is replaced only when leaving standard mode; switching back to standard
            // leaves it as it was.
            fragment.tuneMsgView.setText(fragment.getStringRes(R.string.tune_qingbodong));

            // The toast is built with empty text, centred on the screen, and only then given its
            // message.
            Toast toast = Toast.makeText(fragment.getContext(), "", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setText(fragment.getStringRes(R.string.tune_manual_toast));
            toast.show();
        }
    }
}
