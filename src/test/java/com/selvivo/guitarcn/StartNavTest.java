/*
 * Checks the splash handover, the screen ad, the bottom navigation, the double-back exit and the
 * microphone permission flow, each under Robolectric with a paused main looper that the tests
 * advance by hand. next pops the intents that activities started, and shown idles the looper
 * before reading the navigation host's primary fragment, so pending fragment transactions have
 * run. Each test builds its own activities, and some seed the SELVIVO_GTCN preferences first.
 */
package com.selvivo.guitarcn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.stub.StandInServer;
import app.tuner.PrefsHelper;

import com.selvivo.guitarcn.fragment.ContactFragment;
import com.selvivo.guitarcn.fragment.GuitarFragment;
import com.selvivo.guitarcn.fragment.StudyFragment;
import com.selvivo.guitarcn.fragment.UkuleleFragment;
import com.selvivo.guitarcn.fragment.VideoFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, screen ad, bottom navigation, back twice, microphone permission. */
@RunWith(RobolectricTestRunner.class)
public class StartNavTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest intent an activity started, or null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Idling first lets queued navigation commit before the host's primary fragment is read.
     */
    private static Fragment shown(NavActivity nav) {
        shadowOf(getMainLooper()).idle();
        return nav.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void splashHandsOverToNavAfterItsDelay() {
        StartingActivity splash = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // After 1100 ms the splash is still up, and 200 ms more starts NavActivity and finishes
        // it, so the handover falls between 1100 and 1300 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(!splash.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(NavActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void screenAdShowsCountsDownOpensByTypeAndEnters() throws Exception {
        StandInServer server = StandInServer.start(0);
        String link = server.baseUrl() + "ad.png";
        // Turns the restart ad off and the screen ad on. The ad is saved as JSON with type 1 and
        // uses the server's ad.png for both image and link.
        app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putBoolean("restart_ad_open", false)
                .putBoolean("screen_ad_open", true)
                .putString("screen_ad", "{\"img\":\"" + link + "\",\"link\":\"" + link + "\",\"type\":1}").commit();
        StartingActivity splash = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // Polls up to 100 × 20 ms for the ad layout to appear, idling the looper so the image load
        // can deliver its result.
        for (int i = 0; i < 100 && splash.adLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // The server is stopped once the image has loaded; its request count is still read
        // afterwards.
        server.stop();
        assertEquals(View.GONE, splash.startLayout.getVisibility());
        assertEquals(1, server.requests("/ad.png"));
        String before = splash.skipText.getText().toString();
        // The countdown shows 4 or 5, depending on how much time passed before the ad appeared.
        assertTrue(before, before.matches("跳过 [45]"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second later the digit drops by one: for '5', '5' - '1' = 4, so the expected text
        // ends in 4.
        assertEquals("跳过 " + (before.charAt(3) - '1'), splash.skipText.getText().toString());

        // Type 1 opens WebviewGoodActivity with the link as webUrl, type 2 views the link
        // directly, and type 3 builds a market details URL from adLink.
        splash.adImage.performClick();
        Intent web = next();
        assertEquals(WebviewGoodActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("webUrl"));
        splash.adType = 2;
        splash.adImage.performClick();
        assertEquals(link, next().getDataString());
        splash.adType = 3;
        splash.adLink = "com.example.app";
        splash.adImage.performClick();
        Intent market = next();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());
        // Even 6000 ms later the splash has not finished, so after these taps only the skip text
        // moves on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(!splash.isFinishing());

        splash.skipText.performClick();
        assertEquals(NavActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachBarItemShowsItsFragment() {
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        Class<?>[] expected = {StudyFragment.class, VideoFragment.class, ContactFragment.class, GuitarFragment.class};
        assertTrue(shown(nav) instanceof GuitarFragment);
        for (int i = 0; i < 4; i++) {
            // (i + 1) % 4 selects tabs 1, 2, 3 and then 0, in the order of the expected array.
            nav.selectTab((i + 1) % 4);
            assertEquals(expected[i], shown(nav).getClass());
        }
    }

    @Test
    public void fragmentInitTwoMakesTheTunerTabUkulele() {
        // Saving 2 here before NavActivity starts makes the tuner tab show UkuleleFragment.
        PrefsHelper.setFragmentInit(app, 2);
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        assertTrue(shown(nav) instanceof UkuleleFragment);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // A second BaseActivity that must finish too when the app exits.
        BaseActivity other = Robolectric.buildActivity(WebviewGoodActivity.class,
                new Intent(app, WebviewGoodActivity.class).putExtra("webUrl", "about:blank")).setup().get();
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        nav.onBackPressed();
        assertEquals("再按一次退出 吉他调音器", ShadowToast.getTextOfLatestToast());
        assertTrue(!nav.isFinishing());
        // 1500 ms later is still inside the two-second window, so the second back finishes both
        // activities.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        nav.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(nav.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void permissionGrantedStartsTuningDeniedSelectsTabOne() {
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        assertEquals(mic[0], shadowOf(nav).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 333 with a grant broadcasts "startTuning".
        nav.onRequestPermissionsResult(333, mic, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("startTuning", shadowOf(app).getBroadcastIntents().get(0).getAction());

        nav.onRequestPermissionsResult(333, mic, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要录音权限", shadowOf(dialog).getTitle().toString());
        // The dialog's positive button switches the bar to the study tab.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shown(nav) instanceof StudyFragment);
    }
}
