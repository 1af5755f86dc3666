package app.alarm;

import android.os.CountDownTimer;

import com.selvivo.guitarcn.App;
import com.selvivo.guitarcn.alarmNotify.AlarmReceiver;

/**
 * Ends the alarm sound when the countdown runs out. Its ticks do nothing.
 */
public class AlarmReceiverTimer extends CountDownTimer {
    public final AlarmReceiver receiver;

    public AlarmReceiverTimer(AlarmReceiver receiver, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.receiver = receiver;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // A player still held was cut short, so its completion never reopens the sound gate.
        if (receiver.player != null) {
            App.soundsPlaying = 0;
        }
        AlarmReceiver.releasePlayerOf(receiver);
    }
}
