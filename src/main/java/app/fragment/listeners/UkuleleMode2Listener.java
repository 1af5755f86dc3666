package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Click handler that calls UkuleleFragment.applyManualString with the fixed argument 2 for the
 * fragment it was constructed with.
 */
public class UkuleleMode2Listener implements View.OnClickListener {
    public final UkuleleFragment fragment;

    public UkuleleMode2Listener(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UkuleleFragment.applyManualString(fragment, 2);
    }
}
