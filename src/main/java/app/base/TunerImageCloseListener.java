/*
 * On click, sets the held ImageView to GONE, removing it from layout; only the image is kept, and
 * the TbActivity argument goes unused.
 */
package app.base;

import android.view.View;
import android.widget.ImageView;

import com.selvivo.guitarcn.TbActivity;

public class TunerImageCloseListener implements View.OnClickListener {
    public final ImageView imageView;

    public TunerImageCloseListener(TbActivity tunerActivity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        this.imageView.setVisibility(View.GONE);
    }
}
