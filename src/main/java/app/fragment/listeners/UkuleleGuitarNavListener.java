package app.fragment.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.tuner.PrefsHelper;
import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.GuitarFragment;
import com.selvivo.guitarcn.fragment.UkuleleFragment;

/**
 * Replaces the ukulele screen with the guitar screen in the navigation host.
 */
public class UkuleleGuitarNavListener implements View.OnClickListener {
    public final UkuleleFragment fragment;

    public UkuleleGuitarNavListener(UkuleleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Stores 1 in preferences before the transaction is built and committed.
        PrefsHelper.setFragmentInit(fragment.getContext(), 1);
        FragmentTransaction fragmentTransaction = fragment.getParentFragmentManager().beginTransaction();
        Fragment guitarFragment = new GuitarFragment();
        Bundle bundle = new Bundle();
        // The guitar screen always opens at position 0.
        bundle.putInt("position", 0);
        guitarFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.nav_host_fragment, guitarFragment);
        fragmentTransaction.commit();
    }
}
