package c.d.b.b.x;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

/**
 * Adds only the constructor an XML-inflated view needs, so it behaves exactly like its superclass.
 */
public class d extends CircularRevealCardView {
    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
