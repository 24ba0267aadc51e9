/*
 * Formats a packed ARGB int as hex colour text.
 */
package util;

/**
 * Colours as text.
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /** The colour as "#AARRGGBB", as Color.parseColor reads it. */
    public static String toColorString(int color) {
        // %08X pads to eight digits, so 0xFF00FF00 gives #FF00FF00.
        return String.format("#%08X", color);
    }
}
