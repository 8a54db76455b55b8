/*
 * Resizes the first child of the activity's content frame to follow the soft keyboard: a global
 * layout listener rereads the window's visible height after each layout pass and, when it changes,
 * sets the child's height. attach keeps no reference to the helper; only the listener holds it.
 */
package app.base.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ActivityHelper
{
    private BaseActivity activity;
    private int previousVisibleHeight;

    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    /**
     * Needs the content view already set: the content frame must have a child, and that child's
     * layout params must be FrameLayout ones.
     */
    private ActivityHelper(BaseActivity activity)
    {
        this.activity = activity;

        FrameLayout content = (FrameLayout) this.activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    dispatchLayout(ActivityHelper.this);
                }
            });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    static void dispatchLayout(ActivityHelper helper)
    {
        helper.adjustForKeyboard();
    }

    public static void attach(BaseActivity activity)
    {
        new ActivityHelper(activity);
    }

    private int getVisibleHeight()
    {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        return rect.bottom - rect.top;
    }

    // Shrinks the content to the visible area while the soft keyboard covers
    // more than a quarter of the screen, otherwise restores the full height.
    private void adjustForKeyboard()
    {
        int visibleHeight = getVisibleHeight();

        // The stored height starts at 0, so the first pass always adjusts; requestLayout fires
        // this listener again, and this check stops that repeat.
        if (visibleHeight != previousVisibleHeight)
        {
            int rootHeight = contentView.getRootView().getHeight();
            int heightDiff = rootHeight - visibleHeight;

            // Example: root 1920 and visible 1100 give a diff of 820, above 480, so the height
            // becomes 1100; visible 1800 gives 120, which restores 1920.
            if (heightDiff > rootHeight / 4)
            {
                contentParams.height = rootHeight - heightDiff;
            }
            else
            {
                contentParams.height = rootHeight;
                activity.hideSystemUi();
            }

            contentView.requestLayout();
            previousVisibleHeight = visibleHeight;
        }
    }
}
