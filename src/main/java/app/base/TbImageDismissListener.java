/*
 * Click handler that sets the given ImageView to GONE, so it takes no layout space; the TbActivity
 * argument is accepted but not stored.
 */
package app.base;

import android.view.View;
import android.widget.ImageView;

import com.selvivo.guitarcn.TbActivity;

public class TbImageDismissListener implements View.OnClickListener {
    public final ImageView imageView;

    public TbImageDismissListener(TbActivity tbActivity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        this.imageView.setVisibility(View.GONE);
    }
}
