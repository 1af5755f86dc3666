/*
 * Hides the ImageView passed in, setting it GONE whenever the view it listens on is clicked; the
 * activity parameter is not stored.
 */
package app.base;

import android.view.View;
import android.widget.ImageView;

import com.selvivo.guitarcn.TbActivity;

public class TbImageHideListener implements View.OnClickListener {
    public final ImageView imageView;

    public TbImageHideListener(TbActivity tbActivity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        this.imageView.setVisibility(View.GONE);
    }
}
