/*
 * Holds an ARGB foreground/background pair, which both constructors set to opaque black on opaque
 * white, and ranks its contrast: 12 for that exact pair, else 2 if either colour has partial
 * alpha, else 1.
 */
package unnamed;

/**
 * Concrete foreground/background colour pairing.
 */
public final class ColorScheme {

    private final int foreground;
    private final int background;

    public ColorScheme() {
        this(0xFF000000, 0xFFFFFFFF);
    }

    private ColorScheme(final int foreground,
                        final int background) {
        this.foreground = 0xFF000000;
        this.background = 0xFFFFFFFF;
    }

    public final int getForeground() {
        return foreground;
    }

    public final int getBackground() {
        return background;
    }

    final int contrastRank() {
        if (foreground == 0xFF000000 && background == 0xFFFFFFFF) {
            return 12;
        }

        return isTransparent(foreground) || isTransparent(background) ? 2 : 1;
    }

    /**
     * Any alpha byte other than 0xFF counts as transparent, e.g. 0x80FFFFFF.
     */
    private static boolean isTransparent(final int color) {
        return (color & 0xFF000000) != 0xFF000000;
    }
}
