package app.core.util;

import android.graphics.Color;

public class ColorUtils {
    /**
     * -1 for a dark colour, which wants white icons on it; 1 for a light one.
     */
    public static int getContrastState(String color) {
        int c = Color.parseColor(color);
        int brightness = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        return brightness < 128 ? -1 : 1;
    }
}
