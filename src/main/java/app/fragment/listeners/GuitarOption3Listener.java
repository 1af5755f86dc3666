package app.fragment.listeners;

import android.view.View;

import com.selvivo.guitarcn.fragment.GuitarFragment;

/**
 * Passes 3 to clickString. The other option listeners differ only in this number.
 */
public class GuitarOption3Listener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarOption3Listener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GuitarFragment.clickString(fragment, 3);
    }
}
