package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White to stand on a dark colour, black on a light one, by the colour's perceived brightness. */
    public static int contrastColor(final int color) {
        final double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // Alpha is ignored. #263238 gives about 47, so white; #FFEB3B gives about 221, so black.
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
