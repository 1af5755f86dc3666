/*
 * Click handler that replaces the guitar screen with a new UkuleleFragment in the navigation host
 * and saves that choice to preferences.
 */
package app.fragment.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.tuner.PrefsHelper;
import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.GuitarFragment;
import com.selvivo.guitarcn.fragment.UkuleleFragment;

public class GuitarUkuleleSwitchListener implements View.OnClickListener {
    public final GuitarFragment fragment;

    public GuitarUkuleleSwitchListener(GuitarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // The value 2 is written before the transaction is built, so the saved choice does not
        // depend on when the commit actually runs.
        PrefsHelper.setFragmentInit(fragment.getContext(), 2);
        FragmentTransaction fragmentTransaction = fragment.getParentFragmentManager().beginTransaction();
        Fragment ukuleleFragment = new UkuleleFragment();
        Bundle bundle = new Bundle();
        // The new fragment receives position 0 through its arguments bundle.
        bundle.putInt("position", 0);
        ukuleleFragment.setArguments(bundle);
        // replace removes whatever fragments occupy nav_host_fragment, including this guitar
        // fragment, before the new one is added.
        fragmentTransaction.replace(R.id.nav_host_fragment, ukuleleFragment);
        fragmentTransaction.commit();
    }
}
