/*
 * Handles the alarm timer broadcast. When the intent carries a decodable KEY_NOTIFY extra, it
 * shows a notification, logs an analytics event, plays the bundled bgm sound and starts a
 * countdown timer. One MediaPlayer field is reused across plays and freed on completion, on
 * failure or through releasePlayerOf. The timer is built with this receiver, so it can reach the
 * player after onReceive returns.
 */
package com.selvivo.guitarcn.alarmNotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import app.alarm.AlarmInfo;
import app.alarm.AlarmReceiverTimer;
import app.util.AppHelper;

import com.selvivo.guitarcn.App;
import com.selvivo.guitarcn.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class AlarmReceiver extends BroadcastReceiver {

    public MediaPlayer player;
    public CountDownTimer countDownTimer;

    public final void playSound(Context context, int sound) {
        // App.soundsPlaying gates playback. Sound starts only at 0 and the count is raised before
        // starting, so an alarm arriving while a sound plays is skipped. Completion or failure
        // puts it back to 0.
        if (App.soundsPlaying != 0) {
            return;
        }

        App.soundsPlaying++;
        try {
            // Stops and frees any earlier player before creating a new one, so the field never
            // holds two live players.
            if (player != null) {
                player.stop();
                player.release();
            }
            // MediaPlayer.create returns null when it cannot prepare the resource. The isPlaying
            // call then throws, and the catch below resets the count.
            player = MediaPlayer.create(context, sound);
            if (!player.isPlaying()) {
                player.start();
            }
            // On completion the gate is reopened and the player is freed, so the next alarm can
            // play.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    App.soundsPlaying = 0;
                    releasePlayer();
                }
            });
        } catch (Exception e) {
            App.soundsPlaying = 0;
            try {
                if (player != null) {
                    player.release();
                    player = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public final void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releasePlayerOf(AlarmReceiver receiver) {
        receiver.releasePlayer();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.selvivo.guitarcn.TIMER_ACTION".equals(intent.getAction())) {
            try {
                if (intent.hasExtra("KEY_NOTIFY")) {
                    String notifyJSON = intent.getStringExtra("KEY_NOTIFY");
                    AlarmInfo info = AlarmInfo.decode(notifyJSON);
                    if (info != null) {
                        AppHelper.showNotification(context, info);
                        MobclickAgent.onEvent(context, "alarm_notify_receiver");
                        playSound(context, R.raw.bgm);
                        // Runs for 4000 ms and ticks every 1000 ms, so it gives four ticks before
                        // it finishes.
                        countDownTimer = new AlarmReceiverTimer(this, 4000L, 1000L).start();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }
}
