/*
 * Draws a string wrapped over several lines inside the view's padded bounds, handing layout and
 * painting to MultiLineTextRenderer.draw. The style fields are copied onto one shared Paint before
 * every layout pass. onMeasure runs the renderer on an off-screen Canvas only to learn the text
 * height, and onDraw repeats the same layout on the real canvas. The setters only store values, so
 * a change shows on the next measure or draw pass.
 */
package io.repro.android.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class MultiLineTextView extends View {
    private Paint paint;

    private String text;
    private int textColor;
    private float textSize;
    private Typeface typeface;
    private float lineSpacingMultiplier;

    public MultiLineTextView(Context context) {
        super(context);
        initDefaults();
    }

    public MultiLineTextView(Context context, AttributeSet attr) {
        super(context, attr);
        initDefaults();
    }

    public MultiLineTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initDefaults();
    }

    /**
     * Shared by all constructors; textSize stays 0 and text stays null until their setters run,
     * and the Paint is reused by both onMeasure and onDraw.
     */
    private void initDefaults() {
        typeface = Typeface.DEFAULT;
        textColor = Color.BLACK;
        lineSpacingMultiplier = 1.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text set, nothing is drawn beyond the base view.
        if (text != null) {
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();
            // The right edge simplifies to getWidth() - paddingRight, so with width 200, left
            // padding 10 and right padding 20 the text area runs from x=10 to x=180.
            RectF area = new RectF(paddingLeft, paddingTop, paddingLeft + getWidth() - paddingLeft - paddingRight, paddingTop + getHeight() - paddingTop - paddingBottom);
            MultiLineTextRenderer.draw(canvas, text, area, lineSpacingMultiplier, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lays the text out on an off-screen canvas to find the height it needs
        Canvas dummyCanvas = new Canvas();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The spec height only bounds the layout area; the measured height is replaced below by
        // what the text actually needs.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        RectF area = new RectF(paddingLeft, paddingTop, paddingLeft + width - paddingLeft - paddingRight, paddingTop + height - paddingTop - paddingBottom);
        // Measured height is the rounded text height plus vertical padding, for example 41.6 with
        // 8 top and 8 bottom gives 42 + 16 = 58; the width is taken from the spec whatever its
        // mode.
        int height_new = Math.round(MultiLineTextRenderer.draw(dummyCanvas, text, area, lineSpacingMultiplier, paint).height) + paddingTop + paddingBottom;
        setMeasuredDimension(width, height_new);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
