/*
 * Posts form fields over one shared Apache HttpClient and returns the response body only for
 * status 200, otherwise null; also builds a parameter map holding an action name.
 */
package app.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpManager {
    /**
     * One client serves every postForm call, so each response entity has to be read or consumed
     * before the connection is reused.
     */
    public static HttpClient mClient = new DefaultHttpClient();

    public static String postForm(String url, Map<String, String> params) throws IOException {
        String result = null;
        HttpPost post = new HttpPost(url);
        List<NameValuePair> data = new ArrayList<>();
        // Each map entry becomes one form field, URL-encoded as UTF-8; an empty map posts an empty
        // form.
        for (String key : params.keySet()) {
            String value = params.get(key);
            data.add(new BasicNameValuePair(key, value));
        }
        post.setEntity(new UrlEncodedFormEntity(data, "utf-8"));
        HttpResponse response = mClient.execute(post);
        // Any status other than exactly 200, including other 2xx codes, yields null.
        if (response.getStatusLine().getStatusCode() == 200) {
            result = EntityUtils.toString(response.getEntity());
        } else {
            // Consumed so the shared client's connection is released for the next request.
            EntityUtils.consume(response.getEntity());
            return null;
        }
        // Only the first 30 characters, with double quotes removed, are searched for the marker;
        // the full body is returned unchanged in every case.
        String head = result;
        if (head.length() >= 30) {
            head = head.substring(0, 30);
        }
        head = head.replace("\"", "");
        if (head.indexOf("CheckFail") >= 0) {
            // a CheckFail marker is detected but not acted on
        }
        return result;
    }

    /**
     * Returns a mutable HashMap with the single key action, to which callers can add further
     * fields before passing it to postForm.
     */
    public static Map<String, String> buildActionParams(Context context, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        return params;
    }
}
