// Stand-in for the Repro SDK's size helpers (io.repro.android.util): dp to px and the bounds of
// a scaled image.
package io.repro.android.util;

import android.content.Context;

/**
 * Pixel sizes of scaled images.
 */
public final class SizeUtils {

    /**
     * How an image is fitted into bounds.
     */
    public enum ScaleType {
        /** The bounds' width is taken; the height follows the image's aspect ratio. */
        FIT_TO_WIDTH_SCALE
    }

    /**
     * A width and a height in pixels.
     */
    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * True when both sides are positive.
         */
        public boolean isValid() {
            return width > 0 && height > 0;
        }
    }

    private SizeUtils() {
    }

    /**
     * Density-independent pixels to pixels on this screen, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The size of {@code original} scaled into {@code bounds}; an invalid size (0 x 0, or a side
     * that rounds to 0) when the arguments allow none.
     */
    public static Size calculateBounds(Size original, Size bounds, ScaleType scaleType) {
        if (original == null || bounds == null || scaleType == null
                || !original.isValid() || bounds.getWidth() <= 0) {
            return new Size(0, 0);
        }
        int width = bounds.getWidth();
        int height = (int) Math.round((double) original.getHeight() * width / original.getWidth());
        return new Size(width, height);
    }
}
