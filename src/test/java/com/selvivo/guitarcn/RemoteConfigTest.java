/*
 * Runs NavActivity against a local StandInServer to check how update.json is fetched, cached by
 * Volley and turned into stored settings and the update dialog. A listener on App.requestQueue
 * counts finished requests, and start waits on that count so each test knows whether a fetch took
 * place. The server's per-path request count confirms it from the other side. The last test calls
 * HttpCacheStringRequest.parseNetworkResponse directly to check how response headers set the soft
 * and hard cache expiry.
 */
package com.selvivo.guitarcn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.base.BaseActivity;
import app.stub.StandInServer;
import app.volley.cache.HttpCacheStringRequest;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NavActivity's update.json fetch, its Volley cache, the stored settings and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE);
    /**
     * Finished requests on the app queue, success or failure, counted by the listener added in
     * setUp.
     */
    private final AtomicInteger finished = new AtomicInteger();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // Every fetch by the app now goes to this server.
        BaseActivity.baseUrl = server.baseUrl();
        // App.requestQueue is shared, so each test instance adds its own listener, and each
        // listener counts only into its own instance's counter.
        App.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        });
    }

    @After
    public void tearDown() {
        // Stops the server so the next test starts its own.
        server.stop();
    }

    /** Starts NavActivity as the splash does and, if fetching, waits until Volley has delivered. */
    private NavActivity start(boolean fetches) throws InterruptedException {
        int before = finished.get();
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        // Fetching: poll every 20 ms, up to 150 rounds or 3 s, until one more request finishes.
        // Not fetching: 10 rounds, 200 ms, giving any unexpected request time to finish before
        // asserting none did.
        for (int i = 0; i < 150 && (fetches ? finished.get() == before : i < 10); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(fetches ? before + 1 : before, finished.get());
        return nav;
    }

    @Test
    public void firstStartFetchesStoresAndOffersUpdate() throws Exception {
        // Installed versionCode 0 makes the version in update.json newer, so the dialog is
        // offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        NavActivity nav = start(true);
        assertEquals(1, server.requests("/update.json"));
        // Values copied from update.json into prefs; the image URL is the server's own base URL
        // plus ad.png.
        assertEquals(15000, prefs.getInt("show_banner_ad", 0));
        assertEquals(30, prefs.getInt("done_remove_days", 0));
        assertEquals(server.baseUrl() + "ad.png", new JSONObject(prefs.getString("screen_ad", "{}")).getString("img"));
        assertTrue(nav.updateDialog.isShowing());
        nav.updateDialog.findViewById(R.id.tv_alert_right_btn).performClick();
        assertFalse(nav.updateDialog.isShowing());
        // The right button closes the dialog and opens the store page for this package.
        assertEquals("market://details?id=com.selvivo.guitarcn", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void equalVersionNoDialogAndSecondStartReadsTheCache() throws Exception {
        // Same version: no dialog was created.
        assertNull(start(true).updateDialog);
        // After clearing prefs, a second start brings the settings back from the cached response.
        // No request finishes, the server still counts one fetch, and done_remove_days is 30
        // again.
        prefs.edit().clear().commit();
        start(false);
        assertEquals(30, prefs.getInt("done_remove_days", 0));
        assertEquals(1, server.requests("/update.json"));
    }

    @Test
    public void entryOlderThanCacheRefreshDaysIsFetchedAgain() throws Exception {
        // A cached update.json entry holding {} and dated two days back, stored under the key the
        // app reads: base URL plus update.json.
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{}".getBytes();
        entry.serverDate = System.currentTimeMillis() - 2 * 86400000L;
        App.requestQueue.getCache().put(BaseActivity.baseUrl + "update.json", entry);
        // Age 2 days under a 3-day refresh: the cached entry is used and nothing is fetched. With
        // refresh at 2 days the same age is due, so exactly one fetch follows and brings
        // done_remove_days 30.
        prefs.edit().putInt("cache_refresh_days", 3).commit();
        start(false);
        prefs.edit().putInt("cache_refresh_days", 2).commit();
        start(true);
        assertEquals(1, server.requests("/update.json"));
        assertEquals(30, prefs.getInt("done_remove_days", 0));
    }

    @Test
    public void noServerErrorIsHandledAndAppStaysUsable() throws Exception {
        // Starting and stopping a server yields a base URL where nothing answers. The failed
        // request still finishes once, stores no screen_ad, and the study tab can still be opened.
        StandInServer closed = StandInServer.start(0);
        closed.stop();
        BaseActivity.baseUrl = closed.baseUrl();
        NavActivity nav = start(true);
        assertFalse(prefs.contains("screen_ad"));
        nav.selectTab(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.navigation_study, nav.navController.getCurrentDestination().getId());
    }

    private static Response<String> parse(String... headers) {
        // Header names and values alternate in the arguments; an odd count reads past the end.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < headers.length; i += 2) {
            map.put(headers[i], headers[i + 1]);
        }
        // Only parseNetworkResponse runs, on a 200 response with body ok.
        return new HttpCacheStringRequest(null, "http://127.0.0.1/", null, null)
                .parseNetworkResponse(new NetworkResponse(200, "ok".getBytes(), map, false));
    }

    @Test
    public void cacheControlAndExpiresGiveSoftAndHardExpiries() {
        long now = System.currentTimeMillis();
        // max-age 60 sets the soft expiry at now + 60 s; stale-while-revalidate 30 moves the hard
        // expiry to now + 90 s. The checks allow 1 s of drift.
        Cache.Entry stale = parse("Cache-Control", "max-age=60, stale-while-revalidate=30").cacheEntry;
        assertEquals(60000, stale.softTtl - now, 1000);
        assertEquals(90000, stale.ttl - now, 1000);
        // must-revalidate drops the stale window, so the hard expiry is back at now + 60 s.
        Cache.Entry strict = parse("Cache-Control", "max-age=60, stale-while-revalidate=30, must-revalidate").cacheEntry;
        assertEquals(60000, strict.ttl - now, 1000);
        // no-store still returns the body but gives no cache entry.
        Response<String> noStore = parse("Cache-Control", "no-store, max-age=60");
        assertEquals("ok", noStore.result);
        assertNull(noStore.cacheEntry);
        // Expires five minutes after Date puts both expiries at now + 300 s, so the gap between
        // the two headers counts, not the clock.
        Cache.Entry expires = parse("Date", "Thu, 01 Jan 2026 00:00:00 GMT", "Expires", "Thu, 01 Jan 2026 00:05:00 GMT").cacheEntry;
        assertEquals(300000, expires.softTtl - now, 1000);
        assertEquals(expires.softTtl, expires.ttl);
        // Expires before Date leaves a hard expiry of 0.
        Cache.Entry past = parse("Date", "Thu, 01 Jan 2026 00:05:00 GMT", "Expires", "Thu, 01 Jan 2026 00:00:00 GMT").cacheEntry;
        assertEquals(0, past.ttl);
    }
}
