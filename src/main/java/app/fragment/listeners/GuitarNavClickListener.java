package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.NavActivity;
import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Switches the host to tab 2. The cast fails unless getActivity() returns a NavActivity.
 */
public class GuitarNavClickListener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarNavClickListener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((NavActivity) fragment.getActivity()).selectTab(2);
    }
}
