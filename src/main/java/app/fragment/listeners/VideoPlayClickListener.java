/*
 * Holds a fixed fragment, layout and icon and forwards them on each click; whether the section
 * opens or closes is decided in toggleExpandFor, not here.
 */
package app.fragment.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvivo.guitarcn.fragment.VideoFragment;

/**
 * Opens or closes one section of the video tab through toggleExpandFor.
 */
public class VideoPlayClickListener implements View.OnClickListener {
    public final VideoFragment fragment;
    public final LinearLayout layout;
    public final ImageView icon;

    /**
     * The fields are final, so one instance always serves the same section.
     */
    public VideoPlayClickListener(VideoFragment fragment, LinearLayout layout, ImageView icon) {
        this.fragment = fragment;
        this.layout = layout;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        VideoFragment.toggleExpandFor(fragment, layout, icon);
    }
}
