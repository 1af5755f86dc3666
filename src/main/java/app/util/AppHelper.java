package app.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.alarm.AlarmInfo;

import com.selvivo.guitarcn.alarmNotify.AlarmReceiver;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * The app's static helpers: screen size, asset images, the reminder alarm and its notification.
 */
public class AppHelper {
    /** Screen width in px. */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to px, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Opens the named asset and decodes it; null when it cannot be read. */
    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Schedules the alarm broadcast to AlarmReceiver at the given time, each map entry as an extra. */
    public static void setAlarm(Context context, int requestCode, long triggerAtMillis, String action,
                                Map<String, Serializable> extras) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        for (Map.Entry<String, Serializable> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    /** Posts the reminder: icon info.repeat, the title, info.note as text; a tap opens info.activityClass. */
    public static void showNotification(Context context, AlarmInfo info) {
        String channelId = "alarm_notify";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, info.title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, info.id,
                new Intent(context, info.activityClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(info.id, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(info.repeat)
                .setContentTitle(info.title)
                .setContentText(info.note)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
