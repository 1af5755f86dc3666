/*
 * Drives NavActivity under Robolectric to check when reward and banner ads are asked for, shown
 * and paid out, and how rewards move the stored expiry dates. Each test seeds the app's
 * preferences and starts the activity on a chosen tab through start. It then clicks views,
 * delivers ads with RewardedAd.deliver or AdView.deliver, and reads prefs and the latest toast.
 * Tuning tests add a generated microphone signal and step the paused main looper by hand, so every
 * app delay passes only through idle.
 */
package com.selvivo.guitarcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.tuner.DateFormats;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.selvivo.guitarcn.fragment.ContactFragment;
import com.selvivo.guitarcn.fragment.GuitarFragment;
import com.selvivo.guitarcn.fragment.UkuleleFragment;
import com.selvivo.guitarcn.fragment.VideoFragment;

import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Ads and rewards: the done dialog's reward ad, the banner, the header entry, the video
 * and more tabs' rewards, the daily limit and the global ad switch. Ads come only from the
 * stand-in's test hooks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000); the stored expiry dates are millisecond
     * timestamps, so 5 * DAY is five days after the epoch.
     */
    private static final long DAY = 86400000L;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences file; tests write settings here before start so the activity reads
     * them when it is built.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE);
    /**
     * Held so tearDown can run the remaining lifecycle of the last activity; null when none is
     * running.
     */
    private ActivityController<NavActivity> controller;
    /** Frequency the microphone plays; 0 is silence. */
    private volatile double tone;

    @Before
    public void setUp() {
        // These statics outlive a single test, so each test begins with this base URL and with
        // neither ad manager carried over from an earlier test.
        BaseActivity.baseUrl = "http://127.0.0.1:1/";
        ContactFragment.rewardAdManager = null;
        NavActivity.adManager = null;
    }

    @After
    public void tearDown() {
        // Silence first, so a recording thread still reading gets zeros while the activity shuts
        // down.
        tone = 0;
        if (controller != null) {
            // Pausing, stopping and destroying runs the activity's teardown before the next
            // activity is built.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private NavActivity start(int fragmentInit) {
        // Ends any earlier activity so only one NavActivity runs at a time.
        tearDown();
        // fragment_init picks the first tab, 1 giving GuitarFragment and 2 UkuleleFragment here;
        // commit writes at once, so the value is in place before setup runs onCreate.
        prefs.edit().putInt("fragment_init", fragmentInit).commit();
        controller = Robolectric.buildActivity(NavActivity.class).setup();
        // Runs tasks already posted without moving the clock.
        idle(0);
        return controller.get();
    }

    private void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs everything due; app delays
        // such as the banner timer or the dialog countdown elapse only this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment tab(NavActivity nav) {
        // The shown tab is the first child fragment of the nav host fragment; it changes after
        // selectTab once the looper has run.
        return nav.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments().get(0);
    }

    private String toast() {
        // Only the newest toast is read, so a check that expects the same text again resets
        // ShadowToast first.
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int id, Object... args) {
        return app.getString(id, args);
    }

    /**
     * Feeds a sine of {@link #tone} Hz at 44.1 kHz, one buffer per 10 ms. Frames then come only
     * with idleFor, so the in-tune animations do not run the clock on.
     */
    private void microphone() {
        ShadowChoreographer.setPaused(true);
        // Grants RECORD_AUDIO so the app's record permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every AudioRecord read in the app is now answered by this source.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private double phase;

            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Amplitude 8000 of the 32767 a short can hold; the phase step is
                    // 2π·tone/44100 per sample, so 440 Hz advances about 0.0627 rad and 44100
                    // samples make 440 cycles. Phase carries over between reads, keeping the wave
                    // continuous.
                    a[off + i] = (short) (tone == 0 ? 0 : 8000 * Math.sin(phase));
                    phase += 2 * Math.PI * tone / 44100;
                }
                try {
                    // Paces reads at about one buffer per 10 ms of real time; an interrupt returns
                    // -1, AudioRecord's ERROR code, to the reading thread.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return -1;
                }
                // Reports that all size requested samples were written.
                return size;
            }
        });
    }

    /** Plays hz until done() holds, idling the main looper meanwhile. */
    private void play(double hz, java.util.function.BooleanSupplier done) throws InterruptedException {
        // tone is volatile because the recording thread reads it while this thread sets it.
        tone = hz;
        // At most 500 rounds: about 5 s of real time for the record thread, and 8 s of looper time
        // at 16 ms per round for frames and posted work.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(16);
        }
        // Checked once more after the loop, so a timeout fails with the pitch named.
        assertTrue(hz + " Hz not taken as in tune", done.getAsBoolean());
    }

    @Test
    public void guitarDoneDialogCountsDownThenAsksForTheAdWhichIsStillLoading() throws Exception {
        microphone();
        GuitarFragment gt = (GuitarFragment) tab(start(1));
        // Guitar string pitches from high E down to A; the sixth, low E at 82.4 Hz, is played
        // separately because it completes the round and opens the dialog.
        double[] strings = {329.6, 247.0, 196.0, 147.0, 110.0};
        for (int s = 0; s < strings.length; s++) {
            // doneStr gains "n," once string n is recorded, so the wait for each string ends on
            // its own token.
            String token = (s + 1) + ",";
            play(strings[s], () -> gt.doneStr.contains(token));
        }
        play(82.4, () -> gt.alertDialog != null && gt.alertDialog.isShowing());
        tone = 0;
        // With the tone off, 1.1 s of looper time brings the right button's countdown to 4; 4.3 s
        // more, 5.4 s in all, and the dialog has closed itself. With no ad delivered, the toast
        // says the video is loading.
        idle(1100);
        assertEquals(str(R.string.alert_done_go, "4"), gt.btnRightAlertText.getText().toString());
        idle(4300);
        assertFalse(gt.alertDialog.isShowing());
        assertEquals(str(R.string.video_is_loading), toast());
    }

    @Test
    public void ukuleleDoneRewardExtendsDateAndLaterRoundsCollectNothing() throws Exception {
        // Four reward days, and an ad delivered before the round so one is ready when the done
        // dialog closes.
        prefs.edit().putInt("done_remove_days", 4).commit();
        microphone();
        UkuleleFragment uk = (UkuleleFragment) tab(start(2));
        RewardedAd.deliver("YOUR_REWARDED_AD_UNIT_ID");
        double[] strings = {440.0, 329.6, 261.6};
        for (int s = 0; s < strings.length; s++) {
            String token = (s + 1) + ",";
            play(strings[s], () -> uk.doneRecord.contains(token));
        }
        play(392.0, () -> uk.alertDialog != null && uk.alertDialog.isShowing());
        tone = 0;
        idle(5400);
        assertFalse(uk.alertDialog.isShowing());
        // The ad shown when the dialog closed after 5.4 s.
        RewardedAd shown = RewardedAd.lastShown();
        long before = System.currentTimeMillis();
        shown.earnReward(1, "coins");
        long date = prefs.getLong("uk_done_remove_date", 0);
        // With no stored date, the 4 days count from the moment the reward is earned, so the date
        // must lie between before + 4 days and now + 4 days.
        assertTrue(date >= before + 4 * DAY && date <= System.currentTimeMillis() + 4 * DAY);
        assertEquals(str(R.string.reward_get_done, "4"), toast());
        // Until that date an in-tune string chimes but is not recorded.
        String progress = uk.doneRecord;
        // The wait ends when the first string is locked as in tune and the bottom cursor reads 1;
        // doneRecord must be unchanged.
        TextView cursor = uk.getView().findViewById(R.id.tv_tb_bot_cursor);
        play(440.0, () -> uk.tunedLock && cursor.getText().toString().equals("1"));
        assertEquals(progress, uk.doneRecord);
    }

    @Test
    public void bannerAppearsAfterItsDelayAndRemoveLinkOpensVideoTab() {
        // show_banner_ad is the banner delay in ms: at 2.8 s the container is still empty, at 3.1
        // s it holds an AdView. The loop checks both tuner tabs.
        prefs.edit().putInt("show_banner_ad", 3000).putBoolean("banner_ad_open", true).commit();
        for (int tuner = 1; tuner <= 2; tuner++) {
            NavActivity nav = start(tuner);
            View root = tab(nav).getView();
            FrameLayout container = root.findViewById(R.id.fl_tb_ad);
            LinearLayout remove = root.findViewById(R.id.line_remove_banner);
            idle(2800);
            assertEquals(0, container.getChildCount());
            idle(300);
            assertTrue(container.getChildAt(0) instanceof AdView);
            // The remove link stays hidden until the banner has an ad.
            assertEquals(View.GONE, remove.getVisibility());
            AdView.deliver("YOUR_BANNER_AD_UNIT_ID");
            assertEquals(View.VISIBLE, remove.getVisibility());
            remove.performClick();
            idle(0);
            // The link selects the third bottom item, the video tab.
            assertEquals(nav.bottomNav.getMenu().getItem(2).getItemId(), nav.bottomNav.getSelectedItemId());
            assertTrue(tab(nav) instanceof VideoFragment);
        }
    }

    @Test
    public void headerEntryRewardsOnlyWhenEarned() {
        // The stored date is 5 days after the epoch, long past, and a reward is worth 6 days.
        prefs.edit().putInt("done_remove_days", 6).putLong("gt_done_remove_date", 5 * DAY).commit();
        GuitarFragment gt = (GuitarFragment) tab(start(1));
        gt.headrightLayout.performClick();
        // No ad delivered yet, so the first tap only reports loading.
        assertEquals(str(R.string.video_is_loading), toast());
        RewardedAd.deliver("YOUR_REWARD_AD_UNIT_ID");
        gt.headrightLayout.performClick();
        RewardedAd shown = RewardedAd.lastShown();
        // Showing the ad leaves the date as it was, and the manager's loading flag is set again.
        assertEquals(5 * DAY, prefs.getLong("gt_done_remove_date", 0));
        assertTrue(gt.rewardAdManager.loading);
        shown.earnReward(1, "coins");
        // The reward adds the days to the stored date itself, even a past one: 5 + 6 = 11 days.
        assertEquals(11 * DAY, prefs.getLong("gt_done_remove_date", 0));
        assertEquals(str(R.string.reward_get_done, "6"), toast());
    }

    /**
     * Guitar done, guitar banner, ukulele done, ukulele banner, restart; the arrays in
     * videoButtonsLoadThenExtendTheirOwnDates follow this order.
     */
    private static final int[] VIDEO_BUTTONS = {R.id.tv_vd_gt_done_btn, R.id.tv_vd_gt_banner_btn,
            R.id.tv_vd_uk_done_btn, R.id.tv_vd_uk_banner_btn, R.id.tv_vd_app_restart_btn};

    private VideoFragment videoTab() {
        NavActivity nav = start(1);
        // Index 2 is the video tab.
        nav.selectTab(2);
        idle(0);
        return (VideoFragment) tab(nav);
    }

    @Test
    public void videoButtonsLoadThenExtendTheirOwnDates() {
        String[] keys = {"gt_done_remove_date", "gt_banner_remove_date", "uk_done_remove_date",
                "uk_banner_remove_date", "app_restart_remove_date"};
        String[] units = {"GT_DONE", "GT_BANNER", "UK_DONE", "UK_BANNER", "RESTART"};
        int[] dates = {R.id.tv_vd_gt_done_date, R.id.tv_vd_gt_banner_date, R.id.tv_vd_uk_done_date,
                R.id.tv_vd_uk_banner_date, R.id.tv_vd_app_restart_date};
        // Days per button, from the three *_remove_days settings seeded below; every date starts
        // at 1000 days.
        int[] days = {3, 5, 3, 5, 7};
        SharedPreferences.Editor edit = prefs.edit().putInt("done_remove_days", 3)
                .putInt("banner_remove_days", 5).putInt("restart_remove_days", 7);
        for (String key : keys) {
            edit.putLong(key, 1000 * DAY);
        }
        edit.commit();
        VideoFragment video = videoTab();
        for (int i = 0; i < 5; i++) {
            View button = video.getView().findViewById(VIDEO_BUTTONS[i]);
            button.performClick();
            // Buttons 2 to 4 answer the first tap with no activity and only then ask for their ad;
            // a second tap gives the loading toast like the others.
            if (i >= 2) {
                // The ukulele and restart ads are first asked for on the first tap.
                assertEquals(str(R.string.no_activity_at_this_time), toast());
                button.performClick();
            }
            assertEquals(str(R.string.video_is_loading), toast());
            // The unit id ends in the button's own suffix from units.
            RewardedAd.deliver("YOUR_REWARDED_AD_UNIT_ID_" + units[i]);
            button.performClick();
            RewardedAd.lastShown().earnReward(1, "coins");
            // For example, ukulele banner: 1000 + 5 = 1005 days; the date text shows the expiry
            // label, a space and that date formatted.
            long date = (1000 + days[i]) * DAY;
            assertEquals(date, prefs.getLong(keys[i], 0));
            TextView dateText = video.getView().findViewById(dates[i]);
            assertEquals(str(R.string.video_expired_time) + " " + DateFormats.formatDateTime(date),
                    dateText.getText().toString());
        }
    }

    @Test
    public void watchLimitCountsOnlyToday() {
        String today = DateFormats.dateFormat.format(new Date());
        // 31 views dated today hit the daily limit; once the stored date is an earlier day the
        // count no longer blocks, and the tap asks for the ad.
        prefs.edit().putInt("count_watch_video", 31).putString("date_watch_video", today).commit();
        VideoFragment video = videoTab();
        View button = video.getView().findViewById(R.id.tv_vd_gt_done_btn);
        button.performClick();
        assertEquals(str(R.string.alert_watch_video_limit), toast());
        prefs.edit().putString("date_watch_video", "2000-01-01").commit();
        button.performClick();
        assertEquals(str(R.string.video_is_loading), toast());
    }

    private View moreRewardRow(NavActivity nav) {
        nav.selectTab(3);
        idle(0);
        int row = 0;
        int[] types = app.getResources().getIntArray(R.array.arr_contact_show);
        // The reward row is the one whose entry in arr_contact_show is 8; with no 8 the loop runs
        // past the array and throws.
        while (types[row] != 8) {
            row++;
        }
        // Rows in line_study_list follow the array's order, so the same index finds the row's
        // view.
        LinearLayout list = tab(nav).getView().findViewById(R.id.line_study_list);
        return list.getChildAt(row).findViewById(R.id.line_study_item);
    }

    @Test
    public void moreTabRewardRowExtendsRestartDate() {
        // Stored restart date of 100 days plus 2 reward days gives 102.
        prefs.edit().putInt("restart_remove_days", 2).putLong("app_restart_remove_date", 100 * DAY).commit();
        View row = moreRewardRow(start(1));
        row.performClick();
        assertEquals(str(R.string.video_is_loading), toast());
        RewardedAd.deliver("ca-app-pub-0000000000000000/0000000000");
        row.performClick();
        RewardedAd.lastShown().earnReward(1, "coins");
        assertEquals(102 * DAY, prefs.getLong("app_restart_remove_date", 0));
        assertEquals(str(R.string.reward_get_restart, "2"), toast());
    }

    @Test
    public void adsOffMakesNoAdObjectsAndEntriesSaySo() {
        // all_ad_open false turns every ad off; with a 1000 ms banner delay, the check after
        // idle(1100) shows no banner was made.
        prefs.edit().putBoolean("all_ad_open", false).putInt("show_banner_ad", 1000).commit();
        String none = str(R.string.no_activity_at_this_time);
        NavActivity nav = start(1);
        assertNull(NavActivity.adManager);
        GuitarFragment gt = (GuitarFragment) tab(nav);
        assertNull(gt.rewardAdManager);
        // The header entry is hidden yet still clickable, and a click says no activity.
        assertEquals(View.GONE, gt.headrightLayout.getVisibility());
        gt.headrightLayout.performClick();
        assertEquals(none, toast());
        idle(1100);
        assertNull(gt.bannerAdView);
        assertEquals(0, ((FrameLayout) gt.getView().findViewById(R.id.fl_tb_ad)).getChildCount());
        nav.selectTab(2);
        idle(0);
        VideoFragment video = (VideoFragment) tab(nav);
        assertNull(video.gtDoneAd);
        assertNull(video.gtBannerAd);
        for (int id : VIDEO_BUTTONS) {
            // Reset so each button's toast is checked on its own, not the one left by the previous
            // button.
            ShadowToast.reset();
            video.getView().findViewById(id).performClick();
            assertEquals(none, toast());
        }
        View row = moreRewardRow(nav);
        // The more tab makes no reward manager either, and its row also answers with no activity.
        assertNull(ContactFragment.rewardAdManager);
        ShadowToast.reset();
        row.performClick();
        assertEquals(none, toast());
    }
}
