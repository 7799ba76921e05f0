/*
 * Defines six colour palettes for the interface, each with a translation key and seven 24-bit RGB
 * values. Callers get packed ARGB ints. Accent, text and muted are always fully opaque, while dim
 * accent, surface, alternate surface and border take an alpha chosen by the caller.
 */
package dev.galrivan.client.config;

public enum AccentTheme {
    /**
     * Arguments follow the constructor order: key, accent, dim accent, surface, alternate surface,
     * border, text, muted.
     */
    GLACIER("screen.galrivan.settings.value.glacier", 0x79D7F2, 0x173B4A, 0x081219, 0x152630, 0x8EB4C5, 0xF1F8FB, 0xA7BBC5),
    SILVER("screen.galrivan.settings.value.silver", 0xD7E0E7, 0x35414B, 0x101418, 0x20272D, 0x98A5AF, 0xF2F5F7, 0xADB7BE),
    CYAN("screen.galrivan.settings.value.cyan", 0x42E6E8, 0x12484D, 0x071516, 0x132B2C, 0x78B8B9, 0xEFFCFC, 0x9AC4C4),
    EMERALD("screen.galrivan.settings.value.emerald", 0x62DDA8, 0x1A4738, 0x0A1511, 0x172A22, 0x82AD9B, 0xF0F9F5, 0xA1BCB1),
    GOLD("screen.galrivan.settings.value.gold", 0xF0C96B, 0x4B3E20, 0x171208, 0x2D2514, 0xB9A372, 0xFBF7ED, 0xC4B99E),
    VIOLET("screen.galrivan.settings.value.violet", 0xB59AF3, 0x3B3154, 0x120E19, 0x261D31, 0xA597BE, 0xF6F2FB, 0xB9AEC8);

    private final String translationKey;
    private final int accentRgb;
    private final int accentDimRgb;
    private final int surfaceRgb;
    private final int surfaceAltRgb;
    private final int borderRgb;
    private final int textRgb;
    private final int mutedRgb;

    AccentTheme(String translationKey, int accentRgb, int accentDimRgb, int surfaceRgb, int surfaceAltRgb,
                int borderRgb, int textRgb, int mutedRgb) {
        this.translationKey = translationKey;
        this.accentRgb = accentRgb;
        this.accentDimRgb = accentDimRgb;
        this.surfaceRgb = surfaceRgb;
        this.surfaceAltRgb = surfaceAltRgb;
        this.borderRgb = borderRgb;
        this.textRgb = textRgb;
        this.mutedRgb = mutedRgb;
    }

    public String translationKey() {
        return translationKey;
    }

    public int accent() {
        // OR with 0xFF000000 sets alpha to 255; the result is negative as a Java int, which is
        // normal for packed ARGB.
        return 0xFF000000 | accentRgb;
    }

    public int accentDim(int alpha) {
        return withAlpha(accentDimRgb, alpha);
    }

    public int surface(int alpha) {
        return withAlpha(surfaceRgb, alpha);
    }

    public int surfaceAlt(int alpha) {
        return withAlpha(surfaceAltRgb, alpha);
    }

    public int border(int alpha) {
        return withAlpha(borderRgb, alpha);
    }

    public int text() {
        return 0xFF000000 | textRgb;
    }

    public int muted() {
        return 0xFF000000 | mutedRgb;
    }

    private static int withAlpha(int rgb, int alpha) {
        // Alpha is clamped to 0..255 before it is shifted into the top byte, so 300 becomes 255
        // and -5 becomes 0. The RGB value must fit in 24 bits or it would overwrite alpha bits,
        // which holds for every constant here.
        return Math.max(0, Math.min(255, alpha)) << 24 | rgb;
    }
}
