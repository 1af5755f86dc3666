/*
 * Drives the guitar and ukulele tuner tabs end to end under Robolectric. setUp starts a local HTTP
 * server for BaseActivity.baseUrl, feeds the shadow microphone a sine at the volatile tone, and
 * registers the clips the fragments play. Each test calls start to launch NavActivity on one
 * instrument. It then uses either play, which sets tone and polls the main looper until the
 * frequency text matches, or hear, which hands one 4096-sample buffer straight to the detector's
 * listener. Assertions read the lit string by its text colour, the message and offset texts, the
 * cursor's translation, and the newest bubble's centre that start's hierarchy listener records.
 */
package com.selvivo.guitarcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.audio.AudioPitchDetector;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.stub.StandInServer;

import com.selvivo.guitarcn.fragment.GuitarFragment;
import com.selvivo.guitarcn.fragment.UkuleleFragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The guitar and ukulele tuner tabs of NavActivity, fed sines through the microphone stand-in, and
 * the fragments' string bands and in-tune rules. The 720-px screen gives a cursor range of 300 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TunerTest {
    /** The tone on the microphone in Hz; 0 gives no samples. */
    static volatile double tone;
    /**
     * Started fresh on a free port for each test and named as BaseActivity.baseUrl, so the
     * activity's requests stay on the loopback host; stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Set by start; tearDown skips the lifecycle teardown while it is null.
     */
    private ActivityController<NavActivity> nav;
    /** Centre x of the newest bubble. */
    private int bubbleX;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        BaseActivity.baseUrl = server.baseUrl();
        // tone is static and read on the recorder's thread, so it is reset here before any
        // recorder can read a value left by an earlier test.
        tone = 0;
        // Animations end at once, so the looper's clock stays near the test's.
        ValueAnimator.setDurationScale(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                // Read once, so the samples and the returned count agree even if a test changes
                // tone during the read.
                double hz = tone;
                try {
                    // Sleeps for the buffer's real length at 44100 Hz, e.g. 4096 samples give 92
                    // ms, so the detector reads at the pace of a live microphone instead of
                    // spinning.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    // An interrupted read reports no samples.
                    return 0;
                }
                System.arraycopy(sine(hz, size), 0, a, off, size);
                // With tone 0 the buffer is filled with zeros, yet 0 is returned, so the detector
                // receives nothing.
                return hz > 0 ? size : 0;
            }
        });
        // Each clip the fragments may load gets a 60-second duration, so the shadow media player
        // accepts it as a data source.
        for (int id : new int[]{R.raw.t03, R.raw.t07, R.raw.goo, R.raw.open}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.selvivo.guitarcn/" + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        // Silences the microphone before the lifecycle calls below, so the recorder thread reads
        // no more samples during teardown.
        tone = 0;
        if (nav != null) {
            // pause alone stops the detector and releases its recorder, as the pause test checks;
            // stop and destroy finish the lifecycle before the next test.
            nav.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void guitarInTuneLightsString5WithChime() {
        // 110 Hz is the A string's exact pitch, so string 5 lights, both in-tune texts show and
        // the success clip is loaded.
        GuitarFragment f = start(1, true);
        play(f, 110);
        assertEquals(5, lit(f));
        assertEquals(app.getString(R.string.tune_perfect), text(f, R.id.tv_tb_tune_msg));
        assertEquals(app.getString(R.string.tune_ok), text(f, R.id.tv_tb_tune_code2));
        assertEquals(R.raw.goo, shadowOf(f.mediaPlayer).getSourceResId());
    }

    @Test
    public void guitarOffTuneShowsOffsetTurnAndMovesCursorAndBubbles() {
        GuitarFragment f = start(1, true);
        play(f, 115);
        assertEquals(5, lit(f));
        assertEquals("+5.0", text(f, R.id.tv_tb_tune_code));
        assertEquals(app.getString(R.string.tune_song), text(f, R.id.tv_tb_tune_msg));
        // 5 Hz sharp of 110 over the 18.5 Hz to the band's top edge of 300 px.
        assertEquals(81.1, f.rootView.findViewById(R.id.line_tb_bopian).getTranslationX(), 0.1);
        // The bubble centre is the cursor offset from the middle of the 720-px screen; 81.1
        // truncates to 81.
        until(() -> bubbleX == 360 + 81);
        play(f, 105);
        assertEquals("-5.0", text(f, R.id.tv_tb_tune_code));
        assertEquals(app.getString(R.string.tune_jin), text(f, R.id.tv_tb_tune_msg));
        // The band's lower edge is 96.2 Hz, 13.8 Hz below 110, so 5 Hz flat gives -5 / 13.8 × 300
        // ≈ -108.7 px.
        assertEquals(-108.7, f.rootView.findViewById(R.id.line_tb_bopian).getTranslationX(), 0.1);
        // A jump over 100 px is stepped by the timer task.
        until(() -> bubbleX == 360 - 109);
    }

    @Test
    public void guitarManualString3ThenBackToAuto() {
        GuitarFragment f = start(1, true);
        // Tapping a string label picks that string by hand: its reference clip loads and the auto
        // switch turns off.
        f.rootView.findViewById(R.id.tv_tb_xn_3).performClick();
        assertEquals(R.raw.t03, shadowOf(f.mediaPlayer).getSourceResId());
        Switch auto = f.rootView.findViewById(R.id.swh_tuner);
        assertFalse(auto.isChecked());
        // An A string is tuned against G: 86 Hz flat, string 3.
        play(f, 110);
        assertEquals(3, lit(f));
        assertEquals("-86.0", text(f, R.id.tv_tb_tune_code));
        // Turning auto back on restores the band lookup, so 111 Hz lands on string 5 again.
        auto.performClick();
        assertEquals(app.getString(R.string.tune_auto), text(f, R.id.tv_tuner_auto));
        play(f, 111);
        assertEquals(5, lit(f));
    }

    @Test
    public void headerSwitchesGuitarToUkuleleAndBack() {
        GuitarFragment f = start(1, true);
        // The header swaps instruments, stores the choice under fragment_init (2 ukulele, 1
        // guitar) and stops the outgoing fragment's detector.
        f.rootView.findViewById(R.id.line_tune_change).performClick();
        BaseFragment uk = tuner();
        assertTrue(uk instanceof UkuleleFragment);
        assertEquals(2, app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("fragment_init", 0));
        assertTrue(f.audioPitchDetector.stopped);
        uk.rootView.findViewById(R.id.line_tune_change).performClick();
        assertTrue(tuner() instanceof GuitarFragment);
        assertEquals(1, app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("fragment_init", 0));
    }

    @Test
    public void ukuleleReadsGAndDoubledA() {
        UkuleleFragment f = start(2, true);
        // 392 Hz is exactly G, the ukulele's string 4.
        play(f, 392);
        assertEquals(4, lit(f));
        assertEquals(app.getString(R.string.tune_perfect), text(f, R.id.tv_tb_tune_msg));
        // 220 Hz is read doubled: the frequency text shows 440 and string 1 lights.
        play(f, 220);
        assertEquals(440, Float.parseFloat(text(f, R.id.tv_freq_test)), 0.05);
        assertEquals(1, lit(f));
    }

    @Test
    public void ukuleleManualString1MovesCursor() {
        UkuleleFragment f = start(2, true);
        f.rootView.findViewById(R.id.tv_tb_xn_1).performClick();
        assertEquals(R.raw.t07, shadowOf(f.mediaPlayer).getSourceResId());
        assertFalse(((Switch) f.rootView.findViewById(R.id.swh_tuner)).isChecked());
        play(f, 330);
        assertEquals(1, lit(f));
        // 110 Hz flat of 440 scaled by 300 px / 440 Hz.
        assertEquals(-75.0, f.rootView.findViewById(R.id.line_tb_bopian).getTranslationX(), 0.1);
    }

    @Test
    public void pauseStopsRecorderAndResumeStartsNewDetector() {
        GuitarFragment f = start(1, true);
        // A tone is played first so that a detector is known to be running when the pause comes.
        play(f, 147);
        AudioPitchDetector first = f.audioPitchDetector;
        nav.pause();
        assertTrue(first.stopped);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.recorder.getState());
        // Resuming builds a new detector rather than restarting the stopped one; 196 Hz then
        // lights string 3.
        nav.resume();
        assertNotSame(first, f.audioPitchDetector);
        play(f, 196);
        assertEquals(3, lit(f));
    }

    @Test
    public void grantedPermissionBroadcastStartsTuning() {
        // Without the permission no detector exists, and the activity has asked for RECORD_AUDIO.
        GuitarFragment f = start(1, false);
        assertNull(f.audioPitchDetector);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(nav.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant result 0 is PackageManager.PERMISSION_GRANTED. The callback is invoked
        // directly because Robolectric shows no dialog, and idle lets the resulting broadcast
        // reach the fragment.
        nav.get().onRequestPermissionsResult(333, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        idle();
        play(f, 110);
        assertEquals(5, lit(f));
    }

    @Test
    public void guitarBandsSplitHalfwayBetweenStrings() {
        GuitarFragment f = start(1, true);
        // Pairs sit 0.1 Hz either side of each midpoint between open strings, e.g. (82.4 + 110) /
        // 2 = 96.2 splits 96.1 Hz (string 6) from 96.3 Hz (string 5).
        double[] hz = {41, 96.1, 96.3, 128.4, 128.6, 171.4, 171.6, 221.4, 221.6, 288.2, 288.4, 370.8};
        int[] string = {6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1};
        for (int i = 0; i < hz.length; i++) {
            hear(f, hz[i]);
            assertEquals(hz[i] + " Hz", string[i], lit(f));
        }
        // Above the top band the cursor stays at string 1's full deflection.
        hear(f, 600);
        assertEquals(600, Float.parseFloat(text(f, R.id.tv_freq_test)), 0.5);
        assertEquals(1, lit(f));
        assertEquals(300, f.rootView.findViewById(R.id.line_tb_bopian).getTranslationX(), 0.01);
        // 329.6 Hz is the high E exactly, string 1's in-tune pitch.
        hear(f, 329.6);
        assertEquals(app.getString(R.string.tune_perfect), text(f, R.id.tv_tb_tune_msg));
    }

    @Test
    public void ukuleleBandsAndOctaveRule() {
        UkuleleFragment f = start(2, true);
        // Strings 3, 2 and 4 split at 295.6, 360.8 and 416.0 Hz. Readings between about 210 and
        // 240 Hz are doubled first, so 210.1 and 239.9 become 420.2 and 479.8 and light string 1.
        double[] hz = {240.1, 295.5, 295.7, 360.7, 360.9, 415.9, 416.1, 210.1, 239.9, 360.9, 209.9};
        int[] string = {3, 3, 2, 2, 4, 4, 1, 1, 1, 4, 4};
        for (int i = 0; i < hz.length; i++) {
            hear(f, hz[i]);
            assertEquals(hz[i] + " Hz", string[i], lit(f));
        }
        // 209.9 Hz is below the doubled range and in no band: the display keeps string 4.
        assertEquals(209.9, Float.parseFloat(text(f, R.id.tv_freq_test)), 0.01);
    }

    @Test
    public void inTuneWithin03HzThenHeldFor12Readings() {
        GuitarFragment f = start(1, true);
        // 110.32 and 109.68 are 0.32 Hz off, just outside the in-tune window, and the offset shows
        // rounded to one decimal; 110.28 falls inside.
        hear(f, 110.32);
        assertEquals("+0.3", text(f, R.id.tv_tb_tune_code));
        hear(f, 109.68);
        assertEquals("-0.3", text(f, R.id.tv_tb_tune_code));
        hear(f, 110.28);
        assertEquals(app.getString(R.string.tune_perfect), text(f, R.id.tv_tb_tune_msg));
        // After the in-tune reading the offset text stays blank for the next 11 readings, even at
        // 115 Hz; it returns on the 12th.
        for (int i = 0; i < 11; i++) {
            hear(f, 115);
            assertEquals("", text(f, R.id.tv_tb_tune_code));
        }
        hear(f, 115);
        assertEquals("+5.0", text(f, R.id.tv_tb_tune_code));
    }

    /** Starts NavActivity with the tuner tab fragment_init chooses, the microphone allowed or not. */
    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T start(int instrument, boolean granted) {
        // commit writes synchronously, so the value is stored before setup creates the activity
        // that reads it.
        app.getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit().putInt("fragment_init", instrument).commit();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // setup runs create, start, postCreate, resume and visible, so the tab fragment exists on
        // return.
        nav = Robolectric.buildActivity(NavActivity.class).setup();
        T f = (T) tuner();
        ((ViewGroup) f.rootView.findViewById(R.id.heart_layout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Records each bubble added to heart_layout as its x translation plus half
                        // its layout width.
                        bubbleX = (int) child.getTranslationX() + child.getLayoutParams().width / 2;
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return f;
    }

    /** The fragment on screen in the navigation host. */
    private BaseFragment tuner() {
        // Idles the main looper first so pending fragment transactions, such as the instrument
        // swap, have run before the lookup.
        idle();
        Fragment host = nav.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The navigation host and its child manager both use the id nav_host_fragment; the tab is
        // the child manager's current fragment.
        return (BaseFragment) host.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Plays hz on the microphone until the tuner shows it (a ukulele may show it doubled). */
    private static void play(BaseFragment f, double hz) {
        tone = hz;
        TextView shown = f.rootView.findViewById(R.id.tv_freq_test);
        until(() -> {
            String s = shown.getText().toString();
            // The text may show twice hz because the ukulele doubles low readings; the match
            // allows 0.05 Hz for the plain value and 0.1 Hz for the doubled one.
            return !s.isEmpty() && (Math.abs(Float.parseFloat(s) - hz) < 0.05 || Math.abs(Float.parseFloat(s) - 2 * hz) < 0.1);
        });
    }

    /** Hands one buffer of hz straight to the fragment's pitch listener (the microphone is silent). */
    private static void hear(BaseFragment f, double hz) {
        AudioPitchDetector d = f instanceof GuitarFragment ? ((GuitarFragment) f).audioPitchDetector
                : ((UkuleleFragment) f).pitchDetector;
        // The call runs on the test thread at 44100 Hz, the rate sine also uses; idle then runs
        // whatever the listener posted to the main looper.
        d.listener.onPitch(sine(hz, 4096), 4096, 44100);
        idle();
    }

    private static short[] sine(double hz, int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            // An amplitude of 8000 stays well inside the short range of ±32767.
            s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 44100));
        }
        return s;
    }

    /** The lit string (dark text on yellow), 0 for none; never two. */
    private static int lit(BaseFragment f) {
        int[] ids = {R.id.tv_tb_xn_1, R.id.tv_tb_xn_2, R.id.tv_tb_xn_3, R.id.tv_tb_xn_4, R.id.tv_tb_xn_5, R.id.tv_tb_xn_6};
        int lit = 0;
        for (int i = 0; i < ids.length; i++) {
            TextView tv = f.rootView.findViewById(ids[i]);
            // A string counts as lit when its text colour equals black_1; the assertion fails if a
            // second label matches too.
            if (tv != null && tv.getCurrentTextColor() == f.getResources().getColor(R.color.black_1, null)) {
                assertEquals(0, lit);
                lit = i + 1;
            }
        }
        return lit;
    }

    private static String text(BaseFragment f, int id) {
        return ((TextView) f.rootView.findViewById(id)).getText().toString();
    }

    private static void until(BooleanSupplier done) {
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each time so UI
        // updates posted from the detector thread run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // Checks once more, so a condition still false after the last poll fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
