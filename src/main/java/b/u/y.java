package b.u;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * The app's grab-bag of static helpers, kept under the name its callers use. The library ones hand
 * on to the library.
 */
public class y {
    public static RequestQueue e(Context context) {
        return Volley.newRequestQueue(context);
    }

    public static long e(String date) {
        return HttpHeaderParser.parseDateAsEpoch(date);
    }

    /** Analytics event. */
    public static void a(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** Screen width in px. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to px, rounded. */
    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Opens the named asset and decodes it; null when it cannot be read. */
    public static Bitmap b(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
