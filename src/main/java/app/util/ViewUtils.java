package app.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class ViewUtils {

    public static final void applyAutoClickColor(ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // 0 is ACTION_DOWN, which darkens the image. 1, 3 and 4 are ACTION_UP,
                // ACTION_CANCEL and ACTION_OUTSIDE, which restore it.
                if(action == 0) {
                    imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else if(action == 1 || action == 3 || action == 4) {
                    imageView.clearColorFilter();
                }

                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }
}
