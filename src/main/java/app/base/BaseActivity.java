/*
 * Base activity that subclasses extend for shared behaviour. requestData fetches text over Volley
 * and reports back through the showProgress, hideProgress and onMessage hooks, while loadImage
 * hands Glide results to a caller's target. Small helpers open activities, show toasts and read
 * resources. The lifecycle overrides lock portrait orientation in onCreate, register exitReceiver
 * for the "ExitApp" broadcast and resume analytics in onResume, pause analytics in onPause, and
 * unregister the receiver in onDestroy, so a resumed activity finishes itself when that broadcast
 * arrives.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import app.util.TextFormatter;
import app.volley.cache.HttpCacheStringRequest;
import app.volley.cache.StringResponseListener;
import app.volley.cache.VolleyErrorListener;
import app.volley.cache.VolleyRequestHelper;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;

import com.selvivo.guitarcn.App;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    /**
     * Base URL that requestData appends its path to; NavActivity looks the cache up under it too.
     */
    public static String baseUrl = "https://tunebox.github.io/guitar/gtcnapi/";

    /**
     * Finishes the activity that registered it; onResume registers it for the "ExitApp" action, so
     * one such broadcast closes each activity that still has it registered.
     */
    public BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.finish();
        }
    };

    /**
     * Any exception thrown while starting the load is printed and logged under "image_show"
     * instead of reaching the caller; thumbnail(0.3f) asks Glide for a reduced-size preview before
     * the full image.
     */
    public void loadImage(String imageUrl, SimpleTarget<Drawable> requestListener) {
        try {
            RequestBuilder<Drawable> load = Glide.with(this).load(imageUrl);
            load.thumbnail(0.3f);
            load.into(requestListener);
        } catch (Exception e) {
            e.printStackTrace();
            logTimedMessage("image_show", e.toString());
        }
    }

    /**
     * Shows progress, then queues a request for baseUrl plus path. One VolleyRequestHelper is
     * shared by the request and both of its listeners, and its result callback is set last, after
     * queuing.
     */
    public void requestData(String path) {
        showProgress();
        VolleyRequestHelper helper = new VolleyRequestHelper(this);
        HttpCacheStringRequest request = new HttpCacheStringRequest(helper, TextFormatter.concat(baseUrl, path), new StringResponseListener(helper), new VolleyErrorListener(helper));
        App.requestQueue.add(request);
        logMessage("get", baseUrl + path);
        // Success hides the progress and passes the body to onMessage; failure goes to
        // showRequestError, which also hides the progress, so both outcomes end the indicator.
        helper.listener = new VolleyRequestHelper.ResultCallback() {
            @Override
            public void onSuccess(String body) {
                hideProgress();
                onMessage(body);
            }

            @Override
            public void onError(VolleyError error) {
                showRequestError(error);
            }
        };
    }

    /**
     * Hides progress and logs the error under the class name plus "_response_error".
     */
    public void showRequestError(VolleyError volleyError) {
        hideProgress();
        logTimedMessage(getClass().getSimpleName() + "_response_error", volleyError.toString());
        String errorString = volleyError.toString();
        if (errorString.toLowerCase().indexOf("noconnectionerror") <= 0) {
            errorString.toLowerCase().indexOf("timeout");
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivityWithExtras(Class<?> cls, Bundle extra) {
        Intent intent = new Intent(this, cls);
        if (extra != null) {
            intent.putExtras(extra);
        }
        startActivity(intent);
    }

    /**
     * Empty here, like hideProgress and onMessage; requestData calls these hooks, so a subclass
     * that overrides them gets progress display and response handling.
     */
    public void showProgress() {
    }

    public void hideProgress() {
    }

    public void hideProgressSafely() {
        hideProgress();
    }

    public void logMessage(String eventKey, String value) {
        String tag = getClass().getSimpleName() + "_" + eventKey;
    }

    public void onMessage(String message) {
    }

    public void logTimedMessage(String eventKey, String value) {
        String tag = getClass().getSimpleName() + "_" + eventKey;
    }

    public String getStringById(int resourceId) {
        return getResources().getString(resourceId);
    }

    public void showToast(String message) {
        // The text is set after creation.
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        toast.setText(message);
        toast.show();
    }

    public String[] getStringArrayById(int resourceId) {
        return getResources().getStringArray(resourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is the platform's portrait orientation constant, so subclasses start in portrait.
        setRequestedOrientation(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Not registered when the activity never resumed or onResume's registration failed.
        try {
            unregisterReceiver(this.exitReceiver);
        } catch (IllegalArgumentException e) {
            logTimedMessage("onDestroy", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPause(this);
        } catch (Exception e) {
            logTimedMessage("onPause", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ExitApp");
            registerReceiver(this.exitReceiver, filter);
            // Because it shares one try with the registration, the analytics resume is skipped
            // whenever registerReceiver throws, and that failure is only logged.
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            logTimedMessage("onResume", e.toString());
        }
    }
}
