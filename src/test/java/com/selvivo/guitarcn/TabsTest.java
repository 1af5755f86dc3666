/*
 * Checks the study, video and more tabs of NavActivity: the rows built from string and integer
 * arrays, the collapsible rows and sections, the texts derived from stored preferences, and the
 * intents that row taps start. tab builds NavActivity, selects a bar item, idles the looper and
 * clears earlier started intents, so tapAndGetStarted returns only the intent of its own tap.
 * tapAndCheck checks one row's open or closed state after a tap.
 */
package com.selvivo.guitarcn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.tuner.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The study, video and more tabs of NavActivity. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /** Starts NavActivity as the splash does and picks bar item i. */
    private NavActivity tab(int i) {
        // Set before the activity is built, because its requests read this base URL.
        BaseActivity.baseUrl = "http://127.0.0.1:9/";
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        nav.selectTab(i);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops intents started during setup so the tests see only the ones their taps start.
        shadowOf(app).clearNextStartedActivities();
        return nav;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    /** Taps the row's header and checks the content and the two markers. */
    private static void tapAndCheck(View row, boolean open) {
        // One tap toggles the content; did_study shows only when closed, and did_study_t only when
        // open.
        row.findViewById(R.id.line_study_item).performClick();
        assertEquals(open ? View.VISIBLE : View.GONE, shown(row, R.id.line_study_content));
        assertEquals(open ? View.GONE : View.VISIBLE, shown(row, R.id.did_study));
        assertEquals(open ? View.VISIBLE : View.GONE, shown(row, R.id.did_study_t));
    }

    private Intent tapAndGetStarted(View row) {
        row.findViewById(R.id.line_study_item).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void studyTabListsLessonsWithChordPictures() {
        ViewGroup list = tab(1).findViewById(R.id.line_study_list);
        String[] titles = res.getStringArray(R.array.arr_study_title);
        int[] flags = res.getIntArray(R.array.arr_study_show);
        // One row per title in arr_study_title.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], text(row, R.id.tv_study_title));
            // An arr_study_show flag of 1 starts a row open, and any other value starts it closed.
            assertEquals(flags[i] == 1 ? View.VISIBLE : View.GONE, shown(row, R.id.line_study_content));
            ImageView chord = row.findViewById(R.id.img_study_content);
            // Every chord picture is decoded to a bitmap 160 px wide.
            assertEquals(160, ((BitmapDrawable) chord.getDrawable()).getBitmap().getWidth());
        }
        // Row 1 opens on the first tap and closes on the second.
        tapAndCheck(list.getChildAt(1), true);
        tapAndCheck(list.getChildAt(1), false);
    }

    @Test
    public void videoTabShowsSlotsDaysAndSections() {
        // A fixed time in milliseconds, saved as the expiry of the removed state, together with
        // the day counts shown on the buttons.
        long date = 1700000000000L;
        app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putLong("gt_done_remove_date", date)
                .putInt("done_remove_days", 7).putInt("banner_remove_days", 5).putInt("restart_remove_days", 3).commit();
        View root = tab(2).getWindow().getDecorView();
        // The header's play button belongs only to the tuner tabs, so this tab has none.
        assertNull("only the tuner tabs have the header's play button", root.findViewById(R.id.line_head_right2));
        assertEquals("状态： 已去除", text(root, R.id.tv_vd_gt_done_status));
        // Expected with the same pattern and the default time zone, so the check holds in any
        // zone.
        assertEquals("到期时间： " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date)),
                text(root, R.id.tv_vd_gt_done_date));
        assertEquals("状态： 显示", text(root, R.id.tv_vd_gt_banner_status));
        assertEquals("状态： 显示", text(root, R.id.tv_vd_app_restart_status));
        assertEquals("看视频去除 7 天", text(root, R.id.tv_vd_gt_done_btn));
        assertEquals("看视频去除 5 天", text(root, R.id.tv_vd_uk_banner_btn));
        assertEquals("看视频去除 3 天", text(root, R.id.tv_vd_app_restart_btn));

        // Each pair is a section header and the content it toggles.
        int[][] sections = {{R.id.line_video_gt, R.id.line_video_gt_content},
                {R.id.line_video_uk, R.id.line_video_uk_content}, {R.id.line_video_app, R.id.line_video_app_content}};
        for (int[] s : sections) {
            int before = shown(root, s[1]);
            root.findViewById(s[0]).performClick();
            // One tap flips the content and a second tap restores it, whatever the starting state.
            assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, shown(root, s[1]));
            root.findViewById(s[0]).performClick();
            assertEquals(before, shown(root, s[1]));
        }
        // After the double taps the ukulele section is back to hidden.
        assertEquals(View.GONE, shown(root, R.id.line_video_uk_content));
    }

    @Test
    public void moreTabRowsActByShowType() {
        NavActivity nav = tab(3);
        ViewGroup list = nav.findViewById(R.id.line_study_list);
        int[] types = res.getIntArray(R.array.arr_contact_show);
        assertEquals(types.length, list.getChildCount());
        for (int i = 0; i < types.length; i++) {
            View row = list.getChildAt(i);
            // A show type of 0 or 1 gets the expand icon and anything higher the go arrow, and
            // only type 1 starts open.
            assertEquals(types[i] <= 1 ? View.VISIBLE : View.GONE, shown(row, R.id.img_study_expand));
            assertEquals(types[i] <= 1 ? View.GONE : View.VISIBLE, shown(row, R.id.img_study_go));
            assertEquals(types[i] == 1 ? View.VISIBLE : View.GONE, shown(row, R.id.line_study_content));
        }
        // Shows the installed version name.
        assertEquals("1.0", text(nav.getWindow().getDecorView(), R.id.tv_contact_version));

        // The radio buttons store fragmentInit: 2 for ukulele and 1 for guitar.
        nav.findViewById(R.id.rdb_ukulele).performClick();
        assertEquals(2, PrefsHelper.getFragmentInit(app));
        nav.findViewById(R.id.rdb_guitar).performClick();
        assertEquals(1, PrefsHelper.getFragmentInit(app));

        // Row 2 opens this package's market details page.
        Intent rate = tapAndGetStarted(list.getChildAt(2));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.selvivo.guitarcn", rate.getDataString());

        // Row 3 wraps an ACTION_SEND with the share subject and text in a chooser.
        Intent share = tapAndGetStarted(list.getChildAt(3));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.more_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.more_share_content), send.getStringExtra(Intent.EXTRA_TEXT));

        // Row 5 wraps an ACTION_SEND with a single recipient in a chooser.
        Intent mail = tapAndGetStarted(list.getChildAt(5));
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"feedback@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void moreTabShowTypeRules() {
        ViewGroup list = tab(3).findViewById(R.id.line_study_list);
        // After one tap, row 0 is closed and row 1 is open.
        tapAndCheck(list.getChildAt(0), false);
        tapAndCheck(list.getChildAt(1), true);
        // Row 6 starts no activity.
        assertNull(tapAndGetStarted(list.getChildAt(6)));
        // With ads on, row 4 shows the loading toast; after all_ad_open is set to false, the same
        // tap shows the "no activity at this time" toast.
        list.getChildAt(4).findViewById(R.id.line_study_item).performClick();
        assertEquals(app.getString(R.string.video_is_loading), ShadowToast.getTextOfLatestToast());
        app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putBoolean("all_ad_open", false).commit();
        list.getChildAt(4).findViewById(R.id.line_study_item).performClick();
        assertEquals(app.getString(R.string.no_activity_at_this_time), ShadowToast.getTextOfLatestToast());
    }
}
