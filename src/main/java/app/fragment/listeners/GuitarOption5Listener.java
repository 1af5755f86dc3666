package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Passes 5 to clickString. The other option listeners differ only in this number.
 */
public class GuitarOption5Listener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarOption5Listener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GuitarFragment.clickString(fragment, 5);
    }
}
