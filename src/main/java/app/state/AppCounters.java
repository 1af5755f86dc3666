package app.state;

/**
 * App-wide defaults.
 */
public class AppCounters {
    /**
     * Whole days a cached update.json counts as fresh while no cache_refresh_days is stored.
     */
    public static int day = 1;
}
