package app.volley.cache;

import android.content.Context;

/**
 * The tag defaults to HttpVolley, and the constructor ignores its context.
 */
public class VolleyRequestHelper {
	public String tag = "HttpVolley";

	public interface ResultCallback {
	}

	public ResultCallback listener;

	public VolleyRequestHelper(Context context) {
	}

	public static String getTag(VolleyRequestHelper helper) {
		return helper.tag;
	}

}
