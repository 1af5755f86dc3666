package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Passes 1 to clickString. The other option listeners differ only in this number.
 */
public class GuitarOption1Listener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarOption1Listener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GuitarFragment.clickString(fragment, 1);
    }
}
