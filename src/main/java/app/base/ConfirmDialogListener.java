/*
 * Dialog button handler that dismisses the dialog and then switches the NavActivity to tab index
 * 1; an exception from either step is caught and printed.
 */
package app.base;

import android.content.DialogInterface;

import com.selvivo.guitarcn.NavActivity;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final NavActivity activity;

    public ConfirmDialogListener(NavActivity navActivity) {
        this.activity = navActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            dialogInterface.dismiss();
            this.activity.selectTab(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
