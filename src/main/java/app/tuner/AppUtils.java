/*
 * Static helpers for Android tasks: shifting a millisecond timestamp by whole days, opening this
 * app's store page with a toast fallback, showing a one-button alert and checking a runtime
 * permission. The methods share no state and can be called in any order.
 */
package app.tuner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selvivo.guitarcn.R;

public class AppUtils {
    public static long addDaysToMillis(long millis, int days) {
        // The long constant widens days before multiplying, so large counts do not overflow int;
        // for example 30 days adds 2,592,000,000 ms, above the int maximum.
        return (days * 86400000L) + millis;
    }

    public static void openMarket(Context context) {
        String noMarketText = context.getResources().getString(R.string.error_no_market);
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, noMarketText, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void showAlertDialog(Context context, int titleId, int messageId, boolean cancelable, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId).setCancelable(cancelable).setPositiveButton(R.string.public_sure, onClickListener).show();
    }

    // Before API 23 permissions are granted at install time.
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
