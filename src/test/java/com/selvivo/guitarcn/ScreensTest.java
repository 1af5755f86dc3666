/*
 * Drives the classic and spectrum tuner screens under Robolectric, with a sine wave fed through
 * ShadowAudioRecord as the microphone input, and checks what the screens show. setUp points
 * UpdateChecker at the class-wide StandInServer and installs the audio source. That source reads
 * the static toneHz and amplitude, so a test changes them before it starts an activity. tearDown
 * pauses every controller that start recorded and restores the static sample rates and the default
 * locale that some tests change. waitFor polls a condition while idling the main looper, because
 * samples are read off the test thread and results reach the views through posted work. drawnTexts
 * gives the spectrum screen a recording Canvas so the texts it draws can be checked.
 */
package com.selvivo.guitarcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import app.stub.StandInServer;
import app.tuner.UpdateChecker;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The classic and spectrum tuner screens and TbActivity's version check, with a sine as the microphone. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static StandInServer server;
    /**
     * Volatile because the test thread writes these and whichever thread calls readInShortArray
     * reads them.
     */
    static volatile double toneHz = 110;
    static volatile double amplitude = 1000;
    /**
     * Every controller built through start or added by hand, so tearDown can pause it.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Each activity's version check posts to this server, which lets versionCheck count the
        // requests.
        UpdateChecker.infoUrl = server.baseUrl() + "api/android_app.php";
        // These are static and a test may change them, so each test restarts from a 110 Hz sine at
        // amplitude 1000.
        toneHz = 110;
        amplitude = 1000;
        // The whole read asked for (the minimum buffer, 4000 samples at 8000 Hz, more than the
        // 2048-point FFT takes), paced so the main looper keeps up.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Sample i of the sine at an assumed 8000 Hz. At 110 Hz one cycle spans about
                    // 72.7 samples. The phase restarts at zero on every read, and an amplitude of
                    // 1000 stays far inside the short range.
                    a[off + i] = (short) (amplitude * Math.sin(2 * Math.PI * toneHz * i / 8000));
                }
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt during the pause reports zero samples instead of a full buffer.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Pauses each started activity so none stays resumed into the next test.
            c.pause();
        }
        // Undo the static rates that failedRecorderOffersSampleRates and spinnerPickSetsFrequency
        // change, and the default locale that the locale tests change.
        TbActivity.sampleRate = 8000;
        GuitarTunerActivity.selectedFrequency = 8000;
        Locale.setDefault(Locale.US);
    }

    <T extends android.app.Activity> ActivityController<T> start(Class<T> type) {
        // setup() runs the lifecycle through create, start and resume, so recording has already
        // begun when this returns.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        started.add(c);
        return c;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. The sleep gives the audio thread time to
        // produce samples, and idling runs the UI updates it posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Sets the tone, starts TbActivity and waits until the string cursor shows the expected string
     * number, for example "5" for 110 Hz.
     */
    TbActivity tuneTo(double hz, int string) throws InterruptedException {
        toneHz = hz;
        TbActivity a = start(TbActivity.class).get();
        TextView cursor = a.findViewById(R.id.tv_tb_bot_cursor);
        waitFor(() -> cursor.getText().toString().equals("" + string));
        assertEquals(View.VISIBLE, cursor.getVisibility());
        return a;
    }

    /** The launcher entry (MAIN + LAUNCHER of this package) that the PackageManager resolves to type. */
    static Intent launcherIntent(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own MAIN and LAUNCHER entries.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (r.activityInfo.name.equals(type.getName())) {
                // Returns the same intent made explicit for the matching entry, so the activity is
                // built exactly as the launcher would build it. A class without a launcher entry
                // ends in the AssertionError below.
                return main.setClassName(r.activityInfo.packageName, r.activityInfo.name);
            }
        }
        throw new AssertionError(type.getName() + " is not on the launcher");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tbActivityRecordsFromResume() throws Exception {
        // Only create() runs here, so the recorder can be checked before resume.
        ActivityController<TbActivity> c = Robolectric.buildActivity(TbActivity.class, launcherIntent(TbActivity.class)).create();
        started.add(c);
        assertNull(c.get().audioRecord);
        c.start().resume();
        // Recording starts only after start and resume, and its state is polled because it changes
        // off the main thread.
        waitFor(() -> c.get().audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        assertEquals("Stop", c.get().state);
    }

    @Test
    public void a110HzLightsString5WithOffset() throws Exception {
        // Bins are 8000/2048 ≈ 3.906 Hz wide. 110 Hz is nearest bin 28, and 28 × 3.906 ≈ 109.4 Hz,
        // which gives the -0.6 below.
        TbActivity a = tuneTo(110, 5);
        // 8000 Hz over a 2048-point FFT reads 110 Hz as 109.4 Hz.
        assertEquals("-0.6 偏低", text(a, R.id.tv_tb_tune_code));
        // getCreatedFromResId shows which drawable resource string 5's image was set from.
        assertEquals(R.drawable.gt_left_light, shadowOf(((android.widget.ImageView) a.findViewById(R.id.img_tb_xn_5))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void a196HzLightsString3() throws Exception {
        // The wait inside tuneTo is the whole assertion: 196 Hz must light string 3.
        tuneTo(196, 3);
    }

    @Test
    public void commaDecimalLocaleStillTunes() throws Exception {
        // A German default locale formats decimals with a comma, and tuning must still reach
        // string 5.
        Locale.setDefault(Locale.GERMANY);
        tuneTo(110, 5);
    }

    @Test
    public void sharpToneShowsSharpTextAndMovesSlider() throws Exception {
        TbActivity a = tuneTo(125, 5);
        // 125 / 3.906 = 32.0, so bin 32 reads exactly 125.0 Hz, 15.0 above string 5's 110 Hz.
        assertEquals("+15.0 偏高", text(a, R.id.tv_tb_tune_code));
        assertEquals(a.tuner.shunText, text(a, R.id.tv_tb_tune_msg));
        // The slider moves 15 of the 18.5 units that map to centsRange, within half a pixel.
        assertEquals(a.tuner.centsRange / 18.5f * 15, a.findViewById(R.id.line_tb_bopian).getTranslationX(), 0.5f);
    }

    @Test
    public void startButtonStopsAndRestarts() throws Exception {
        TbActivity a = start(TbActivity.class).get();
        AudioRecord first = a.audioRecord;
        // The first click stops the recorder created in resume and switches the label state to
        // "Start".
        a.startButton.performClick();
        assertEquals("Start", a.state);
        waitFor(() -> first.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        a.startButton.performClick();
        assertEquals("Stop", a.state);
        // A restart builds a new AudioRecord rather than reusing the stopped one.
        assertNotEquals(first, a.audioRecord);
        waitFor(() -> a.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
    }

    @Test
    public void failedRecorderOffersSampleRates() throws Exception {
        // A rate of 1 makes the recorder's start fail during resume, which the next line's comment
        // relies on.
        TbActivity.sampleRate = 1;
        TbActivity a = start(TbActivity.class).get();
        a.startButton.performClick(); // resume's failed start left the button on "Stop"
        // This click tries to record again, fails at rate 1, shows the toast and opens the rate
        // popup.
        a.startButton.performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.warning_sampling) + " 1." + app.getString(R.string.warning_sampling_please),
                ShadowToast.getTextOfLatestToast());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View v = popup.getContentView();
        // Picking the third row shows only the third check icon and 16000 as the current rate.
        v.findViewById(R.id.rel_popup_f3).performClick();
        int[] icons = {R.id.iv_popup_f1, R.id.iv_popup_f2, R.id.iv_popup_f3, R.id.iv_popup_f4, R.id.iv_popup_f5, R.id.iv_popup_f6};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(i == 2, v.findViewById(icons[i]).getVisibility() == View.VISIBLE);
        }
        assertEquals("16000", ((TextView) v.findViewById(R.id.tv_popup_current_hz)).getText().toString());
        // Closing the popup stores the picked rate in the static sampleRate, which tearDown
        // resets.
        v.findViewById(R.id.iv_popup_close).performClick();
        assertEquals(16000, TbActivity.sampleRate);
        assertFalse(popup.isShowing());
    }

    @Test
    public void backAsksBeforeExit() {
        TbActivity a = start(TbActivity.class).get();
        // onKeyDown consumes the back key by returning true.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit_app_info), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // OK would System.exit
        assertFalse(a.isFinishing());
    }

    @Test
    public void guideImageOnFirstStartOnly() {
        TbActivity a = start(TbActivity.class).get();
        View guide = a.findViewById(R.id.iv_tuner_pre);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // A second instance starts with the guide hidden, so dismissing it outlasts the first
        // activity.
        assertEquals(View.GONE, start(TbActivity.class).get().findViewById(R.id.iv_tuner_pre).getVisibility());
    }

    /** Starts the spectrum screen from its launcher entry and collects the texts it draws. */
    List<String> drawnTexts() {
        // A thread-safe list, because drawText may run on a drawing thread while waitFor reads the
        // list on the test thread.
        List<String> texts = new CopyOnWriteArrayList<>();
        // Only the drawText(String, int, int, ...) overload is recorded; other draw calls do
        // nothing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        ActivityController<GuitarTunerActivity> c = Robolectric.buildActivity(GuitarTunerActivity.class,
                launcherIntent(GuitarTunerActivity.class)).create();
        started.add(c);
        // The real holder receives every call the proxy does not intercept.
        SurfaceHolder real = c.get().surfaceView.getHolder();
        // Only lockCanvas(Rect) gets the recording canvas. No-argument methods have null args, and
        // they and every other method go to the real holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, args) -> m.getName().equals("lockCanvas")
                        && args != null && args[0] instanceof Rect ? canvas : m.invoke(real, args));
        // The field is replaced after create and before start and resume, so the drawing that
        // starts with recording reaches this holder.
        c.get().surfaceView = new SurfaceView(c.get()) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        c.start().resume();
        return texts;
    }

    @Test
    public void spectrumScreenDrawsWhileRecording() throws Exception {
        List<String> texts = drawnTexts();
        // Passes once the note "A" and the "EADGBE" label have both been drawn.
        waitFor(() -> texts.contains("A") && texts.contains("EADGBE"));
    }

    @Test
    public void loudToneFindsItsStringOnBothScreens() throws Exception {
        amplitude = 3000; // 512 products of up to 3000 * 3000 pass the int range
        // 147 Hz must find string 4 on the classic screen and draw "D" on the spectrum screen.
        tuneTo(147, 4);
        List<String> texts = drawnTexts();
        waitFor(() -> texts.contains("D"));
    }

    @Test
    public void failedReadStopsTheRecorder() throws Exception {
        // Every read fails with ERROR_INVALID_OPERATION.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        GuitarTunerActivity a = start(GuitarTunerActivity.class).get();
        // The recorder must end in the stopped state after a failed read.
        waitFor(() -> a.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
    }

    @Test
    public void scaleButtonsStepTheTitle() {
        GuitarTunerActivity a = start(GuitarTunerActivity.class).get();
        // Scale up sets a scaled title, and scale down returns to scale 1 and the original-size
        // title.
        a.findViewById(R.id.btn_tuner_scale_up).performClick();
        assertEquals("Y轴缩小6倍", a.getTitle().toString());
        a.findViewById(R.id.btn_tuner_scale_down).performClick();
        assertEquals(1, a.config.scale);
        assertEquals("原始尺寸", a.getTitle().toString());
    }

    @Test
    public void spinnerPickSetsFrequency() {
        // The static value is read when the activity starts, so the engine begins at 22050.
        GuitarTunerActivity.selectedFrequency = 22050; // picked on an earlier visit
        GuitarTunerActivity a = start(GuitarTunerActivity.class).get();
        // Runs the posted spinner selection callbacks before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(22050, a.engine.sampleRate);
        assertEquals("您选择的是:22050HZ", a.frequencyText.getText().toString());
        ((Spinner) a.findViewById(R.id.spn_tuner_frequency)).setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals(44100, GuitarTunerActivity.selectedFrequency);
        assertEquals("您选择的是:44100HZ", a.frequencyText.getText().toString());
    }

    AlertDialog versionCheck(String installedName, int installedCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's version, which the check compares against the server's
        // answer.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = installedName;
        info.versionCode = installedCode;
        // Counting before the start proves that at least one new request reached the server.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the POST runs inside onCreate
        int before = server.requests("/api/android_app.php");
        start(TbActivity.class);
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests("/api/android_app.php") > before);
        // Null when no dialog was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versionCheckOffersNewerVersion() {
        AlertDialog dialog = versionCheck("0.9", 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_update_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void versionCheckQuietForSameVersion() {
        // A build reporting 1.0 with code 1 gets no dialog at all.
        assertNull(versionCheck("1.0", 1));
    }

    @Test
    public void updateLinkIsNeverCleartext() throws Exception {
        Locale.setDefault(Locale.CHINA);
        TbActivity a = start(TbActivity.class).get();
        // Two answers, one with no url and one with a plain-http url, must each open a link with
        // the https scheme.
        for (String url : new String[]{"", ",\"url\":\"http://127.0.0.1/new.apk\""}) {
            UpdateChecker checker = new UpdateChecker(a);
            // Setting serverResponse directly skips the network. checkForUpdate shows the dialog,
            // and its positive button starts the view intent.
            checker.serverResponse = new JSONObject("{\"status\":\"N\",\"NewVersionCode\":9,\"NewVersion\":\"9.0\"" + url + "}");
            checker.checkForUpdate();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("https", shadowOf(a).getNextStartedActivity().getData().getScheme());
        }
    }
}
