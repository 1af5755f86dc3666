/*
 * Drives a ukulele tuner screen. A pitch detector runs on a single-thread executor and reports
 * each audio buffer to a callback. The callback maps the detected frequency to a string
 * (automatically in standard mode, or the chosen string in manual mode) and to a pixel offset. It
 * posts these as a comma-separated message through uiHandler to updateTuneDisplay, which moves the
 * indicator, shows high/low hints and, within ±0.3 Hz, plays a success sound and briefly locks the
 * display. onResume starts detection and a 160 ms tick timer, and onPause/onDestroy stop them and
 * release the media player and countdowns. Banner and rewarded ads are set up from PrefsHelper
 * switches, and a rewarded-ad dialog appears after all four strings have been tuned.
 */
package com.selvivo.guitarcn.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import app.fragment.listeners.UkuleleCountDownTimer;
import app.fragment.listeners.UkuleleDialogTimer;
import app.fragment.listeners.UkuleleGuitarNavListener;
import app.fragment.listeners.UkuleleMode1Listener;
import app.fragment.listeners.UkuleleMode2Listener;
import app.fragment.listeners.UkuleleMode3Listener;
import app.fragment.listeners.UkuleleMode4Listener;
import app.fragment.listeners.UkuleleNavListener;
import app.fragment.listeners.UkulelePlayClickListener;
import app.fragment.listeners.UkulelePrimaryClickListener;
import app.fragment.listeners.UkuleleSecondaryClickListener;
import app.fragment.listeners.UkuleleTickTask;
import app.fragment.listeners.UkuleleTuneListener;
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
 * Most fields are public, and the listener, timer and task objects built here receive the fragment
 * itself, so they can read and change this state directly.
 */
public class UkuleleFragment extends BaseFragment {

    /**
     * The moving pitch indicator. Its x position is set through setInitx by setTuneBarX and
     * startHeartAnimation, and startHeartAnimation looks it up again from rootView.
     */
    public HeartLayout heartLayout; //心跳层
    public LinearLayout tbBopianLayout;
    public TextView freqTextView;
    /**
     * A new instance is created by every startPitchDetection call that gets past the pitchRunning
     * guard. stopPitchDetection stops and releases its recorder.
     */
    public AudioPitchDetector pitchDetector;
    /**
     * A single thread, so detector runnables submitted here run one after another rather than side
     * by side. It is shut down in onDestroy, after which it accepts no new tasks.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set true just before the detector is submitted and false in stopPitchDetection.
     * startPitchDetection returns early while it is true, so repeated resumes do not start a
     * second detector.
     */
    public boolean pitchRunning = false;
    /**
     * startTuning starts detection only when this is true. initData sets it from the RECORD_AUDIO
     * permission check, and tuneReceiver sets it to true.
     */
    public boolean micAllowed = true;
    /**
     * True while the in-app permission dialog from requestRecordPermission is open, so startTuning
     * does not open a second one.
     */
    public boolean permissionDialogShown = false;
    /**
     * Set only when initData registers tuneReceiver, so onDestroy unregisters the receiver exactly
     * when it was registered.
     */
    public boolean permissionRequested = false;   //广播

    public int screenWidth = 0;
    public int centerX = 0;
    /**
     * The maximum pixel shift of the indicator to either side of centerX. Every computed move is
     * clamped to ±tuneRange.
     */
    public int tuneRange = 0;  //调音范围

    //通用变量
    public boolean isStandardMode = true; //标准调音模式
    /**
     * 0 means no string is chosen. 1 to 4 select the manual-mode target in the pitch callback, and
     * values outside 1..4 make that callback report no string.
     */
    public int manualString = 0; //手动调弦 1=一弦....
    /**
     * Holds the strings tuned so far as "n," entries, for example "1,3,". onTuneSuccess uses its
     * length to tell when all four have been reached.
     */
    public String doneRecord = "";

    public RewardAdManager rewardAdManager;
    public FrameLayout bannerAdFrame;
    public LinearLayout tbContainer; //调音底层
    public LinearLayout headRightLayout;
    public TextView tuneMsgView;
    public TextView tunerAutoView;
    public TopAnimDialog alertDialog;

    public CountDownTimer rewardTimer;
    public CountDownTimer dialogTimer;
    public com.google.android.gms.ads.AdView bannerAd;
    public LinearLayout removeBannerView;

    public TextView tuneText1;
    public ImageView tuneImage1;
    public TextView tuneText2;
    public ImageView tuneImage2;
    public TextView tuneText3;
    public ImageView tuneImage3;
    public TextView tuneText4;
    public ImageView tuneImage4;
    public Switch tunerSwitch;

    public MediaPlayer mediaPlayer;
    public Timer tunerTimer;
    public TimerTask tunerTimerTask;
    /**
     * When an intent with the "startTuning" action arrives, microphone use is marked allowed and
     * tuning starts right away without a new permission check.
     */
    public BroadcastReceiver tuneReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            micAllowed = true;
            startTuning();
        }
    };

    /**
     * The starting length for the banner countdown, read from PrefsHelper.getShowBannerAd in
     * initData.
     */
    public int pendingTick = 0;

    //音高移动器
    public int pendingShift = 0;
    public int shiftStep = 0;
    public int moveSpeed = 3;          //动画移动速度
    /**
     * Set by setTuneBarX when a jump is too large to apply at once. The target is then kept in
     * targetOffset and the speed in moveSpeed.
     */
    public boolean needsReposition = false;
    public AnimationHelper animator = new AnimationHelper();

    @Override
    public int getLayoutId() {
        return R.layout.fg_uk;
    }


    @Override
    public void initViews() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutId() (fg_uk). The result is kept in rootView, from
        // which initData and startHeartAnimation look up their views.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        logStart("onResume", "onResume");
        // Runs on every resume so that detection and the tick timer start again after onPause
        // stopped them.
        startTuning();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bannerAd!=null) {
            bannerAd.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        logStart("onPause", "onPause");
        // Stopping detection here also cancels the tick timer, since stopPitchDetection calls
        // cancelTunerTimer.
        stopPitchDetection();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (bannerAd!=null) {
            bannerAd.pause();
        }
        // Both countdowns are cancelled and nulled so that neither fires its callbacks while the
        // fragment is paused.
        if (rewardTimer!=null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
        if (dialogTimer!=null){
            dialogTimer.cancel();
            dialogTimer = null;
        }
        try {
            // The player is released here so it does not hold audio resources while paused.
            // playRawSound creates a new one when needed.
            if (mediaPlayer!=null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        logStart("onDestroy", "onDestroy");
        stopPitchDetection();
        // Detection is stopped before shutdown so that the running detector ends its loop through
        // its stopped flag and its recorder is released first.
        executor.shutdown();
        if (bannerAd!=null) {
            bannerAd.destroy();
        }
        if (rewardTimer!=null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
        if (dialogTimer!=null){
            dialogTimer.cancel();
            dialogTimer = null;
        }
        try {
            if (mediaPlayer!=null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Unregisters only when initData registered the receiver, because unregistering a receiver
        // that was never registered throws.
        if (permissionRequested) {
            getContext().unregisterReceiver(tuneReceiver);
        }
    }


    @Override
    public void initData() {
        logStart("initView", "initView");
        if (getArguments()!=null) {
            getArguments().getInt("position");
        }
        // This keeps the screen on while the tuner is showing; onPause clears it and onResume sets it again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Example: with a 1080 px wide screen, centerX is 540. If dpToPx(30) returns 90, tuneRange
        // is 450, so the indicator can move from x = 90 to x = 990.
        screenWidth = AppHelper.screenWidth(getContext());  //屏幕宽px
        centerX = screenWidth/2;
        tuneRange = centerX - AppHelper.dpToPx(getContext(), 30.0F);
        // The play button in the header. setupRewardAd hides it when ads are switched off, which
        // is why setupRewardAd runs only after this lookup.
        headRightLayout = rootView.findViewById(R.id.ind_head).findViewById(R.id.line_head_right2);
        headRightLayout.setOnClickListener(new UkulelePlayClickListener(this));
        tbContainer = rootView.findViewById(R.id.line_tb_contain);    //底层
        heartLayout = rootView.findViewById(R.id.heart_layout);
        tbBopianLayout = rootView.findViewById(R.id.line_tb_bopian);
        tuneMsgView = rootView.findViewById(R.id.tv_tb_tune_msg);
        tunerAutoView = rootView.findViewById(R.id.tv_tuner_auto);

        freqTextView = rootView.findViewById(R.id.tv_freq_test);
        // The raw frequency readout is hidden, but updateTuneDisplay still writes the frequency
        // text into it on every update.
        freqTextView.setVisibility(View.GONE);

        ImageView bodyView = rootView.findViewById(R.id.img_uk_body);
        Bitmap body = AppHelper.loadAssetBitmap(getContext(), "uk_body.dat");
        // When the asset cannot be loaded, the image the layout already defines is left in place.
        if (body!=null) {
            bodyView.setImageBitmap(body);
        }

        // With permission already granted, detection can start at the first onResume.
        if(AppUtils.hasPermission(getContext(),
                Manifest.permission.RECORD_AUDIO)) {  //检查录音权限
            //有权限
            micAllowed = true;
        }else{
            //无权限
            IntentFilter filter = new IntentFilter();
            filter.addAction("startTuning");
            // The receiver is registered before the system request so that a later broadcast with
            // the "startTuning" action can start tuning. permissionRequested records this for
            // onDestroy and also stops startTuning from opening its own permission dialog.
            getContext().registerReceiver(tuneReceiver, filter);
            micAllowed = false;
            permissionRequested = true;
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.RECORD_AUDIO },
                    333);
        }
        logStart("init", "allow:"+(micAllowed));

        //调弦提示
        getResources().getString(R.string.tune_num_name);
        getResources().getString(R.string.tune_qingbodong);
        getResources().getString(R.string.tune_shunshizhen);
        getResources().getString(R.string.tune_nishizhen);
        // These texts are read once here and then reused by updateTuneDisplay on every pitch
        // update.
        perfectText = getResources().getString(R.string.tune_perfect);
        highText = getResources().getString(R.string.tune_high);
        lowText = getResources().getString(R.string.tune_low);
        okText = getResources().getString(R.string.tune_ok);
        jinText = getResources().getString(R.string.tune_jin);
        songText = getResources().getString(R.string.tune_song);

        tuneImage1 = rootView.findViewById(R.id.img_tb_xn_1);
        tuneImage2 = rootView.findViewById(R.id.img_tb_xn_2);
        tuneImage3 = rootView.findViewById(R.id.img_tb_xn_3);
        tuneImage4 = rootView.findViewById(R.id.img_tb_xn_4);
        tuneText1 = rootView.findViewById(R.id.tv_tb_xn_1);
        tuneText2 = rootView.findViewById(R.id.tv_tb_xn_2);
        tuneText3 = rootView.findViewById(R.id.tv_tb_xn_3);
        tuneText4 = rootView.findViewById(R.id.tv_tb_xn_4);
        // Each string label gets its own listener, built with this fragment.
        tuneText1.setOnClickListener(new UkuleleMode1Listener(this));
        tuneText2.setOnClickListener(new UkuleleMode2Listener(this));
        tuneText3.setOnClickListener(new UkuleleMode3Listener(this));
        tuneText4.setOnClickListener(new UkuleleMode4Listener(this));
        //开关按钮
        tunerSwitch = rootView.findViewById(R.id.swh_tuner);
        // The switch is the control that selectManualString unchecks when a string is picked by
        // hand.
        tunerSwitch.setOnCheckedChangeListener(new UkuleleTuneListener(this));
        TextView tvTopGt = rootView.findViewById(R.id.tv_tune_change);
        LinearLayout ltransGuitarTuner = rootView.findViewById(R.id.line_tune_change);
        tvTopGt.setText(getString(R.string.head_change_gt));
        ltransGuitarTuner.setOnClickListener(new UkuleleGuitarNavListener(this));

        // This must run after headRightLayout is assigned, because setupRewardAd hides that view
        // when ads are off.
        setupRewardAd();

        pendingTick = PrefsHelper.getShowBannerAd(getContext());
        long nowMillis = System.currentTimeMillis();
        long rewardUkRemoveDate = PrefsHelper.getUkBannerRemoveDate(getContext());
        // The countdown starts only when the stored banner-removal time is already in the past,
        // that is, when no reward is currently active. Its length is pendingTick and its interval
        // is 1000 ms.
        if(rewardUkRemoveDate<nowMillis){
            rewardTimer = new UkuleleCountDownTimer( //固定每秒执行1次
                    this,
                    pendingTick, 1000L).start();
        }
    }


    /**
     * init ad
     */
    public static void initBannerAd(UkuleleFragment f) {

        // Nothing is built unless both the global ad switch and the banner switch are on. In that
        // case bannerAd stays null, and the lifecycle methods skip it.
        boolean isOpen = PrefsHelper.isAllAdOpen(f.getContext());
        boolean isBannerAdOpen = PrefsHelper.isBannerAdOpen(f.getContext());
        if(!isOpen || !isBannerAdOpen){
            return;
        }

        f.removeBannerView = f.rootView.findViewById(R.id.line_remove_banner);
        f.bannerAdFrame = f.rootView.findViewById(R.id.fl_tb_ad);
        AdBannerLoader admvAd = new AdBannerLoader(f.getActivity(),
                "YOUR_BANNER_AD_UNIT_ID",  //广告ID
                f.bannerAdFrame,  //承载广告的容器
                f.removeBannerView); //用来处理关闭广告的控件
        // The AdView is kept so that onResume, onPause and onDestroy can resume, pause and destroy
        // it.
        f.bannerAd = admvAd.getAdView(); //获取AdView对象
        f.removeBannerView.setOnClickListener(new UkuleleNavListener(f)); //处理关闭广告的点击事件
    }


    /**
     * 激励广告回调
     */
    class RewardAdCallback implements RewardAdManager.RewardCallback {
        @Override
        public void onRewardEarned(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
            // The extension adds the configured number of days to the stored date. Only a stored 0
            // (never set) falls back to now. Example: with a stored 0 and addDays 3, the new date
            // is addDaysToMillis(now, 3).
            int addDays = PrefsHelper.getDoneRemoveDays(getContext());
            //累加天数
            long nowDate = System.currentTimeMillis();
            long rewardRemoveDate = PrefsHelper.getUkDoneRemoveDate(getContext());   //取上次的延期日期
            long originDate = rewardRemoveDate;
            if (originDate==0){
                originDate = nowDate;
            }
            long newDate = AppUtils.addDaysToMillis(originDate, addDays);
            PrefsHelper.setUkDoneRemoveDate(getContext(), newDate);
            showTuneMessage(UkuleleFragment.this, String.format(
                    getString(R.string.reward_get_done), addDays+""));
        }
    }


    public static void showRewardAd(UkuleleFragment f){
        // The countdown is cancelled along with the dialog so that it does not fire after the
        // dialog is gone. rewardAdManager is non-null here because the dialog is only built when it
        // exists.
        f.alertDialog.dismiss();
        f.cancelDialogTimer();
        RewardAdManager rewardAd = f.rewardAdManager;
        // While the ad is still loading, a toast is shown instead of the ad. The dialog is already
        // dismissed either way.
        if (rewardAd.loading) {
            f.showToast(f.getString(R.string.video_is_loading));

        }else{
            rewardAd.showAd();
        }
    }


    /**
     * 获取激励广告
     */
    public final void setupRewardAd() {
        boolean isOpen = PrefsHelper.isAllAdOpen(getContext());
        // With ads on, the manager gets a RewardAdCallback so that an earned reward extends the
        // stored removal date. With ads off, rewardAdManager stays null and onTuneSuccess will not
        // show the reward dialog.
        if(isOpen) {
            String id = "YOUR_REWARDED_AD_UNIT_ID";

            rewardAdManager = new RewardAdManager(getActivity(), id);
            rewardAdManager.callback = new RewardAdCallback();
        }else{
            if (headRightLayout!=null){
                headRightLayout.setVisibility(View.GONE);
            }
        }
    }

    public TextView rightBtnView;


    /**
     * Parses one detector message and updates the tuning panel inside contain. It is synchronized
     * on the fragment, the same monitor the pitch callback locks to decrement holdCount, so the
     * lock check and the decrement never interleave.
     */
    public final synchronized void updateTuneDisplay(String msg, LinearLayout contain) {
        // After a successful tune, tunedLock holds the display for holdCount pitch callbacks.
        // Example: once a string is in tolerance, the next 12 callbacks decrement holdCount from
        // 12 to 0 while updates return here. The first update after that resets holdCount to 12
        // and is processed.
        if (tunedLock && this.holdCount>0) {
            //如果是调音成功后，要过一定调次数后，才允许调
            return;
        }else{
            if (this.holdCount<=0){
                this.holdCount = 12; //重置
            }

        }
        if (contain==null){
            return;
        }
        // An empty message is ignored. The detector always sends five fields, so split yields
        // indexes 0 to 4.
        if (msg.equals("")) {
            return;
        }

        // Field order is code, distance in Hz, frequency text, pixel move, string number, as built
        // in startPitchDetection.
        final String[] strArray = msg.split("\\,");
        String code = strArray[0];
        float center = Float.parseFloat(strArray[1]);
        String freqCode = strArray[2];
        float x = Float.parseFloat(strArray[3]);
        int xian = Integer.parseInt(strArray[4]);

        freqTextView.setText(freqCode); //刷新频率

        LinearLayout sliderLayout = contain.findViewById(R.id.line_tb_bopian);
        TextView txtTuneCode = contain.findViewById(R.id.tv_tb_tune_code);
        TextView txtTuneCode2 = contain.findViewById(R.id.tv_tb_tune_code2);
        TextView txtTuneMsg = contain.findViewById(R.id.tv_tb_tune_msg);
        ImageView imgTuneAlert = contain.findViewById(R.id.img_tb_tune_alert);
        LinearLayout centerLine = contain.findViewById(R.id.line_tb_mid_line);
        LinearLayout centerLineBlue = contain.findViewById(R.id.line_tb_mid_line_blue);
        TextView txtBotCursor = contain.findViewById(R.id.tv_tb_bot_cursor);

        //琴弦指示
        if (xian==0){
            tunedLock = false;
        }else{
            highlightTuneButton(xian);
            txtBotCursor.setVisibility(View.VISIBLE);
            txtBotCursor.setText(xian+"");
            // The cursor label is shifted by the per-string offset, using index xian-1 for strings
            // 1 to 4.
            txtBotCursor.setTranslationX(stringOffsets[xian-1]);

            String tuneCode = "";
            String tuneTxt = "";
            // 调音容错区±0.3 Hz
            if (center<tolerance && center>-tolerance) {
                //调音成功。
                tunedLock = true;
                // On success the slider snaps to its rest position and the indicator is sent to
                // the screen centre, whatever move the message carried.
                sliderLayout.setTranslationX(0);
                setTuneBarX(centerX);
                tuneTxt = okText;
                txtTuneMsg.setText(perfectText);
                imgTuneAlert.setImageDrawable(getResources().getDrawable(R.drawable.gt_tune_alert_ok));
                animator.fadeIn(centerLine, 1000L, 0L);
                animator.blink(3, centerLineBlue, 700L, 1000L);
                // This runs on every in-tolerance update that passes the hold check, so the
                // success sound and the progress record can repeat after each hold period.
                onTuneSuccess(xian);
            }else {
                tunedLock = false;
                // The indicator's absolute x is the centre plus the signed move. Example: with
                // centerX 540 and move -200, setTuneBarX receives 340.
                int locationX = (int) (centerX + x);
                sliderLayout.setTranslationX(x);
                setTuneBarX(locationX);

                // At or above +tolerance the reading is high. Strings 1 and 2 show the
                // gt_tune_alert_ni drawable here and strings 3 and 4 show gt_tune_alert_shun. The
                // low branch below swaps the two.
                if (center>=tolerance){
                    // Only positive offsets get an explicit "+". Negative values already carry the
                    // sign from the format, for example -3.2.
                    tuneCode = "+"+decimalFormat.format(center);
                    tuneTxt = highText;
                    txtTuneMsg.setText(songText);
                    //1或2弦与3、4弦的旋转方向相反
                    if (xian==1 || xian==2){
                        imgTuneAlert.setImageDrawable(getResources().getDrawable(R.drawable.gt_tune_alert_ni));
                    }else{
                        imgTuneAlert.setImageDrawable(getResources().getDrawable(R.drawable.gt_tune_alert_shun));
                    }
                }
                if(center<=-tolerance){
                    tuneCode = decimalFormat.format(center);
                    tuneTxt = lowText;
                    txtTuneMsg.setText(jinText);

                    if (xian==1 || xian==2){
                        imgTuneAlert.setImageDrawable(getResources().getDrawable(R.drawable.gt_tune_alert_shun));
                    }else{
                        imgTuneAlert.setImageDrawable(getResources().getDrawable(R.drawable.gt_tune_alert_ni));
                    }
                }
                // Both centre-line highlights are hidden whenever the string is out of tolerance.
                // The success branch fades them back in.
                centerLine.setVisibility(View.GONE);
                centerLineBlue.setVisibility(View.GONE);
            }
            // tuneCode stays empty on success, so the numeric offset text is cleared then.
            txtTuneCode.setText(tuneCode);
            txtTuneCode2.setText(tuneTxt);
        }
    }

    /**
     * Resets all four string buttons and then highlights the one for xian. Strings 1 and 2 use the
     * right-facing image and 3 and 4 the left-facing one. Any other value leaves all four reset.
     * Exceptions are printed rather than thrown.
     */
    public final void highlightTuneButton(int xian){  //参数：1到4
        try {
            if (xian==1) {
                resetTuneButtons();
                this.tuneText1.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                this.tuneImage1.setImageDrawable(getResources().getDrawable(R.drawable.uk_right_light));
                this.tuneText1.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
            }else if (xian==2) {
                resetTuneButtons();
                this.tuneText2.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                this.tuneImage2.setImageDrawable(getResources().getDrawable(R.drawable.uk_right_light));
                this.tuneText2.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
            }else if (xian==3) {
                resetTuneButtons();
                this.tuneText3.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                this.tuneImage3.setImageDrawable(getResources().getDrawable(R.drawable.uk_left_light));
                this.tuneText3.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
            }else if (xian==4) {
                resetTuneButtons();
                this.tuneText4.setBackground(getResources().getDrawable(R.drawable.xml_o_yellow_1));
                this.tuneImage4.setImageDrawable(getResources().getDrawable(R.drawable.uk_left_light));
                this.tuneText4.setTextAppearance(getContext(), R.style.txt_20_bg_5_yellow);
            }else{
                resetTuneButtons();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * 手动选择弦
     * @param xian
     */
    public final void selectManualString(int xian){
        // Only a positive number records the choice, unchecks the tuner switch and shows the
        // manual-string message. A value above 4 is still recorded but plays no sound and
        // highlights nothing, because of the return below.
        if (xian>0){
            this.manualString = xian;
            this.tunerSwitch.setChecked(false);
            tuneMsgView.setText(String.format(getString(R.string.tune_manual_xian), xian+""));
        }
        int tempXian = 1;
        if (xian==1){
            // soundsPlaying is forced to 0 so that this reference tone cuts in even while another
            // sound is playing.
            App.soundsPlaying = 0;
            playRawSound(getContext(), R.raw.t07);
            tempXian = 1;
        }else if (xian==2){
            App.soundsPlaying = 0;
            playRawSound(getContext(), R.raw.t08);
            tempXian = 2;
        }else if (xian==3){
            App.soundsPlaying = 0;
            playRawSound(getContext(), R.raw.t09);
            tempXian = 3;
        }else if (xian==4){
            App.soundsPlaying = 0;
            playRawSound(getContext(), R.raw.t10);
            tempXian = 4;
        }else{
            return;
        }
        highlightTuneButton(tempXian);
    }


    /**
     * 调音该弦成功
     * @param xian 调音成功的弦
     */
    public final void onTuneSuccess(int xian) {
        // The success sound is forced to play in the same way as the reference tones in
        // selectManualString.
        App.soundsPlaying = 0;
        playRawSound(getContext(), R.raw.goo);
        long nowMillis = System.currentTimeMillis();
        long rewardRemoveDate = PrefsHelper.getUkDoneRemoveDate(getContext());
        // Progress toward the reward dialog is only counted while the stored reward date is in the
        // past.
        if(rewardRemoveDate<nowMillis){
            // Each string number is added once. Example: successes on strings 1, 1 and 3 leave
            // "1,3,", which has length 4.
            if(doneRecord.indexOf(xian+",")<0){
                doneRecord = doneRecord+xian+",";
            }
            logStart("done", doneRecord+",len:"+doneRecord.length());
            // Eight characters means four distinct single-digit entries such as "1,2,3,4,", which
            // is all four strings. The record is cleared before the dialog so counting starts
            // over.
            if (doneRecord.length() >= 8) {
                doneRecord = "";
                //先判断是否显示广告
                SharedPreferences sp = getContext()
                        .getSharedPreferences("SELVIVO_GTCN",
                                Context.MODE_PRIVATE);
                //Reward AD view
                boolean isOpen = sp.getBoolean("done_ad_open", true);
                // This per-preference switch defaults to on when the key has never been written.
                if (isOpen) {
                    //验证初始化广告
                    if (rewardAdManager!=null){
                        // The dialog's left and right buttons each get a listener built with this
                        // fragment. rightBtnView is kept in a field so that code outside this
                        // method can reach the right button.
                        alertDialog = new TopAnimDialog(
                                this.getContext(),
                                R.style.GoodDialog_alert);
                        View alertView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
                        TextView txtAlertLeft = alertView.findViewById(R.id.tv_alert_left_btn);
                        txtAlertLeft.setOnClickListener(new UkulelePrimaryClickListener(this));
                        rightBtnView = alertView.findViewById(R.id.tv_alert_right_btn);
                        rightBtnView.setOnClickListener(new UkuleleSecondaryClickListener(this));

                        //绑定布局文件，弹出窗初始化布局
                        alertDialog.setContentView(alertView);

                        alertDialog.applyTopAnimation();
                        // After the dialog is shown, a UkuleleDialogTimer is started with 5300 ms
                        // and a 1000 ms interval and kept in dialogTimer. showRewardAd, onPause
                        // and onDestroy cancel it.
                        if(!alertDialog.isShowing()){
                            alertDialog.show();
                        }
                        //启动计时器
                        dialogTimer = new UkuleleDialogTimer( //固定每秒执行1次
                                this,
                                5300, 1000L).start();
                    }else{
                        // Without a manager the dialog is skipped this time, and the manager is
                        // created again so a later success can show it.
                        setupRewardAd();
                    }

                }
            }
        }
    }


    /**
     * This and the static helpers below take the fragment explicitly and forward to its instance
     * methods. This one shows msg as a toast.
     */
    public static void showErrorMessage(UkuleleFragment ukFragment, String msg){
        ukFragment.showToast(msg);
    }


    /**
     * Used by the completion listener in playRawSound to release the player after playback
     * finishes.
     */
    public static void releaseFromCallback(UkuleleFragment f) {
        f.releaseMediaPlayer();
    }

    public static void applyManualString(UkuleleFragment fragment, int xian) {
        fragment.selectManualString(xian);
    }

    /**
     * Passes the call straight to playRawSound, so the same soundsPlaying busy rule applies.
     */
    public static void playRawSoundFrom(UkuleleFragment fragment, Context context, int rawId) {
        fragment.playRawSound(context, rawId);
    }

    public static void showTuneMessage(UkuleleFragment fragment, String msg) {
        fragment.showToast(msg);
    }


    public final void requestRecordPermission(){
        // The flag is set before the dialog opens and cleared in its button handler, so
        // startTuning will not stack another dialog meanwhile.
        permissionDialogShown = true;
        AppUtils.showAlertDialog(getContext(),
                R.string.permission_record_title,
                R.string.permission_record_audio,
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Dismissing the dialog switches the hosting NavActivity to tab 1. The
                            // cast and the call are inside the try, so any failure is printed
                            // instead of being thrown.
                            permissionDialogShown = false;
                            dialog.dismiss();
                            ((NavActivity)getActivity()).selectTab(1);

                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Safe to call repeatedly. Nulling the field makes later calls do nothing until a new timer is
     * created.
     */
    public final void cancelDialogTimer() {
        if(dialogTimer!=null) {
            dialogTimer.cancel();
            dialogTimer = null;
        }
    }


    /**
     * 释放音源播放
     */
    public final void releaseMediaPlayer() {
        // Nulling the field keeps onPause, onDestroy and playRawSound from releasing the same
        // player twice.
        try {
            if (mediaPlayer!=null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * 播放音频
     */
    public final void playRawSound(final Context context, final int soundResId) {
        // App.soundsPlaying acts as a busy flag. A sound plays only when it is 0, it stays 1 during
        // playback, and it goes back to 0 on completion or on failure. Callers that want to cut in
        // set it to 0 first.
        int count = App.soundsPlaying;
        if (count==0) {
            count++;
            App.soundsPlaying = count;
            try {
                // Any previous player is stopped and released before the field is replaced, so
                // only one player is held at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                // MediaPlayer.create returns null when it cannot prepare the resource. The call on
                // it then throws, and the catch below resets the busy flag.
                mediaPlayer = MediaPlayer.create(context, soundResId);
                if (!mediaPlayer.isPlaying()) {  //如果没有播放
                    mediaPlayer.start();
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The flag is cleared before the release so that the next sound can play
                        // as soon as this one ends.
                        App.soundsPlaying = 0;
                        releaseFromCallback(UkuleleFragment.this);
                    }
                });
            } catch (Exception e) {
                App.soundsPlaying = 0;
                releaseMediaPlayer();
                logEnd("playMusic", e.toString());
            }
        }

    }

    /**
     * Set on an in-tolerance update and cleared on any out-of-tolerance or no-string update. While
     * it is set, each pitch callback decrements holdCount.
     */
    public boolean tunedLock = false; //调音如果成功了，要过一定次数以后，才允许重新调音
    /**
     * The number of pitch callbacks to ignore after a success. It is counted in detector
     * callbacks, including ones that found no pitch, not in display updates.
     */
    public int holdCount = 12;
    /**
     * Compared against the Hz distance in updateTuneDisplay. It is strict on both sides, so
     * exactly ±0.3 counts as high or low.
     */
    public float tolerance = 0.3f; // 调音容错区±0.3 Hz
    public String perfectText = "";
    public String highText = "";
    public String lowText = "";
    public String okText = "";
    public String jinText = ""; //太低，需要加紧
    public String songText = ""; //太高，需要放松
    /**
     * At least one integer digit and exactly one decimal are shown. Example: 2.46 shows as "2.5"
     * and -0.04 shows as "-0".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("##0.0"); //格式化浮点数
    /**
     * The indicator x that was last applied directly by setTuneBarX or startHeartAnimation. Jumps
     * are measured from this value.
     */
    public int currentOffset = 0;
    /**
     * Where the indicator should end up after a jump larger than 100 px, as set by setTuneBarX.
     */
    public int targetOffset = 0;

    /**
     * Cancels both the Timer and its task and nulls them, so calling it when nothing is scheduled
     * does nothing.
     */
    public void cancelTunerTimer(){
        if(tunerTimer!=null){
            tunerTimer.cancel();
            tunerTimer = null;
        }
        if(tunerTimerTask!=null){
            tunerTimerTask.cancel();
            tunerTimerTask = null;
        }
    }


    public final void startTuning(){
        try {
            logStart("startTuning", "allow："+micAllowed);
            // The old tick timer is cancelled before startHeartAnimation schedules a new one, so
            // repeated resumes never leave two timers running.
            if(micAllowed){
                startPitchDetection();
                cancelTunerTimer();
                startHeartAnimation();
            }else{
                //判断如果请求未展示的话执行请求
                if (!permissionDialogShown) {
                    //判断如果请求过就不请求了
                    if (!permissionRequested) {
                        requestRecordPermission();
                    }
                }
            }
        } catch(Exception e) {
            // Any failure while starting is treated as a permission problem, and the permission
            // dialog is shown.
            logEnd("startTuning", e.toString());
            requestRecordPermission();
            e.printStackTrace();
        }
    }


    /**
     * The pixel translations of the bottom cursor for strings 1 to 4, indexed by string number
     * minus one.
     */
    public int[] stringOffsets = {63, 22, -19, -61};

    /**
     * 平滑移动通用设置
     * @param newX - 动画x坐标
     */
    public final void setTuneBarX(int newX) {
        // Moves of up to 100 px either way are applied at once. Larger jumps are deferred, with
        // speed 3 below 300 px and 5 otherwise. Example: from 540 to 700 the difference is 160, so
        // targetOffset becomes 700 with speed 3. From 540 to 900 the difference is 360, so the
        // speed is 5.
        int diff = newX-currentOffset;
        if(diff<=100 && diff>=-100){
            heartLayout.setInitx(newX);
            currentOffset = newX;
        }else{
            needsReposition = true;
            targetOffset = newX;
            //节点移动
            if (diff<300 && diff>-300){
                moveSpeed = 3;
            }else{
                moveSpeed = 5;
            }
        }
    }


    /**
     * 启动心跳动画定时器
     */
    public final void startHeartAnimation() {
        // The indicator and slider are reset to the centre, and currentOffset is matched to it so
        // that the next setTuneBarX measures from the centre.
        heartLayout = rootView.findViewById(R.id.heart_layout);
        heartLayout.setInitx(centerX);
        currentOffset = centerX;
        tbBopianLayout = rootView.findViewById(R.id.line_tb_bopian);
        tbBopianLayout.setTranslationX(0);
        tunerTimerTask = new UkuleleTickTask(this);
        tunerTimer = new Timer();
        // java.util.Timer runs the task on its own background thread, first after 200 ms and then
        // every 160 ms at a fixed rate.
        tunerTimer.scheduleAtFixedRate(
                tunerTimerTask,
                200L,
                160L);
    }


    /**
     * 停止音高检测
     */
    public final void stopPitchDetection() {
        // This does nothing unless detection was started. The detector is asked to stop through
        // its flag before its recorder is stopped and released.
        if (pitchRunning) {
            if (pitchDetector!=null) {
                pitchDetector.stopped = true;
                pitchDetector.recorder.stop();
                pitchDetector.recorder.release();

                pitchRunning = false;
                cancelTunerTimer();
            }
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * detector results reach updateTuneDisplay on that thread. Codes 100 (standard mode) and 101
     * (manual mode) are handled the same way, and other codes are ignored.
     */
    public Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    updateTuneDisplay(msg.obj.toString(), tbContainer);
                    break;
                case 101:
                    updateTuneDisplay(msg.obj.toString(), tbContainer);
                    break;
            }
        }
    };


    /**
     * 开始音高检测
     */
    public final void startPitchDetection() {
        logStart("startpro", pitchRunning+"1");
        // This guard returns before a new detector is created, so the detector that is already
        // running keeps its recorder.
        if (pitchRunning) {
            return;
        }
        logStart("startpro", pitchRunning+"2");
        pitchDetector = new AudioPitchDetector();
        // The recorder is set up here on the calling thread. The read loop starts only when the
        // executor runs the detector.
        pitchDetector.initRecorder();

        pitchDetector.listener = new AudioPitchDetector.PitchListener() {
            @Override
            public void onPitch(short[] audioData, int samplesRead, int sampleRate) {
                // The callback runs for each buffer the detector delivers. The amplitude is only
                // logged, and readings with no positive frequency send nothing.
                float newfreq = pitchDetector.detectPitch(audioData, samplesRead, sampleRate);
                double newdb = pitchDetector.averageAmplitude(audioData, samplesRead);
                if (newfreq>0) {
                    logStart("freq", newfreq+","+newdb);
                    // In standard mode the string is chosen from the frequency band the reading
                    // falls in.
                    if (isStandardMode){
                        //标准调音模式
                        String code = "G";
                        int xian = 1;
                        int range = tuneRange;
                        // Readings from 210 to 240 Hz are doubled into 420–480 Hz, so a tone one
                        // octave below A is handled as string 1. Example: 220 becomes 440.
                        if(newfreq>=210 && newfreq<240){
                            newfreq = newfreq*2;
                        }

                        // Each band has two scale factors. Each divisor is the distance from the
                        // target to that band's edge, so the move reaches ±range exactly at the
                        // edge. For A, 440−416 = 24 and 500−440 = 60. Example: with range 450, 430
                        // Hz gives -10 × 450/24 = -187.5.
                        if (newfreq<=500 && newfreq>=416) {  //1弦：A
                            //A基础频率值（440，1弦）
                            float distance = newfreq - 440;
                            float x = 0f;
                            if (newfreq<440){
                                x = (float) (range/24.0);
                            }else if (newfreq>440){
                                x = (float) (range/60.0);
                            }
                            float move = distance * x;
                            code = 440f + "";
                            xian = 1;
                            code = "A";
                            if(move>range){
                                move = range;
                            }else if(move<-range){
                                move = -range;
                            }
                            Message message = new Message();
                            message.what = 100;
                            message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                            uiHandler.sendMessage(message);
                        }else if(newfreq>=295.6 && newfreq<360.8) { //2弦：E
                            //E基础频率值（329.6，2弦）
                            float distance = (float) (newfreq - 329.6);
                            float x = 0f;
                            if (newfreq<329.6){
                                x = (float) (range/34.0);
                            }else if (newfreq>329.6){
                                x = (float) (range/31.2);
                            }
                            float move = distance * x;
                            code = 329.6f + "";
                            xian = 2;
                            code = "E";
                            if(move>range){
                                move = range;
                            }else if(move<-range){
                                move = -range;
                            }
                            Message message = new Message();
                            message.what = 100;
                            message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                            uiHandler.sendMessage(message);
                        }else if(newfreq>=240 && newfreq<295.6) {  //3弦：C
                            //C基础频率值（261.6，3弦）
                            float distance = (float) (newfreq - 261.6);
                            float x = 0f;
                            if (newfreq<261.6){
                                x = (float) (range/21.6);
                            }else if (newfreq>261.6){
                                x = (float) (range/34.0);
                            }
                            float move = distance * x;
                            code = 261.6f + "";
                            xian = 3;
                            code = "C";
                            if(move>range){
                                move = range;
                            }else if(move<-range){
                                move = -range;
                            }
                            Message message = new Message();
                            message.what = 100;
                            message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                            uiHandler.sendMessage(message);
                        }else if(newfreq>=360.8 && newfreq<416) {  //4弦：G
                            //G基础频率值（392.0，4弦）
                            float distance = newfreq - 392;
                            float x = 0f;
                            if (newfreq<392){
                                x = (float) (range/31.2);
                            }else if (newfreq>392){
                                x = (float) (range/24.0);
                            }
                            float move = distance * x;
                            code = 392.0f + "";
                            xian = 4;
                            code = "G";
                            if(move>range){
                                move = range;
                            }else if(move<-range){
                                move = -range;
                            }
                            Message message = new Message();
                            message.what = 100;
                            message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                            uiHandler.sendMessage(message);
                        }else if(newfreq>=240 && newfreq>500) {
                            //超出上限，按1弦A处理，指针移到最大
                            code = 440f + "";
                            xian = 1;
                            code = "A";
                            //A基础频率值（440，1弦）
                            float distance = newfreq - 440;
                            float move = range;
                            if(move>range){
                                move = range;
                            }else if(move<-range){
                                move = -range;
                            }
                            Message message = new Message();
                            message.what = 100;
                            message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                            uiHandler.sendMessage(message);
                        }else{
                            //不在任何弦的范围内
                            code = "";
                            // What reaches this branch is a reading below 210 Hz. Reporting string
                            // 0 releases tunedLock in updateTuneDisplay but leaves the panel
                            // unchanged.
                            xian = 0;
                            float distance = 0f;
                            float move = 0f;
                            if(move>range){
                                move = range;
                            }else if(move<-range){
                                move = -range;
                            }
                            Message message = new Message();
                            message.what = 100;
                            message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                            uiHandler.sendMessage(message);
                        }
                    }else{
                        //手动调音
                        if (manualString>0){ //指定选择的弦
                            // In manual mode every reading is compared with the chosen string's
                            // target, however far off it is. With no string chosen (manualString
                            // 0) nothing is sent at all.
                            String code = "";
                            int xian = 1;
                            int range = tuneRange;
                            if(newfreq>=210 && newfreq<240){
                                newfreq = newfreq*2;
                            }

                            if (manualString==1) {  //1弦：A
                                //A基础频率值（440，1弦）
                                float distance = newfreq - 440;
                                // Manual scaling is relative to the target, so the move reaches
                                // ±range only at 0 Hz or twice the target. Example: with range
                                // 450, 450 Hz gives 10 × 450/440 ≈ 10.2 px.
                                float x = range / 440f;
                                float move = distance * x;
                                code = 440f + "";
                                xian = 1;
                                code = "A";
                                if(move>range){
                                    move = range;
                                }else if(move<-range){
                                    move = -range;
                                }
                                Message message = new Message();
                                message.what = 101;
                                message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                                uiHandler.sendMessage(message);
                            }else if(manualString==2) { //2弦：E
                                //E基础频率值（329.6，2弦）
                                float distance = (float) (newfreq - 329.6);
                                float x = (float) (range / 329.6);
                                float move = distance * x;
                                code = 329.6f + "";
                                xian = 2;
                                code = "E";
                                if(move>range){
                                    move = range;
                                }else if(move<-range){
                                    move = -range;
                                }
                                Message message = new Message();
                                message.what = 101;
                                message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                                uiHandler.sendMessage(message);
                            }else if(manualString==3) {  //3弦：C
                                //C基础频率值（261.6，3弦）
                                float distance = (float) (newfreq - 261.6);
                                float x = (float) (range / 261.6);
                                float move = distance * x;
                                code = 261.6f + "";
                                xian = 3;
                                code = "C";
                                if(move>range){
                                    move = range;
                                }else if(move<-range){
                                    move = -range;
                                }
                                Message message = new Message();
                                message.what = 101;
                                message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                                uiHandler.sendMessage(message);
                            }else if(manualString==4) {  //4弦：G
                                //G基础频率值（392.0，4弦）
                                float distance = newfreq - 392;
                                float x = range / 392f;
                                float move = distance * x;
                                code = 392.0f + "";
                                xian = 4;
                                code = "G";
                                if(move>range){
                                    move = range;
                                }else if(move<-range){
                                    move = -range;
                                }
                                Message message = new Message();
                                message.what = 101;
                                message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                                uiHandler.sendMessage(message);
                            }else{
                                //未知的弦
                                code = "";
                                // A manualString outside 1..4 sends string 0, which only releases
                                // the lock on the display side.
                                xian = 0;
                                float distance = 0f;
                                float move = 0f;
                                if(move>range){
                                    move = range;
                                }else if(move<-range){
                                    move = -range;
                                }
                                Message message = new Message();
                                message.what = 101;
                                message.obj = code+","+distance+","+newfreq+","+move+","+xian;
                                uiHandler.sendMessage(message);
                            }
                        }
                    }
                }

                // The decrement runs after every callback, including ones with no pitch, and locks
                // the same monitor as updateTuneDisplay.
                synchronized (UkuleleFragment.this) { if (tunedLock) holdCount--; }
            }
        };
        // The flag is set before the detector is submitted, so a second call arriving meanwhile
        // returns at the guard.
        pitchRunning = true;
        logStart("startpro", pitchRunning+"3");
        executor.execute(pitchDetector);
    }

    /**
     * Returns all four string buttons to the gray background, the dark images (right-facing for 1
     * and 2, left-facing for 3 and 4) and the plain text style. highlightTuneButton calls this
     * before highlighting one button.
     */
    public final void resetTuneButtons(){
        try {
            this.tuneText1.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            this.tuneImage1.setImageDrawable(getResources().getDrawable(R.drawable.uk_right_dark));
            this.tuneText2.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            this.tuneImage2.setImageDrawable(getResources().getDrawable(R.drawable.uk_right_dark));
            this.tuneText3.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            this.tuneImage3.setImageDrawable(getResources().getDrawable(R.drawable.uk_left_dark));
            this.tuneText4.setBackground(getResources().getDrawable(R.drawable.xml_o_gray_board_1));
            this.tuneImage4.setImageDrawable(getResources().getDrawable(R.drawable.uk_left_dark));

            this.tuneText1.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            this.tuneText2.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            this.tuneText3.setTextAppearance(getContext(), R.style.txt_20_bg_1);
            this.tuneText4.setTextAppearance(getContext(), R.style.txt_20_bg_1);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

}
