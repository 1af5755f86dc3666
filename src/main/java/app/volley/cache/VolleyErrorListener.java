/*
 * Volley error listener bound to one VolleyRequestHelper. The helper's listener field is read only
 * when an error arrives, so it must be set by then or the call throws a NullPointerException.
 */
package app.volley.cache;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands the error on to the owning VolleyRequestHelper's callback.
 */
public class VolleyErrorListener implements Response.ErrorListener {
    public final VolleyRequestHelper owner;

    public VolleyErrorListener(VolleyRequestHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.owner.listener.onError(error);
    }
}
