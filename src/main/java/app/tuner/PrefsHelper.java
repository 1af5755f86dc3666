/*
 * Static accessors for persisted settings: ad on/off switches, removal dates and day counts, a
 * fragment init value and a watch-video counter, plus a locale country code. Each call fetches the
 * preferences afresh, so the class holds no state of its own and calls can come in any order.
 * Setters use commit(), which writes synchronously before returning. Getters fall back to fixed
 * defaults when a key is absent: ad switches read true, day counts 30 and dates 0.
 */
package app.tuner;

import android.content.Context;

import java.util.Locale;

/**
 * All settings share the private preferences file "SELVIVO_GTCN"; a getter sees a stored value
 * only if its key matches the setter's exactly.
 */
public class PrefsHelper {
    public static String getCountry2() {
        try {
            String country = Locale.getDefault().getCountry();
            // Returns the default locale's region code as given, such as "US" for en_US; a locale
            // without a region yields an empty string.
            return country.equals("zh-CN") ? "CN" : country;
        } catch (Exception e) {
            e.toString();
            // Any exception while reading the locale yields "US".
            return "US";
        }
    }

    public static void setAppRestartRemoveDate(Context context, long date) {
        // commit() blocks until the write finishes, and its boolean success result is discarded.
        context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putLong("app_restart_remove_date", date).commit();
    }

    public static void setFragmentInit(Context context, int value) {
        context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putInt("fragment_init", value).commit();
    }

    public static void setGtDoneRemoveDate(Context context, long date) {
        context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putLong("gt_done_remove_date", date).commit();
    }

    public static void setUkDoneRemoveDate(Context context, long date) {
        context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putLong("uk_done_remove_date", date).commit();
    }

    public static void setWatchVideoCount(Context context, int count) {
        context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putInt("count_watch_video", count).commit();
    }

    public static boolean isAllAdOpen(Context context) {
        // Absent keys read as true, so ads count as enabled until false is stored.
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getBoolean("all_ad_open", true);
    }

    public static boolean isBannerAdOpen(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getBoolean("banner_ad_open", true);
    }

    public static boolean isRestartAdOpen(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getBoolean("restart_ad_open", true);
    }

    public static int getDoneRemoveDays(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("done_remove_days", 30);
    }

    public static int getFragmentInit(Context context) {
        // Without a stored value this returns 1, not 0.
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("fragment_init", 1);
    }

    public static int getRestartRemoveDays(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("restart_remove_days", 30);
    }

    public static int getShowBannerAd(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("show_banner_ad", 15000);
    }

    public static int getWatchVideoCount(Context context) {
        // The count starts at 0; setWatchVideoCount overwrites rather than increments, so a caller
        // must read, add and write back.
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("count_watch_video", 0);
    }

    public static long getAppRestartRemoveDate(Context context) {
        // A result of 0 means no date was stored, since 0 is the default.
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getLong("app_restart_remove_date", 0L);
    }

    public static long getGtBannerRemoveDate(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getLong("gt_banner_remove_date", 0L);
    }

    public static long getGtDoneRemoveDate(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getLong("gt_done_remove_date", 0L);
    }

    public static long getUkBannerRemoveDate(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getLong("uk_banner_remove_date", 0L);
    }

    public static long getUkDoneRemoveDate(Context context) {
        return context.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getLong("uk_done_remove_date", 0L);
    }
}
