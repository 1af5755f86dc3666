package app.fragment.listeners;

import android.view.View;
import android.widget.ImageView;

import com.selvivo.guitarcn.fragment.ContactFragment;

/**
 * Saves the donation image. It asks for the storage permission first and saves only when no
 * request is pending.
 */
public class ContactImageClickListener implements View.OnClickListener {
    public final ContactFragment fragment;
    public final ImageView imageView;

    public ContactImageClickListener(ContactFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        ContactFragment.checkStoragePermission(fragment);
        if (!fragment.requestingPermission) {
            fragment.saveViewAsPng(imageView);
        }
    }
}
