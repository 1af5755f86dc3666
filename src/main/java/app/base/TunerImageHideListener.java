/*
 * Click handler whose only effect is to make the ImageView given at construction GONE; the
 * TbActivity passed alongside it is not kept.
 */
package app.base;

import android.view.View;
import android.widget.ImageView;

import com.selvivo.guitarcn.TbActivity;

public class TunerImageHideListener implements View.OnClickListener {
    public final ImageView imageView;

    public TunerImageHideListener(TbActivity tunerActivity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        this.imageView.setVisibility(View.GONE);
    }
}
