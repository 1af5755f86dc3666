package app.base2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutId() into rootView, then runs
 * initViews() and initData(). The short-named members are the ones the tuner fragments call; the
 * real lifecycle methods hand on to a(...), j0(), g0() and X().
 */
public abstract class BaseFragment extends Fragment {
    public View rootView;
    /**
     * Set by the subclasses' X() when they are destroyed.
     */
    public boolean F;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        j0();
    }

    @Override
    public void onPause() {
        super.onPause();
        g0();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        X();
    }

    /**
     * Inflates getLayoutId() into rootView (not attached to the container), then runs initViews()
     * and initData() and returns rootView.
     */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initData();
        return rootView;
    }

    /**
     * Runs on every resume.
     */
    public void j0() {
    }

    /**
     * Runs on every pause.
     */
    public void g0() {
    }

    /**
     * Runs on destroy.
     */
    public void X() {
    }

    public Context n() {
        return getContext();
    }

    public FragmentActivity g() {
        return getActivity();
    }

    public Bundle l() {
        return getArguments();
    }

    public Resources C() {
        return getResources();
    }

    public LayoutInflater v() {
        return getLayoutInflater();
    }

    public FragmentManager s() {
        return getParentFragmentManager();
    }

    public String d(int resId) {
        return getString(resId);
    }

    public void logStart(String key, String value) {
        Log.d(getClass().getSimpleName() + "_" + key, value);
    }

    public void logEnd(String key, String value) {
        Log.e(getClass().getSimpleName() + "_" + key, value);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    public String[] getStringArrayRes(int resId) {
        return getResources().getStringArray(resId);
    }

    public int[] getIntArrayRes(int resId) {
        return getResources().getIntArray(resId);
    }
}
