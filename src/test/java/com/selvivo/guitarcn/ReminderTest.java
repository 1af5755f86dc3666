/*
 * Checks the reminder path under Robolectric: launching StartingActivity schedules exactly one
 * RTC_WAKEUP alarm. Its PendingIntent targets AlarmReceiver and carries an AlarmInfo encoded in
 * the KEY_NOTIFY extra. Firing that intent by hand posts the notification and starts the bgm
 * sound; MediaPlayer instances are counted through a create listener to see how often sound
 * starts. The other tests cover the ukulele note lines, the encode/decode round trip, and intents
 * the receiver must ignore.
 */
package com.selvivo.guitarcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import app.alarm.AlarmInfo;
import app.tuner.PrefsHelper;

import com.selvivo.guitarcn.alarmNotify.AlarmReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The reminder alarm, its notification and its sound. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer made during a test, added by the create listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * The URI a raw resource takes, here bgm; ShadowMediaPlayer matches players by this data
     * source.
     */
    private final DataSource bgm = DataSource.toDataSource("android.resource://com.selvivo.guitarcn/" + R.raw.bgm);

    @Before
    public void setUp() {
        // Static counter of playing sounds, reset so each test starts from zero.
        App.soundsPlaying = 0;
        // Registers bgm as a 10 s clip with no preparation delay, so ShadowMediaPlayer knows its
        // length and prepares it at once.
        ShadowMediaPlayer.addMediaInfo(bgm, new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Launches the app and returns the one alarm it leaves scheduled. */
    private ShadowAlarmManager.ScheduledAlarm launch() {
        Robolectric.buildActivity(StartingActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm, so peekNextScheduledAlarm returns that one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.peekNextScheduledAlarm();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static List<String> lines(int array) {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(array));
    }

    @Test
    public void launchSchedulesTheReminderWhichNotifiesAndPlaysOnce() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = launch();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.selvivo.guitarcn.TIMER_ACTION", intent.getAction());
        // The payload names the activity the notification opens; KEY_MAX_ALARM_ID at 1 shows one
        // alarm id was handed out.
        AlarmInfo info = AlarmInfo.decode(intent.getStringExtra("KEY_NOTIFY"));
        assertEquals(StartingActivity.class, info.activityClass);
        assertEquals(1, app.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE).getInt("KEY_MAX_ALARM_ID", 0));

        // Sends the PendingIntent as the system would at alarm time; idle runs the receiver's
        // main-thread work.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications().get(0);
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        // Title is the app name, and the text is one of the guitar lines, the choice when
        // fragment_init is left unset.
        assertTrue(lines(R.array.alarm_notify_content_gt).contains(n.extras.getString(Notification.EXTRA_TEXT)));
        // Tapping the notification starts StartingActivity.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Firing also started one player on bgm, still playing because no looper time has passed
        // its 10 s.
        assertEquals(1, players.size());
        assertEquals(bgm, shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());

        // A second firing while that sound plays creates no second player.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
    }

    @Test
    public void ukuleleChoiceTakesItsLines() throws Exception {
        // fragment_init 2 picks the ukulele, so the scheduled note comes from the ukulele lines.
        PrefsHelper.setFragmentInit(app, 2);
        Intent intent = shadowOf(launch().operation).getSavedIntent();
        assertTrue(lines(R.array.alarm_notify_content_uk).contains(
                AlarmInfo.decode(intent.getStringExtra("KEY_NOTIFY")).note));
    }

    @Test
    public void encodeDecodeRoundTrip() throws Exception {
        // Covers every field set here, including a non-ASCII note and a list of days, through
        // encode and back.
        AlarmInfo info = new AlarmInfo();
        info.id = 7;
        info.note = "练琴";
        info.timestamp = 123L;
        info.activityClass = NavActivity.class;
        info.days = Arrays.asList(5L, 6L);
        AlarmInfo back = AlarmInfo.decode(AlarmInfo.encode(info));
        assertEquals(7, back.id);
        assertEquals("练琴", back.note);
        assertEquals(123L, back.timestamp);
        assertEquals(NavActivity.class, back.activityClass);
        assertEquals(info.days, back.days);
    }

    @Test
    public void otherActionOrBadExtraShowsNothing() throws Exception {
        AlarmInfo info = new AlarmInfo();
        info.activityClass = StartingActivity.class;
        info.repeat = R.drawable.ic_launcher;
        // First intent: a well-formed AlarmInfo under an action other than TIMER_ACTION.
        Intent other = new Intent("com.selvivo.guitarcn.OTHER").putExtra("KEY_NOTIFY", AlarmInfo.encode(info));
        new AlarmReceiver().onReceive(app, other);
        // Second intent: the right action, but a KEY_NOTIFY value that AlarmInfo.encode did not
        // produce.
        Intent bad = new Intent("com.selvivo.guitarcn.TIMER_ACTION").putExtra("KEY_NOTIFY", "bm90IGFuIGFsYXJt");
        new AlarmReceiver().onReceive(app, bad);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither intent posts a notification or creates a player.
        assertEquals(0, notifications().size());
        assertEquals(0, players.size());
    }
}
