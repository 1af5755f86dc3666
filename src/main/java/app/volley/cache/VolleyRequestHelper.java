package app.volley.cache;

import android.content.Context;

import com.android.volley.VolleyError;

/**
 * The tag defaults to HttpVolley, and the constructor ignores its context.
 */
public class VolleyRequestHelper {
	public String tag = "HttpVolley";

	/**
	 * Receives the response text, or the error, of the request this helper owns.
	 */
	public interface ResultCallback {
		void onSuccess(String body);

		void onError(VolleyError error);
	}

	public ResultCallback listener;

	public VolleyRequestHelper(Context context) {
	}

	public static String getTag(VolleyRequestHelper helper) {
		return helper.tag;
	}

}
