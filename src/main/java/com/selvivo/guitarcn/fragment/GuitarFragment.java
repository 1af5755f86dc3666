/*
 * Runs a guitar tuner screen. The microphone is read through an AudioPitchDetector on a single
 * background executor. Each detected frequency is matched to a string and a cursor shift, then
 * joined into a comma-separated message and posted through uiHandler to showTbResultNew on the
 * main thread. Auto mode picks the string from the frequency band it falls in, and manual mode,
 * entered through clickOfCuica, compares against indexString. An in-tune reading plays a chime and
 * records that string; once all six are recorded while the done-reward period has expired, a
 * dialog offering a reward ad opens. onResume starts tuning through startTest, while onPause and
 * onDestroy stop the recorder, cursor timer, countdowns and sound, and the flags isRecording,
 * allowTest, isAllowAppPre and isReceiving decide what a restart may do.
 */
package com.selvivo.guitarcn.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.ads.AdBannerLoader;
import app.ads.RewardAdManager;
import app.audio.AudioPitchDetector;
import app.base.BaseFragment;
import app.fragment.listeners.GuitarAutoTuneListener;
import app.fragment.listeners.GuitarCountdownTimer;
import app.fragment.listeners.GuitarDoneCountDownTimer;
import app.fragment.listeners.GuitarNavClickListener;
import app.fragment.listeners.GuitarOption1Listener;
import app.fragment.listeners.GuitarOption2Listener;
import app.fragment.listeners.GuitarOption3Listener;
import app.fragment.listeners.GuitarOption4Listener;
import app.fragment.listeners.GuitarOption5Listener;
import app.fragment.listeners.GuitarOption6Listener;
import app.fragment.listeners.GuitarPlayClickListener;
import app.fragment.listeners.GuitarPrimaryClickListener;
import app.fragment.listeners.GuitarSecondaryClickListener;
import app.fragment.listeners.GuitarTimerTask;
import app.fragment.listeners.GuitarUkuleleSwitchListener;
import app.tuner.AnimationHelper;
import app.tuner.AppUtils;
import app.tuner.PrefsHelper;
import app.tuner.TopAnimDialog;
import app.util.AppHelper;

import com.selvivo.guitarcn.App;
import com.selvivo.guitarcn.NavActivity;
import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.paopao.HeartLayout;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Guitar tuner fragment.
 *
 * Detects the pitch from the microphone and shows the deviation from the
 * nearest string (auto mode) or from the selected string (manual mode).
 */
public class GuitarFragment extends BaseFragment {

    /**
     * Recreated on every successful startActivityRecorder call. stopRecord stops and releases its
     * recorder only while isRecording is true.
     */
    public AudioPitchDetector audioPitchDetector;
    /**
     * One worker thread runs the detectors in turn, so a detector submitted after a restart only
     * begins once the previous task on that thread has returned. After the shutdown in onDestroy,
     * the executor rejects new tasks.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public TopAnimDialog alertDialog;
    /**
     * Set true just before a detector is submitted and false in stopRecord. startActivityRecorder
     * returns early while it is true, so repeated startTest calls from onResume or the receiver do
     * not open a second recorder.
     */
    public boolean isRecording = false;
    /**
     * Whether recording may start. initData sets it from the RECORD_AUDIO check, and the
     * permission broadcast sets it true again.
     */
    public boolean allowTest = true;
    /**
     * True while the permission dialog opened by have() is on screen, so startTest does not stack
     * a second one; the dialog button clears it.
     */
    public boolean isAllowAppPre = false;
    /**
     * Set only when the receiver was registered, so onDestroy unregisters exactly what initData
     * registered.
     */
    public boolean isReceiving = false;
    /**
     * Holds the cursor Timer created by startTime; stopTimer cancels it and clears the field so
     * only one runs at a time.
     */
    public Timer timer;
    public int screenWidth = 0;
    public int centerScreenWidth = 0;
    /**
     * Maximum cursor shift in either direction from the centre. For example, a width of 1080 gives
     * a centre of 540, and if dpToPx returns 90 for 30 dp, the range is 450.
     */
    public int rangeScreenWidth = 0; // Range +/- for cursor
    public FrameLayout adFrameLayout;
    public LinearLayout removeAdlayout;
    public RewardAdManager rewardAdManager;
    public com.google.android.gms.ads.AdView bannerAdView;

    /**
     * Chooses between the frequency-band lookup (true) and the comparison with indexString (false)
     * in the pitch callback.
     */
    public boolean isAutoTurner = true;
    /**
     * Manual target string, set only by clickOfCuica for positive numbers. While it stays 0,
     * manual mode posts nothing to the UI.
     */
    public int indexString = 0; // 吉他各弦：1~6
    public LinearLayout headrightLayout;
    public TextView btnRightAlertText;
    /**
     * Collects each string number that reached in-tune as "n,", once per string, e.g. "3,1,6,".
     * Six single-digit entries make 12 characters, which handlerTuneDone treats as all strings
     * done.
     */
    public String doneStr = "";

    /**
     * Fires on the "startTuning" action registered in initData, re-enabling recording and starting
     * the tuner without waiting for the next onResume.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            allowTest = true;
            startTest();
        }
    };

    public int count1S = 0;
    public int runbar = 0;
    /**
     * Step chosen by moveHeartTo for an animated jump: 3 when the distance is under 300, 5
     * otherwise.
     */
    public int speedBieduo = 3;
    /**
     * Task scheduled by startTime; stopTimer cancels it together with the Timer.
     */
    public TimerTask tt;
    /**
     * At most one player is held. playMusic releases the previous one before creating the next,
     * and stopMusic releases and clears it.
     */
    public MediaPlayer mediaPlayer;

    public LinearLayout tuneContainer;
    public HeartLayout heartLayout;
    public LinearLayout lineTBBopian;
    /**
     * Set by moveHeartTo when a jump is too large to apply at once; targetHeartX and speedBieduo
     * are set in the same step.
     */
    public boolean heartMoving = false;

    public AnimationHelper ah = new AnimationHelper();
    /**
     * Horizontal shift of the bottom string-number label, indexed by string number minus one for
     * xs from 1 to 6.
     */
    public int[] guitarOffset = new int[]{57, 32, 11, -11, -32, -53};

    public TextView tvTuneMsg, tvTest;

    /**
     * isReady marks the last shown reading as in tune. While it holds, the pitch callback lowers
     * ready by one per callback, and showTbResultNew drops results until ready reaches 0, then
     * resets it to 12. This keeps the in-tune state on screen for about twelve detector callbacks.
     */
    public boolean isReady = false;
    public int ready = 12;
    /**
     * A reading counts as in tune only when offset is strictly between -0.3 and 0.3. For example,
     * 329.8 Hz on string 1 gives an offset of 0.2 and passes, while 330.0 gives about 0.4 and does
     * not.
     */
    public float deviationEffect = 0.3f ;    // In-tune threshold (Hz)
    /**
     * Display texts filled from string resources in initData and chosen by showTbResultNew
     * according to the sign of the offset.
     */
    public String perfectText = "";
    public String highText = "";
    public String lowText = "";
    public String okText = "";
    public String jinText = "";
    public String songText = "";
    public Switch turnerSwitch;
    public ImageView imgStr1, imgStr2, imgStr3, imgStr4, imgStr5, imgStr6;
    public TextView tvStr1, tvStr2, tvStr3, tvStr4, tvStr5, tvStr6;
    public TextView tvtAuto;
    /**
     * Formats the offset to one decimal place, so an offset of 3.14 shows as "+3.1" once the high
     * branch adds its sign, and -1.26 shows as "-1.3".
     */
    public DecimalFormat df = new DecimalFormat("##0.0");

    /**
     * Value read from preferences in initData and passed to the banner countdown timer.
     */
    public int bannerCountDown = 0;
    /**
     * Current x of the heart cursor as last applied by moveHeartTo or startTime; targetHeartX is
     * where a pending animated jump should end.
     */
    public int heartX = 0;
    public int targetHeartX = 0;

    /**
     * Both timers are cancelled and nulled in onPause and onDestroy, so neither outlives the
     * visible fragment.
     */
    public CountDownTimer countDownTimer;
    public CountDownTimer doneCountDownTimer;

    /**
     * Shows the banner ad if all ads and banner ads are enabled.
     */
    public static void initBannerAd(GuitarFragment fragment) {
        // Both the global ad switch and the banner switch must be on; otherwise no banner view is
        // created and bannerAdView stays null, which the lifecycle methods check.
        if(PrefsHelper.isAllAdOpen(fragment.getContext()) && PrefsHelper.isBannerAdOpen(fragment.getContext())) {
            fragment.removeAdlayout = fragment.rootView.findViewById(R.id.line_remove_banner);
            fragment.adFrameLayout = fragment.rootView.findViewById(R.id.fl_tb_ad);
            fragment.bannerAdView = new AdBannerLoader(fragment.getActivity(), "YOUR_BANNER_AD_UNIT_ID", fragment.adFrameLayout, fragment.removeAdlayout).getAdView();
            fragment.removeAdlayout.setOnClickListener(new GuitarNavClickListener(fragment));
        }
    }

    /**
     * Closes the done dialog and shows the reward ad.
     */
    public static void showRewardAd(GuitarFragment fragment) {
        // rewardAdManager is read without a null check; handlerTuneDone only builds the done
        // dialog when it is non-null. Cancelling the done countdown stops the dialog's timer once
        // the dialog is closed.
        fragment.alertDialog.dismiss();
        fragment.cancelDoneCountDownTimer();
        RewardAdManager manager = fragment.rewardAdManager;
        // While the ad is still loading, the user only gets a toast and the dialog stays
        // dismissed, so they must finish tuning again to be offered it.
        if (manager.loading) {
            fragment.showToast(fragment.getStringRes(R.string.video_is_loading));
        } else {
            manager.showAd();
        }
    }

    /**
     * Sets up the screen once the layout is inflated: it measures the cursor range, binds views
     * and listeners, checks the recording permission, prepares the reward ad and starts the banner
     * countdown. Tuning itself starts later, from onResume through startTest.
     */
    @Override
    public void initData() {
        logStart("initView", "initView");
        if (getArguments() != null) {
            getArguments().getInt("position");
        }
        // Keeps the display awake while tuning; onPause clears the flag and onResume sets it
        // again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenWidth = AppHelper.screenWidth(getContext());
        centerScreenWidth = screenWidth / 2;
        rangeScreenWidth = centerScreenWidth - AppHelper.dpToPx(getContext(), 30.0F); // Range +/- for cursor

        // The play button sits inside the included header layout, so it is looked up from that
        // view rather than from rootView directly.
        headrightLayout = rootView.findViewById(R.id.ind_head).findViewById(R.id.line_head_right2);
        headrightLayout.setOnClickListener(new GuitarPlayClickListener(this));

        tuneContainer = rootView.findViewById(R.id.line_tb_contain);
        heartLayout = rootView.findViewById(R.id.heart_layout);
        lineTBBopian = rootView.findViewById(R.id.line_tb_bopian);
        tvTuneMsg = rootView.findViewById(R.id.tv_tb_tune_msg);
        tvtAuto = rootView.findViewById(R.id.tv_tuner_auto);
        tvTest = rootView.findViewById(R.id.tv_freq_test);
        // Hidden, but showTbResultNew still writes the raw frequency into it on every processed
        // result.
        tvTest.setVisibility(View.GONE);
        // Load the guitar body image
        ImageView gtImg = rootView.findViewById(R.id.img_gt_body);
        // If the asset cannot be decoded, the ImageView keeps whatever image the layout gave it.
        Bitmap bmp = AppHelper.loadAssetBitmap(getContext(), "gt_body.dat");
        if (bmp != null) gtImg.setImageBitmap(bmp);

        // Check audio recording permission
        if (!AppUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            // Register receiver that starts tuning once the permission is granted
            IntentFilter intentFilter = new IntentFilter();
            // Registered only when the permission is missing, so the fragment can start tuning as
            // soon as the permission result is broadcast under this action.
            intentFilter.addAction("startTuning");
            getContext().registerReceiver(this.receiver, intentFilter);
            allowTest = false;
            // onDestroy() checks this flag to unregister only what was registered. startTest checks it
            // to avoid showing the permission dialog while the request is pending.
            this.isReceiving = true; // Has registered the receiver
            // Request RECORD_AUDIO permission
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 333);
        } else {
            // The permission is already granted, so onResume can start recording straight away.
            allowTest = true;
        }
        logStart("init","allow:"+allowTest);
        String xils = getResources().getString(R.string.tune_num_name);
        String wcqb = getResources().getString(R.string.tune_qingbodong);
        String wcsz = getResources().getString(R.string.tune_shunshizhen);
        String wcni = getResources().getString(R.string.tune_nishizhen);
        // Texts used by showTbResultNew for the in-tune, high and low states.
        perfectText = getResources().getString(R.string.tune_perfect);
        highText = getResources().getString(R.string.tune_high);
        lowText = getResources().getString(R.string.tune_low);
        okText = getResources().getString(R.string.tune_ok);
        jinText = getResources().getString(R.string.tune_jin);
        songText = getResources().getString(R.string.tune_song);

        // Initialize string indicator views (1-6: E B G D A E)
        imgStr1 = rootView.findViewById(R.id.img_tb_xn_1);
        imgStr2 = rootView.findViewById(R.id.img_tb_xn_2);
        imgStr3 = rootView.findViewById(R.id.img_tb_xn_3);
        imgStr4 = rootView.findViewById(R.id.img_tb_xn_4);
        imgStr5 = rootView.findViewById(R.id.img_tb_xn_5);
        imgStr6 = rootView.findViewById(R.id.img_tb_xn_6);
        tvStr1 = rootView.findViewById(R.id.tv_tb_xn_1);
        tvStr2 = rootView.findViewById(R.id.tv_tb_xn_2);
        tvStr3 = rootView.findViewById(R.id.tv_tb_xn_3);
        tvStr4 = rootView.findViewById(R.id.tv_tb_xn_4);
        tvStr5 = rootView.findViewById(R.id.tv_tb_xn_5);
        tvStr6 = rootView.findViewById(R.id.tv_tb_xn_6);

        // Set click listeners to play demo audio for each string
        tvStr1.setOnClickListener(new GuitarOption1Listener(this));
        tvStr2.setOnClickListener(new GuitarOption2Listener(this));
        tvStr3.setOnClickListener(new GuitarOption3Listener(this));
        tvStr4.setOnClickListener(new GuitarOption4Listener(this));
        tvStr5.setOnClickListener(new GuitarOption5Listener(this));
        tvStr6.setOnClickListener(new GuitarOption6Listener(this));

        // Initialize auto-tuner switch listener
        turnerSwitch = rootView.findViewById(R.id.swh_tuner);
        // Toggling this switch is how auto and manual modes change; clickOfCuica unchecks it when
        // a string is picked.
        turnerSwitch.setOnCheckedChangeListener(new GuitarAutoTuneListener(this));

        LinearLayout tuneChangeLayout = rootView.findViewById(R.id.line_tune_change);
        TextView tvChange = rootView.findViewById(R.id.tv_tune_change);
        tvChange.setText(getStringRes(R.string.head_change_uk));
        // The change button's label comes from head_change_uk, and its click is handled by
        // GuitarUkuleleSwitchListener.
        tuneChangeLayout.setOnClickListener(new GuitarUkuleleSwitchListener(this));

        // Must run after headrightLayout is bound, because the ads-off path hides that button.
        initRewardAd();
        bannerCountDown = PrefsHelper.getShowBannerAd(getContext());
        long now = System.currentTimeMillis();
        // Start countdown if the ad-removal reward has expired
        if (PrefsHelper.getGtBannerRemoveDate(getContext()) < now) {
            // The countdown only starts when the stored removal date is already in the past. A
            // date of 0, as when nothing was stored, also counts as expired.
            countDownTimer = new GuitarCountdownTimer(this, bannerCountDown, 1000L).start();
        }
    }

    /**
     * Starts the timer that moves the heart cursor.
     */
    public final void startTime() {
        // Resets the heart and the deviation bar to the centre before each new cursor timer, so a
        // restart never begins from a stale position.
        heartLayout = rootView.findViewById(R.id.heart_layout);
        heartLayout.setInitx(centerScreenWidth);
        heartX = centerScreenWidth;
        lineTBBopian = rootView.findViewById(R.id.line_tb_bopian);
        lineTBBopian.setTranslationX(0);
        tt = new GuitarTimerTask(this);
        timer = new Timer();
        // The first run comes after 200 ms and then every 160 ms at a fixed rate, on the Timer's
        // own thread.
        timer.scheduleAtFixedRate(tt, 200, 160);
    }

    /**
     * Creates the reward ad manager only when ads are enabled; otherwise it hides the header
     * button that would open the reward flow, and rewardAdManager stays null.
     */
    public final void initRewardAd() {
        // Check if all ads are enabled
        if (PrefsHelper.isAllAdOpen(getContext())) {
            rewardAdManager = new RewardAdManager(getActivity(), "YOUR_REWARD_AD_UNIT_ID");
            rewardAdManager.callback = new RewardAdManager.RewardCallback() {
                @Override
                public void onRewardEarned(com.google.android.gms.ads.rewarded.RewardItem ad) {
                    // Extends the done-reward period by the configured number of days. If no date
                    // is stored (0), counting starts from now; for example, 3 days are added to
                    // the current time. A non-zero stored date is extended from itself, whether it
                    // is past or future.
                    int v4 = PrefsHelper.getDoneRemoveDays(getContext());
                    long rdate = PrefsHelper.getGtDoneRemoveDate(getContext());
                    if (rdate == 0) {
                        rdate = System.currentTimeMillis();
                    }
                    long rv = AppUtils.addDaysToMillis(rdate, v4);
                    PrefsHelper.setGtDoneRemoveDate(getContext(), rv);
                    showToast(String.format(getStringRes(R.string.reward_get_done), v4 + ""));
                }
            };
        } else {
            if (headrightLayout != null) {
                headrightLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts microphone capture once: it returns immediately while isRecording is true, otherwise
     * it builds a new detector, attaches the pitch callback and hands the detector to the
     * executor.
     */
    public final void startActivityRecorder() {
        logStart("startpro", isRecording + "1");
        if (isRecording) {
            return;
        }
        logStart("startpro", isRecording + "2");
        // initRecorder runs before submission, so the recorder exists by the time stopRecord can
        // reach it.
        this.audioPitchDetector = new AudioPitchDetector();
        this.audioPitchDetector.initRecorder();
        this.audioPitchDetector.listener = new AudioPitchDetector.PitchListener() {
            @Override
            public void onPitch(short[] sData, int readSize, int sampleRate) {
                // The average amplitude is computed for the log line only; it plays no part in
                // which string or offset is reported.
                float freq0 = audioPitchDetector.detectPitch(sData, readSize, sampleRate);
                double avg = audioPitchDetector.averageAmplitude(sData, readSize);
                // A non-positive frequency means no pitch was found, and nothing is posted, but
                // the ready countdown below still advances.
                if(freq0 > 0) {
                    logStart("freq",freq0 + "," + avg);

                    String sss = "";
                    // Auto mode picks the string whose band holds the frequency. Each side of a
                    // target uses as divisor the distance from the target to that band's edge, so
                    // a band edge maps exactly to plus or minus yys. For example, the B band runs
                    // from 221.5 to 288.3 around 247, giving 25.5 below and 41.3 above.
                    if(isAutoTurner) {
                        float offset = 0;
                        float dt = 0;
                        String js = "";
                        int xs = 0;
                        int yys = rangeScreenWidth;
                        // String 1 uses 41.3 on both sides, because 288.3 and 370.9 each lie 41.3
                        // Hz from 329.6.
                        if (freq0 >= 288.3 && freq0 <= 370.9) {
                            offset = (float) (freq0 - 329.6);  // 第一弦
                            dt = (float)(yys / 41.3) * offset;
                            xs = 1;
                            sss = 329.6f + "";
                            js = "E";
                        } else if (freq0 >= 221.5 && freq0 < 288.3) {
                            offset = (float) (freq0 - 247.0); // 第二弦
                            dt = 0;
                            // A reading exactly on the target matches neither side, so dt stays 0
                            // and the cursor sits in the centre.
                            if(freq0 < 247) {
                                dt = (float)(yys / 25.5) * offset;
                            } else if(freq0 > 247) {
                                dt = (float)(yys / 41.3) * offset;
                            }
                            xs = 2;
                            sss = 247f + "";
                            js = "B";
                        } else if (freq0 >= 171.5 && freq0 < 221.5) {
                            offset = (float) (freq0 - 196.0); // 第三弦
                            dt = 0;
                            if(freq0 < 196) {
                                dt = (float)(yys / 24.5) * offset;
                            } else if(freq0 > 196) {
                                dt = (float)(yys / 25.5) * offset;
                            }
                            xs = 3;
                            sss = 196f + "";
                            js = "G";
                        } else if (freq0 >= 128.5 && freq0 < 171.5) {
                            offset = (float) (freq0 - 147.0); // 第四弦
                            dt = 0;
                            if(freq0 < 147) {
                                dt = (float)(yys / 18.5) * offset;
                            } else if(freq0 > 147) {
                                dt = (float)(yys / 24.5) * offset;
                            }
                            xs = 4;
                            sss = 147f + "";
                            js = "D";
                        } else if (freq0 >= 96.2 && freq0 < 128.5) {
                            offset = (float) (freq0 - 110.0); // 第五弦
                            dt = 0;
                            if(freq0 < 110) {
                                dt = (float)(yys / 13.8) * offset;
                            } else if(freq0 > 110) {
                                dt = (float)(yys / 18.5) * offset;
                            }
                            xs = 5;
                            sss = 110f + "";
                            js = "A";
                        } else if (freq0 >= 40 && freq0 < 96.2) {
                            offset = (float) (freq0 - 82.4); // 第六弦
                            dt = 0;
                            if(freq0 < 82.4) {
                                dt = (float)(yys / 42.4) * offset;
                            } else if(freq0 > 82.4) {
                                dt = (float)(yys / 13.8) * offset;
                            }
                            xs = 6;
                            sss = 82.4f + "";
                            js = "E";
                        } else if (freq0 > 0 && freq0 > 370.9) {
                            offset = (float) (freq0 - 329.6);  // 第一弦
                            dt = yys;
                            xs = 1;
                            sss = 329.6f + "";
                            js = "E";
                        }
                        // The clamp only matters for values rounded past the band edges, keeping
                        // the cursor within the range measured in initData.
                        if(dt > yys) {
                            dt = yys;
                        } else if(dt < -yys) {
                            dt = -yys;
                        }
                        // Message layout is "name,offset,frequency,dt,string", e.g.
                        // "B,3.0,250.0,32.68,2"; showTbResultNew splits it back in the same order.
                        sss = js+","+offset+","+freq0+","+dt+","+xs;
                        // Views are only touched after the handler delivers the message on its own
                        // Looper.
                        Message message1 = new Message();
                        message1.what = 100;
                        message1.obj = sss;
                        uiHandler.sendMessage(message1);
                    } else {
                        float offset = 0;
                        float dt = 0;
                        String js = "";
                        int xs = 0;
                        int yys = rangeScreenWidth;
                        // Manual mode divides by the target frequency itself, so the cursor
                        // reaches the edge only at a deviation equal to the whole target. For
                        // example, 115 Hz against string 5 gives offset 5 and dt = 450 / 110 * 5,
                        // about 20.5.
                        if(indexString > 0) {
                            if (indexString == 1) {
                                offset = (float)(freq0 - 329.6);  // 第一弦
                                dt = (float)(yys / 329.6) * offset;
                                xs = 1;
                                js = "E";
                            } else if (indexString == 2) {
                                offset = (float)(freq0 - 247);  // 第二弦
                                dt = (float)(yys / 247.0) * offset;
                                xs = 2;
                                js = "B";
                            } else if (indexString == 3) {
                                offset = (float)(freq0 - 196);  // 第三弦
                                dt = (float)(yys / 196.0) * offset;
                                xs = 3;
                                js = "G";
                            } else if (indexString == 4) {
                                offset = (float)(freq0 - 147);  // 第4弦
                                dt = (float)(yys / 147.0) * offset;
                                xs = 4;
                                js = "D";
                            } else if (indexString == 5) {
                                offset = (float)(freq0 - 110);  // 第5弦
                                dt = (float)(yys / 110.0) * offset;
                                xs = 5;
                                js = "A";
                            } else if (indexString == 6) {
                                offset = (float)(freq0 - 82.4);  // 第6弦
                                dt = (float)(yys / 82.4) * offset;
                                xs = 6;
                                js = "E";
                            }
                            if(dt > yys) {
                                dt = yys;
                            } else if(dt < -yys) {
                                dt = -yys;
                            }
                            sss = js+","+offset+","+freq0+","+dt+","+xs;
                            Message message1 = new Message();
                            message1.what = 101;
                            message1.obj = sss;
                            uiHandler.sendMessage(message1);
                        }
                    }
                }
                // Runs on every callback, including ones without a pitch, so the in-tune hold
                // lasts a number of callbacks rather than a number of readings.
                if(isReady) {
                    ready -= 1;
                }
            }
        };
        // Set before submission, so a startTest arriving before the detector starts running does
        // not create a second one.
        isRecording = true;
        logStart("startpro", isRecording + "3");
        executor.execute(this.audioPitchDetector);
    }

    /**
     * Shows detection results on the main thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler constructor binds to the Looper of the thread that creates
            // the fragment. Both message codes take the same path.
            if(msg.what == 100) {
                showTbResultNew(msg.obj.toString(), tuneContainer);
            } else if(msg.what == 101) {
                showTbResultNew(msg.obj.toString(), tuneContainer);
            }
        }
    };

    /**
     * Shows one parsed result: it highlights the string, positions the string label, heart and
     * deviation bar, and picks the high, low or perfect texts and drawables. An in-tune result
     * also starts the done handling.
     */
    public final synchronized void showTbResultNew(String msg, LinearLayout lineTb) {
        // Stabilize display to prevent rapid UI flickering
        if(isReady && ready > 0) {
            return;
        }
        // Reached either on the first result or once the hold has run out; the counter is refilled
        // for the next in-tune hold.
        if(ready <= 0) {
            ready = 12;
        }
        if(lineTb == null) {
            return;
        }
        // An empty message is skipped before the split, so the parsing below always sees five
        // fields.
        if(msg.equals("")) {
            return;
        }
        // Example: "B,3.0,250.0,32.68,2" splits into name B, offset 3.0, frequency text 250.0, dt
        // 32.68 and string 2.
        String[] p = msg.split("\\,");
        String js = p[0];
        float offset = Float.parseFloat(p[1]);
        String freq0 = p[2];
        float dt = Float.parseFloat(p[3]);
        int xs = Integer.parseInt(p[4]);
        // The frequency is shown as the text received, without reformatting.
        tvTest.setText(freq0);

        // Child views are looked up inside the container passed in on every call instead of using
        // the fields.
        LinearLayout lineTB_bopian = lineTb.findViewById(R.id.line_tb_bopian);
        TextView tv_tb_tune_code = lineTb.findViewById(R.id.tv_tb_tune_code);
        TextView tv_tb_tune_code2 = lineTb.findViewById(R.id.tv_tb_tune_code2);
        TextView msg1 = lineTb.findViewById(R.id.tv_tb_tune_msg);
        ImageView tune_alert = lineTb.findViewById(R.id.img_tb_tune_alert);
        LinearLayout line_tb_mid_line = lineTb.findViewById(R.id.line_tb_mid_line);
        LinearLayout line_tb_mid_line_blue = lineTb.findViewById(R.id.line_tb_mid_line_blue);
        TextView tv_tb_bot_cursor = lineTb.findViewById(R.id.tv_tb_bot_cursor);
        // 判断xs
        if(xs != 0) {
            // Highlight the corresponding string button
            setTbXN(xs);
            // Only strings 1 to 6 reach here, which keeps the guitarOffset index between 0 and 5.
            tv_tb_bot_cursor.setVisibility(View.VISIBLE);
            tv_tb_bot_cursor.setText(xs+"");
            tv_tb_bot_cursor.setTranslationX(guitarOffset[xs-1]);
            String zo = "", f1 = "";
            // Check if pitch is within deviation threshold
            if(offset < deviationEffect && offset > -deviationEffect) {
                // Entering the in-tune state starts the hold, so the following results are dropped
                // until ready counts down.
                isReady = true;
                lineTB_bopian.setTranslationX(0);
                moveHeartTo(centerScreenWidth);
                f1 = okText;
                msg1.setText(perfectText);
                tune_alert.setImageDrawable(getResources().getDrawable(R.drawable.gt_tune_alert_ok));
                ah.fadeIn(line_tb_mid_line,1000,0);
                ah.blink(3,line_tb_mid_line_blue,700,1000);
                // Called on every processed in-tune reading. The chime plays each time, while
                // doneStr records each string only once.
                handlerTuneDone(xs);
            } else {
                // Example: with a centre of 540 and dt 32.7, the heart target is 572 after
                // truncation to int.
                int heartTarget = (int) (centerScreenWidth + dt);
                lineTB_bopian.setTranslationX(dt);
                moveHeartTo(heartTarget);
                // An offset exactly at the threshold counts as high or low, not in tune. Strings 1
                // and 2 use the opposite alert drawables from strings 3 to 6, both here and in the
                // low branch.
                if(offset >= deviationEffect) {
                    zo = "+"+df.format(offset);
                    msg1.setText(songText);
                    tune_alert.setImageDrawable(getResources().getDrawable(xs == 1||xs == 2?R.drawable.gt_tune_alert_ni:R.drawable.gt_tune_alert_shun));
                    f1 = highText;
                }
                if(offset <= -deviationEffect) {
                    zo = df.format(offset);
                    msg1.setText(jinText);
                    tune_alert.setImageDrawable(getResources().getDrawable(xs == 1||xs == 2?R.drawable.gt_tune_alert_shun:R.drawable.gt_tune_alert_ni));
                    f1 = lowText;
                }
                // Leaving the in-tune state ends the hold and hides both middle lines that the
                // perfect branch animated in.
                isReady = false;
                line_tb_mid_line.setVisibility(View.GONE);
                line_tb_mid_line_blue.setVisibility(View.GONE);
            }
            tv_tb_tune_code.setText(zo);
            tv_tb_tune_code2.setText(f1);
        } else {
            // A result without a string, from a frequency outside every band, also ends any
            // in-tune hold.
            isReady = false;
        }
    }

    /**
     * Called when a string is in tune; after all strings are done the reward dialog is shown.
     */
    public final void handlerTuneDone(int count) {
        // Clearing the busy flag first makes the chime play even if an earlier sound has not
        // finished.
        App.soundsPlaying = 0;
        playMusic(getContext(), R.raw.goo);
        long now = System.currentTimeMillis();
        // Progress is tracked only while no done-reward period is active; an unset date of 0
        // counts as expired.
        if (PrefsHelper.getGtDoneRemoveDate(getContext()) < now) {
            if(doneStr.indexOf(count+",") < 0) {
                doneStr = doneStr+count+",";
            }
            logStart("done",doneStr+",len:"+doneStr.length()+"");
            // Six distinct strings give 12 characters. The record is cleared before the checks
            // below, so a run that ends without a dialog still starts over.
            if(doneStr.length() >= 12) {
                doneStr = "";
                // The dialog can be turned off with the done_ad_open preference, which defaults to
                // enabled when it was never written.
                if (getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getBoolean("done_ad_open", true)) {
                    if (rewardAdManager != null) {
                        // A popup window for Done
                        alertDialog = new TopAnimDialog(getContext(), R.style.GoodDialog_alert);
                        View currentView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
                        TextView viewMain = currentView.findViewById(R.id.tv_alert_left_btn);
                        viewMain.setOnClickListener(new GuitarPrimaryClickListener(this));
                        btnRightAlertText = currentView.findViewById(R.id.tv_alert_right_btn);
                        btnRightAlertText.setOnClickListener(new GuitarSecondaryClickListener(this));
                        alertDialog.setContentView(currentView);
                        alertDialog.applyTopAnimation();
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                        // Runs 5300 ms with a 1000 ms interval; showRewardAd, onPause and
                        // onDestroy cancel it.
                        this.doneCountDownTimer = new GuitarDoneCountDownTimer(this,5300L,1000L).start();
                    } else {
                        // With no manager, the dialog is skipped and creation is retried, which
                        // only succeeds when ads are enabled.
                        initRewardAd();
                    }
                }
            }
        }
    }

    /**
     * Set the corresponding guitar string button to selected state
     */
    public final void setTbXN(int num){
        // Each case clears all six indicators before lighting one, so at most one string appears
        // selected. Any other number, such as 0, leaves all six cleared.
        try {
            switch (num) {
                case 1:
                    resetBasic();
                    tvStr1.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                    // Strings 1 to 3 use the right-facing light image and strings 4 to 6 the
                    // left-facing one, matching the dark images in resetBasic.
                    imgStr1.setImageDrawable(getResources().getDrawable(R.drawable.gt_right_light));
                    tvStr1.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
                    break;
                case 2:
                    resetBasic();
                    tvStr2.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                    imgStr2.setImageDrawable(getResources().getDrawable(R.drawable.gt_right_light));
                    tvStr2.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
                    break;
                case 3:
                    resetBasic();
                    tvStr3.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                    imgStr3.setImageDrawable(getResources().getDrawable(R.drawable.gt_right_light));
                    tvStr3.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
                    break;
                case 4:
                    resetBasic();
                    tvStr4.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                    imgStr4.setImageDrawable(getResources().getDrawable(R.drawable.gt_left_light));
                    tvStr4.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
                    break;
                case 5:
                    resetBasic();
                    tvStr5.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                    imgStr5.setImageDrawable(getResources().getDrawable(R.drawable.gt_left_light));
                    tvStr5.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
                    break;
                case 6:
                    resetBasic();
                    tvStr6.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                    imgStr6.setImageDrawable(getResources().getDrawable(R.drawable.gt_left_light));
                    tvStr6.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
                    break;
                default:
                    resetBasic();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops capture before shutting the executor down, so the running detector is told to stop
        // before no further tasks are accepted.
        super.onDestroy();
        logStart("onDestroy","onDestroy");
        stopRecord();
        executor.shutdown();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        cancelDoneCountDownTimer();
        stopMusic();
        // Unregisters only when initData registered the receiver.
        if(isReceiving){
            getContext().unregisterReceiver(this.receiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logStart("onPause","onPause");
        // Recording, countdowns, sound and keeping the screen on all stop here. onResume restarts
        // tuning through startTest and keeps the screen on again.
        stopRecord();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        cancelDoneCountDownTimer();
        stopMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        logStart("onResume","onResume");
        // Restarts tuning after every pause; the recorder was stopped in onPause, so isRecording
        // is false here.
        startTest();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Static forwarders to the fragment's instance methods for string clicks, sound playback,
     * toasts and player release.
     */
    public static void clickString(GuitarFragment fragment, int num) {
        fragment.clickOfCuica(num);
    }

    public static void playSound(GuitarFragment fragment, Context context, int resid) {
        fragment.playMusic(context, resid);
    }

    public static void showRewardMessage(GuitarFragment fragment, String text) {
        fragment.showToast(text);
    }

    public static void showText(GuitarFragment fragment, String text) {
        fragment.showToast(text);
    }

    public static void releasePlayer(GuitarFragment fragment) {
        fragment.stopMusic();
    }

    /**
     * Starts recording and tuning when the permission is granted,
     * otherwise shows the permission dialog.
     */
    public final void startTest() {
        // Both the permission check and the recorder start run inside the try. Any exception while
        // starting falls back to the permission dialog.
        try {
            logStart("startTuning","allow："+allowTest);
            if (allowTest) {//All Permissions allow
                startActivityRecorder();
                // Cancels the previous cursor timer before scheduling a new one, so repeated calls
                // never leave two timers running.
                stopTimer();
                startTime();
            } else if (!isAllowAppPre && !isReceiving) {
                // Shown only when no dialog is already up and no permission request is still
                // pending through the receiver.
                have();
            }
        } catch (Exception e) {
            logEnd("startTuning",e.toString());
            // Any failure in starting the recorder is treated as a permission problem and shows
            // the dialog.
            have();
            e.printStackTrace();
        }
    }

    /**
     * Stop Record
     */
    public final void stopRecord() {
        // Sets the detector's stopped flag before stopping and releasing its recorder, then
        // cancels the cursor timer. Nothing happens when capture is not running.
        if(isRecording && audioPitchDetector != null) {
            this.audioPitchDetector.stopped = true;
            this.audioPitchDetector.recorder.stop();
            this.audioPitchDetector.recorder.release();
            isRecording = false;
            stopTimer();
        }
    }

    /**
     * Cancel the DoneCountdown timer
     */
    public final void cancelDoneCountDownTimer() {
        // Cancelled and cleared so a second call, or a later onDestroy after onPause, does
        // nothing.
        if(this.doneCountDownTimer != null) {
            doneCountDownTimer.cancel();
            doneCountDownTimer = null;
        }
    }

    public void stopTimer() {
        //timer cancel
        if (timer != null) {
            // Cancelling the Timer stops future runs; the task is cancelled as well, and both
            // fields are cleared so startTime always builds fresh ones.
            timer.cancel();
            timer = null;
        }
        //task cancel
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in rootView, which initData and the other methods use for every
        // view lookup.
        rootView = super.onCreateView(inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_gt;
    }

    @Override
    public void initViews() {
    }

    /**
     * Play guitar string audio.
     */
    public final void playMusic(Context context, int resid) {
        // App.soundsPlaying acts as a busy flag: while it is non-zero, new requests are dropped.
        // Callers that must be heard reset it to 0 first.
        if(App.soundsPlaying==0) { // Nothing is playing
            // The flag is raised before the player is created, so a second request arriving during
            // creation is dropped.
            App.soundsPlaying = App.soundsPlaying+1;
            try {
                // Only one player is kept; the previous one is stopped and released before it is
                // replaced.
                if(mediaPlayer != null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                // If MediaPlayer.create fails and returns null, the next call throws and the catch
                // below clears the busy flag.
                mediaPlayer = MediaPlayer.create(context, resid);
                if(!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // When the clip finishes, the busy flag is cleared and the player is released, so
                // the next request can play.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        App.soundsPlaying = 0;
                        stopMusic();
                    }
                });
            }catch(Exception e) {
                // Clearing the flag on failure keeps one bad resource from blocking every later
                // sound.
                App.soundsPlaying = 0;
                stopMusic();
                logEnd("playMusic",e.toString());
            }
        }
    }

    /**
     * Releases and clears the player but leaves App.soundsPlaying unchanged; the completion
     * listener and the callers that must be heard reset it themselves.
     */
    public final void stopMusic(){
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the record-audio permission dialog.
     */
    public final void have(){
        // Set before the dialog opens, so startTest will not open a second one until its button is
        // pressed.
        isAllowAppPre = true;
        AppUtils.showAlertDialog(getContext(), R.string.permission_record_title, R.string.permission_record_audio, false,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The button clears the flag, closes the dialog and switches the NavActivity
                    // to tab 1.
                    isAllowAppPre = false;
                    dialog.dismiss();
                    ((NavActivity) getActivity()).selectTab(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reset the guitar string layout.
     */
    public final void resetBasic() {
        // Puts all six string indicators back to the gray background, dark image and plain text
        // style; setTbXN calls it before lighting one string.
        try {
            tvStr1.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            imgStr1.setImageDrawable(getResources().getDrawable(R.drawable.gt_right_dark));
            tvStr2.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            imgStr2.setImageDrawable(getResources().getDrawable(R.drawable.gt_right_dark));
            tvStr3.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            imgStr3.setImageDrawable(getResources().getDrawable(R.drawable.gt_right_dark));
            tvStr4.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            imgStr4.setImageDrawable(getResources().getDrawable(R.drawable.gt_left_dark));
            tvStr5.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            imgStr5.setImageDrawable(getResources().getDrawable(R.drawable.gt_left_dark));
            tvStr6.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            imgStr6.setImageDrawable(getResources().getDrawable(R.drawable.gt_left_dark));
            tvStr1.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            tvStr2.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            tvStr3.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            tvStr4.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            tvStr5.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            tvStr6.setTextAppearance(getContext(), R.style.txt_20_bg_1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle string selection / manual tuning click.
     */
    public final void clickOfCuica(int num) {
        // A positive number switches to manual mode for that string, updates the message, and for
        // strings 1 to 6 plays the matching reference clip and highlights the string.
        if(num>0) {
            indexString = num;
            // Unchecking the switch hands the mode change to GuitarAutoTuneListener.
            turnerSwitch.setChecked(false);
            tvTuneMsg.setText(String.format(getStringRes(R.string.tune_manual_xian),num+""));
        }
        switch (num) {
            case 1:
                // The busy flag is cleared before each clip, so a click always replaces whatever
                // is playing.
                App.soundsPlaying = 0;
                playMusic(getContext(), R.raw.t01);
                setTbXN(1);
                break;
            case 2:
                App.soundsPlaying = 0;
                playMusic(getContext(), R.raw.t02);
                setTbXN(2);
                break;
            case 3:
                App.soundsPlaying = 0;
                playMusic(getContext(), R.raw.t03);
                setTbXN(3);
                break;
            case 4:
                App.soundsPlaying = 0;
                playMusic(getContext(), R.raw.t04);
                setTbXN(4);
                break;
            case 5:
                App.soundsPlaying = 0;
                playMusic(getContext(), R.raw.t05);
                setTbXN(5);
                break;
            case 6:
                App.soundsPlaying = 0;
                playMusic(getContext(), R.raw.t06);
                setTbXN(6);
                break;
        }
    }

    /**
     * Moves the heart directly for small steps; larger jumps are animated by the timer task.
     */
    public final void moveHeartTo(int x) {
        // Jumps of up to 100 are applied at once. For example, from 540 to 600 the difference is
        // 60, so the heart is moved directly and heartX becomes 600.
        int diff = x - this.heartX;
        if (diff <= 100 && diff >= -100) {
            heartLayout.setInitx(x);
            this.heartX = x;
        } else {
            heartMoving = true;
            targetHeartX = x;
            // For larger jumps only the target and speed are stored and heartX is left as it is. A
            // difference of 200 picks speed 3, while 360 picks speed 5.
            speedBieduo = diff < 300 && diff > -300 ? 3 : 5;
        }
    }
}
