package c.d.b.b.x;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

/**
 * Adds only the constructor an XML-inflated view needs, so it behaves exactly like its superclass.
 */
public class e extends CircularRevealFrameLayout {
    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
