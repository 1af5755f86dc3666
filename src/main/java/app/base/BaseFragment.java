package app.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutId() into rootView, then runs
 * initViews() and initData().
 */
public abstract class BaseFragment extends Fragment {
    public View rootView;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    /**
     * Inflates getLayoutId() into rootView (not attached to the container), then runs initViews()
     * and initData() and returns rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initData();
        return rootView;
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
