/*
 * Gives an ImageView pressed feedback by tinting it gray while it is touched. The listener returns
 * false, so the touch still reaches the view's own handling, such as its click listener.
 */
package app.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class ViewUtils {

    public static final void applyAutoClickColor(ImageView imageView) {
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // ACTION_DOWN darkens the image. ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE
                // restore it.
                if(action == MotionEvent.ACTION_DOWN) {
                    imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                    imageView.clearColorFilter();
                }

                return false;
            }
        });
    }
}
