package app.volley.cache;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley string request that decodes the body as UTF-8 and builds its own cache entry from the
 * Cache-Control, Expires, Date, Last-Modified and ETag headers. When Cache-Control is present it
 * alone sets freshness; otherwise the span from Date to Expires is used. A no-cache or no-store
 * directive returns the text with no cache entry at all.
 */
public class HttpCacheStringRequest extends StringRequest {

	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
		String result;
		try {
			// The platform default charset is used only if UTF-8 is reported as unsupported.
			result = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = new String(response.data);
		}
		long now = System.currentTimeMillis();
		long serverDate = 0;
		long lastModified = 0;
		Map<String, String> headers = response.headers;
		String date = headers.get("Date");
		if (date != null) {
			serverDate = HttpHeaderParser.parseDateAsEpoch(date);
		}
		Cache.Entry cacheEntry = null;
		long serverExpires = 0;
		long softExpire = 0;
		long finalExpire;
		String cacheControl = headers.get("Cache-Control");
		boolean hasCacheControl = false;
		long maxAge = 0;
		boolean mustRevalidate = false;
		long staleWhileRevalidate = 0;
		// Directives are split on commas and trimmed; unknown directives are ignored, and
		// malformed numbers leave their value at 0.
		if (cacheControl != null) {
			hasCacheControl = true;
			String[] directives = cacheControl.split(",");
			for (int i = 0; i < directives.length; ++i) {
				String token = directives[i].trim();
				if (token.equals("no-cache") || token.equals("no-store")) {
					// A null cache entry means Volley keeps no cached copy of this response.
					return Response.success(result, null);
				}

				else if (token.startsWith("max-age=")) {
					try {
						// 8 is the length of "max-age=", and 23 below is the length of
						// "stale-while-revalidate=", so only the seconds are parsed.
						maxAge = Long.parseLong(token.substring(8));
					} catch (Exception e) {
					}
				} else if (token.startsWith("stale-while-revalidate=")) {
					try {
						staleWhileRevalidate = Long.parseLong(token.substring(23));
					} catch (Exception e) {
					}
				} else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
					mustRevalidate = true;
				}
			}
		}

		// 4. Determine serverExpires
		String expires = headers.get("Expires");
		if (expires != null) {
			serverExpires = HttpHeaderParser.parseDateAsEpoch(expires);
		}

		// 5. Get last-modified, eTag
		String lastModifiedString = headers.get("Last-Modified");
		if (lastModifiedString != null) {
			lastModified = HttpHeaderParser.parseDateAsEpoch(lastModifiedString);
		}
		String eTag = headers.get("ETag");

		// 6. Compute freshness lifetime.
		if (hasCacheControl) {
			softExpire = now + maxAge * 1000;
			// For example, max-age=60 with stale-while-revalidate=30 gives softTtl now+60000 and
			// ttl now+90000; must-revalidate makes both now+60000.
			finalExpire = mustRevalidate ? softExpire : (softExpire + staleWhileRevalidate * 1000);
		} else {
			// For example, Expires 120 s after Date gives softTtl now+120000; a missing Date, or
			// Expires earlier than Date, leaves both TTLs at 0, so the entry counts as expired at
			// once.
			if (serverDate > 0 && serverExpires >= serverDate) {
				softExpire = now + (serverExpires - serverDate);
			}
			finalExpire = softExpire;
		}

		cacheEntry = new Cache.Entry();
		cacheEntry.data = response.data;
		cacheEntry.etag = eTag;
		cacheEntry.softTtl = softExpire;
		cacheEntry.ttl = finalExpire;
		cacheEntry.serverDate = serverDate;
		cacheEntry.lastModified = lastModified;
		cacheEntry.responseHeaders = headers;
		cacheEntry.allResponseHeaders = response.allHeaders;

		return Response.success(result, cacheEntry);
	}

	public HttpCacheStringRequest(VolleyRequestHelper owner, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

}
