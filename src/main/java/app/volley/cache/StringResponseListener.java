package app.volley.cache;

import com.android.volley.Response;

/**
 * Hands the response text on to the owning VolleyRequestHelper's callback.
 */
public class StringResponseListener implements Response.Listener<String> {
    public final VolleyRequestHelper owner;

    public StringResponseListener(VolleyRequestHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        this.owner.listener.onSuccess(response);
    }
}
