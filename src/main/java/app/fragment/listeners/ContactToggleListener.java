/*
 * Toggles one expandable row, using the content view's current visibility as the only state, so
 * the listener holds nothing but the fragment, which supplies expandAnimator, animDuration and
 * animDelay.
 */
package app.fragment.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.fragment.ContactFragment;

/**
 * Opens or closes the donation row. The views come from the tags on the clicked row: arrow,
 * content and the two divider views.
 */
public class ContactToggleListener implements View.OnClickListener {
    public final ContactFragment fragment;

    public ContactToggleListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each of the four tags must be set on the clicked view; getTag returns null for a missing
        // tag and the calls below would then throw.
        ImageView arrow = (ImageView) v.getTag(R.id.tag_f);
        LinearLayout content = (LinearLayout) v.getTag(R.id.tag_ff);
        View didStudy = (View) v.getTag(R.id.tag_fff);
        View didStudyT = (View) v.getTag(R.id.tag_ffff);
        // Closing hides the content at once with no animation, while opening grows it through
        // expand; in each state exactly one of the two extra views is visible.
        if (content.getVisibility() == View.VISIBLE) {
            arrow.animate().rotation(0);
            content.setVisibility(View.GONE);
            didStudy.setVisibility(View.VISIBLE);
            didStudyT.setVisibility(View.GONE);
        } else {
            didStudy.setVisibility(View.GONE);
            didStudyT.setVisibility(View.VISIBLE);
            arrow.animate().rotation(180f);
            fragment.expandAnimator.expand(content, fragment.animDuration, fragment.animDelay);
        }
    }
}
