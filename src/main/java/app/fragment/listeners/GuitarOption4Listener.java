package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Passes 4 to clickString. The other option listeners differ only in this number.
 */
public class GuitarOption4Listener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarOption4Listener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GuitarFragment.clickString(fragment, 4);
    }
}
