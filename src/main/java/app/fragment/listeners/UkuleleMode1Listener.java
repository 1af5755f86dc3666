package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Click handler that calls UkuleleFragment.applyManualString with the fixed argument 1 for the
 * fragment it was constructed with.
 */
public class UkuleleMode1Listener implements View.OnClickListener {
    public final UkuleleFragment fragment;

    public UkuleleMode1Listener(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UkuleleFragment.applyManualString(fragment, 1);
    }
}
