/*
 * Draws a horizontal row of round page dots, one per view, centred in the view. The dot at
 * position is opaque white and the rest are translucent white. Dot spacing and radius are read
 * from dimension resources looked up by name on every draw. setViewCount and setPosition only
 * store values for the next draw.
 */
package io.repro.android.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.repro.android.ResourceLookup;

public class PagerIndicatorView extends View {
    private int viewCount;
    private int position;

    private Paint selectedPaint;
    private Paint unselectedPaint;

    public PagerIndicatorView(Context context) {
        super(context);
        initPaints();
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        selectedPaint = new Paint();
        selectedPaint.setStrokeWidth(1.0f);
        selectedPaint.setStrokeCap(Paint.Cap.ROUND);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectedPaint.setAntiAlias(true);

        // Copying the selected paint shares its stroke, cap, fill style and anti-aliasing, so only
        // the colour differs.
        unselectedPaint = new Paint(selectedPaint);
        // Alpha 64 out of 255 makes unselected dots about a quarter opaque.
        unselectedPaint.setColor(Color.argb(64, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Context context = getContext();
        Resources resources = context.getResources();

        int width = getWidth();
        int height = getHeight();
        int distance = resources.getDimensionPixelSize(ResourceLookup.getResourceId(context, "io_repro_android_view_pager_indicator_distance", "dimen"));
        int radius = resources.getDimensionPixelSize(ResourceLookup.getResourceId(context, "io_repro_android_view_pager_indicator_radius", "dimen"));

        // Centres the row using integer division: width 300, 3 dots, distance 40 gives (300 - 80)
        // / 2 = 110, so centres at 110, 150 and 190.
        int xStart = (width - (viewCount - 1) * distance) / 2;
        float y = height / 2.0f;
        // A viewCount of 0 draws nothing, and a position outside 0 to viewCount - 1 leaves every
        // dot unselected.
        for (int i = 0; i < viewCount; i++) {
            canvas.drawCircle(xStart + distance * i, y, radius, i == position ? selectedPaint : unselectedPaint);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
