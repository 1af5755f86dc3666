package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.NavActivity;
import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Switches the host to tab 2. The cast fails unless getActivity() returns a NavActivity.
 */
public class UkuleleNavListener implements View.OnClickListener {
    public final UkuleleFragment fragment;

    public UkuleleNavListener(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((NavActivity) fragment.getActivity()).selectTab(2);
    }
}
