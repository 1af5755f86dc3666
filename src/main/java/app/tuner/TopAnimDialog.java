/*
 * Dialog with a caller-chosen theme whose applyTopAnimation replaces the window's enter and exit
 * animations with a style resource; the window exists from construction, so it can be called right
 * away.
 */
package app.tuner;

import android.app.Dialog;
import android.content.Context;

import com.selvivo.guitarcn.R;

public class TopAnimDialog extends Dialog {
    public TopAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void applyTopAnimation() {
        getWindow().setWindowAnimations(R.style.good_dialog_anim_trans_top);
    }
}
