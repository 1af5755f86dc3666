/*
 * Splash screen that runs a 1200 ms start timer and, depending on stored ad flags, either shows a
 * reward ad through NavActivity's static manager or switches to a screen-ad countdown. For the
 * screen ad, it reads the image, link and type from a stored JSON string and loads the image into
 * the ad view. On every creation it also schedules one notification alarm with a random message.
 * The two timers are shared fields; every exit path cancels and nulls them before NavActivity
 * opens or the activity ends. handleAdClick routes the stored link according to adType.
 */
package com.selvivo.guitarcn;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import app.base.BaseActivity;
import app.base.SplashEnterListener;
import app.base.SplashCountdownTimer;
import app.base.SplashImageTarget;
import app.base.SplashSkipListener;
import app.base.SplashTimer;
import app.ads.RewardAdManager;
import app.alarm.AlarmInfo;
import app.tuner.PrefsHelper;
import app.util.AppHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class StartingActivity extends BaseActivity {

    public CountDownTimer startTimer;
    /**
     * Passed to SplashTimer with a 1000 ms tick; what happens when it finishes is decided in
     * SplashTimer.
     */
    public int startDelayMs = 1200;
    /**
     * Set by onPause and consumed by onResume, so only a resume that follows a pause jumps ahead;
     * the first onResume after onCreate sees false.
     */
    public boolean wasPaused = false;

    // screen ad countdown
    public CountDownTimer adTimer;
    /**
     * Read from "screen_ad_mills" in preferences, defaulting to 5000 ms when the key is absent; it
     * stays 0 when no screen ad is set up.
     */
    public int adDurationMs = 0;

    // screen ad
    public ImageView adImage;
    public LinearLayout startLayout;
    public LinearLayout adLayout;
    public TextView skipText;

    public String adLink = "";
    /**
     * adLink is assigned before type is parsed, so JSON without "type" leaves the link set and
     * adType at 1.
     */
    public int adType = 1; // 1: webpage view,  2: system webpage, 3: app store

    /**
     * Keyed by AlarmInfo id and rebuilt on each scheduleNotifications call.
     */
    public Map<Integer, AlarmInfo> notifications;

    /**
     * Empty override: the Back key does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        setContentView(R.layout.starting);

        logMessage("init", "init");

        // Started before the ad checks so the splash advances even when no ad branch applies; the
        // screen-ad branch cancels it below.
        startTimer = new SplashTimer(this, startDelayMs, 1000).start();

        if (PrefsHelper.isAllAdOpen(this)) {
            if (PrefsHelper.isRestartAdOpen(this)) {
                // A stored removal time still in the future suppresses the restart ad.
                if (PrefsHelper.getAppRestartRemoveDate(this)<System.currentTimeMillis()) {
                    RewardAdManager adManager = NavActivity.adManager;
                    // The static manager is null until NavActivity creates it; an ad that is still
                    // loading is skipped, not waited for.
                    if (adManager!=null && !adManager.loading) {
                        adManager.showAd();
                    }
                }
            } else {
                boolean screen = getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getBoolean("screen_ad_open", false);
                if (screen) {
                    String screenAdJson = getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getString("screen_ad", "");
                    if (!screenAdJson.equals("")) {
                        // The ad countdown replaces the start timer, so only one timer drives the
                        // splash.
                        cancelStartTimer();
                        adDurationMs = getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("screen_ad_mills", 5000);
                        adTimer = new SplashCountdownTimer(this, adDurationMs, 1000).start();
                        startLayout =  (LinearLayout) findViewById(R.id.line_starting);
                        adLayout =  (LinearLayout) findViewById(R.id.line_screen_ad);
                        adImage = (ImageView) findViewById(R.id.img_screen_ad);
                        skipText =(TextView) findViewById(R.id.tv_jump);
                        try {
                            // Bad JSON or a missing key throws here; the exception is logged, and
                            // the ad countdown already started keeps running.
                            JSONObject json = new JSONObject(screenAdJson);
                            String imageUrl = json.getString("img");
                            adLink = json.getString("link");
                            adType = json.getInt("type");
                            logMessage("initScreenAd", "str:" + imageUrl);
                            adImage.setOnClickListener(new SplashSkipListener(this));
                            skipText.setOnClickListener(new SplashEnterListener(this));
                            loadImage(imageUrl, new SplashImageTarget(this));
                        } catch (Exception e) { logTimedMessage("initScreen",e.toString()); }
                    }
                }
            }
        }

        // Scheduling failures are printed and do not stop the splash.
        try {
            scheduleNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logMessage("onPause", "onPause");
        // Both timers are cancelled so nothing fires while the activity is in the background.
        cancelStartTimer();
        cancelAdTimer();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        logMessage("onResume", "onResume");
        if (wasPaused) {
            wasPaused = false;
            cancelStartTimer();
            cancelAdTimer();
            // Returning after a pause skips the rest of the splash and any ad countdown.
            goToNav(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logMessage("onDestroy", "onDestroy");
        cancelStartTimer();
        cancelAdTimer();
    }

    /**
     * The field is nulled after cancelling, so calls from onPause, onDestroy and goToNav are
     * no-ops after the first one.
     */
    public final void cancelStartTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    public final void cancelAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    /**
     * Static and taking the activity, so code holding a StartingActivity can call it; both timers
     * are cancelled before finish so neither fires on a finished activity.
     */
    public static void goToNav(StartingActivity sa) {
        sa.cancelStartTimer();
        sa.cancelAdTimer();
        sa.openActivity(NavActivity.class);
        sa.finish();
    }

    public static void stopStartTimer(StartingActivity sa) {
        sa.cancelStartTimer();
    }

    public final void scheduleNotifications() {
        notifications =  new HashMap<>();
        List<Long> dayArr=new ArrayList<>();
        long nextShow = System.currentTimeMillis();
        // Fragment id 2 selects the uk message array; any other value uses the gt array.
        int fragId= PrefsHelper.getFragmentInit(this);
        String[] notificationArray = getStringArrayById(R.array.alarm_notify_content_gt);
        if(fragId==2){
            notificationArray = getStringArrayById(R.array.alarm_notify_content_uk);
        }
        Random rand=new Random();
        // nextInt(length) returns 0 to length-1, for example 0–4 for five messages, so the check
        // below always holds; an empty array makes nextInt throw, and onCreate catches that.
        int i = rand.nextInt(notificationArray.length);
        String content = notificationArray[0];
        if (i<notificationArray.length) {
            content = notificationArray[i];
        }
        // Only one alarm, with id 1, is built, set for the current time.
        int id = 1;
        AlarmInfo alarm=new AlarmInfo();
        alarm.id = id;
        alarm.title=getStringById(R.string.app_name);
        alarm.text="";
        alarm.note=content;
        alarm.tone="";
        alarm.timestamp=nextShow;
        alarm.activityClass=StartingActivity.class;
        alarm.repeat=R.drawable.ic_launcher;
        // Because days holds one entry, the loop below takes the days branch, not the timestamp
        // branch.
        dayArr.add(nextShow);
        alarm.days=dayArr;
        notifications.put(id, alarm);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int mSequence = 0;
        // Each alarm time gets its own sequence number, counting from 1, which is passed to
        // setAlarm; one alarm with one day ends with mSequence at 1.
        for (Integer aid : notifications.keySet()) {
            if (notifications.containsKey(aid)) {
                AlarmInfo anInfo = notifications.get(aid);
                if (anInfo==null) {
                    break;
                }
                if (anInfo.days.size() > 0) {
                    for (long millis : anInfo.days) {
                        if (millis > 0) {
                            try {
                                Map<String,Serializable> map=new HashMap<>();
                                map.put("KEY_NOTIFY_ID", anInfo.id);
                                // If encode throws IOException, this time is skipped before
                                // mSequence is incremented, so the numbers stay consecutive.
                                map.put("KEY_NOTIFY", AlarmInfo.encode(anInfo));
                                mSequence++;
                                AppHelper.setAlarm(this, mSequence, millis, "com.selvivo.guitarcn.TIMER_ACTION" , map);
                            } catch (IOException e) { e.printStackTrace(); }
                        }
                    }
                } else {
                    if (anInfo.timestamp > 0) {
                        try {
                            Map<String,Serializable> map=new HashMap<>();
                            map.put("KEY_NOTIFY_ID", anInfo.id);
                            map.put("KEY_NOTIFY", AlarmInfo.encode(anInfo));
                            mSequence++;
                            AppHelper.setAlarm(this, mSequence, anInfo.timestamp, "com.selvivo.guitarcn.TIMER_ACTION" , map);
                        } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            } else { break; }
        }
        SharedPreferences shares = getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION",Context.MODE_PRIVATE);
        SharedPreferences.Editor alarmIdEditor = shares.edit();
        // Stores the highest sequence number used: 1 here, or 0 if nothing was scheduled; commit
        // writes synchronously.
        alarmIdEditor.putInt("KEY_MAX_ALARM_ID", mSequence);
        alarmIdEditor.commit();
    }

    public final void handleAdClick() {
        MobclickAgent.onEvent(this, "click_screen_ad");
        if (adType == 1) {
            if (!adLink.equals("")) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", adLink);
                openActivityWithExtras(WebviewGoodActivity.class, bundle);
            }
        } else if (adType == 2) {
            try {
                if (!adLink.equals("")) {
                    Uri uri = Uri.parse(adLink);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // startActivity throws when no app handles the URI; the exception is caught
                    // and printed.
                    startActivity(it);
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else if (adType == 3) {
            if (!adLink.equals("")) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + adLink);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK opens the store app in its own task.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
}
