/*
 * Shows a settings panel that edits a working copy of the user's preferences across two tabs of
 * five rows each, and writes it back only when Apply is pressed. Drawing and click handling each
 * rebuild the same Layout from the current screen size, so the clickable areas always line up with
 * what was drawn. A left click steps an option forward and a right click steps it back. Reset
 * swaps in the defaults. Cancel and Apply both return to the parent screen, and Apply first hands
 * the draft to userData. Colours are ARGB ints.
 */
package dev.galrivan.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class GalriVanSettingsScreen extends Screen {
    /**
     * Each tab has exactly five rows. The row switches map rows 0 to 3 explicitly and send
     * everything else to a default branch, so raising this count would only repeat the last
     * option.
     */
    private static final int ROW_COUNT = 5;
    private static final int PANEL = 0xE51B1916;
    private static final int CARD_SOFT = 0x6B211F1B;
    private static final int BORDER = 0x98766B5A;
    private static final int ACCENT = 0xFFE2C078;
    private static final int TEXT = 0xFFF2EDE3;
    private static final int MUTED = 0xFFB5AA98;

    private final Screen parent;
    private final UserData userData;
    /**
     * Working copy that each edit replaces with the result of a with* call. Stored preferences
     * stay untouched until Apply.
     */
    private UserData.Preferences draft;
    /**
     * 0 selects the appearance options. Every check is tab == 0, so any other value behaves as the
     * behaviour tab. Reset does not change it.
     */
    private int tab;

    public GalriVanSettingsScreen(Screen parent, UserData userData) {
        super(Component.translatable("screen.galrivan.settings.title"));
        this.parent = parent;
        this.userData = userData;
        this.draft = userData.preferences();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the panel with translucent black.
        context.fill(0, 0, width, height, 0x78000000);
        Layout layout = layout();

        // Shadow is 4 px wider on each side and shifted 5 px down, so it shows below and beside
        // the panel.
        rounded(context, layout.x - 4, layout.y + 5, layout.width + 8, layout.height, 11, 0x66000000);
        rounded(context, layout.x, layout.y, layout.width, layout.height, 10, PANEL);
        border(context, layout.x, layout.y, layout.width, layout.height, 10, BORDER);
        // A one-pixel highlight along the top edge, kept 10 px clear of the rounded corners.
        context.fill(layout.x + 10, layout.y + 1, layout.x + layout.width - 10, layout.y + 2, 0x667F725F);

        context.text(font, title, layout.x + 16, layout.y + 14, TEXT);
        // The subtitle sits at y+28 and is about 8 px tall. In compact mode the tabs move up to
        // y+34, so the subtitle would overlap them.
        if (!layout.compact) {
            context.text(font, Component.translatable("screen.galrivan.settings.subtitle"), layout.x + 16, layout.y + 28,
                    MUTED, false);
        }

        int tabY = layout.tabY;
        // The two tabs split the options width around a 6 px gap. For example, an optionsWidth of
        // 366 gives 180 px tabs, and the second starts at optionsX+186.
        int tabWidth = (layout.optionsWidth - 6) / 2;
        drawButton(context, layout.optionsX, tabY, tabWidth, layout.tabHeight, tab == 0,
                inside(mouseX, mouseY, layout.optionsX, tabY, tabWidth, layout.tabHeight));
        drawButton(context, layout.optionsX + tabWidth + 6, tabY, tabWidth, layout.tabHeight, tab == 1,
                inside(mouseX, mouseY, layout.optionsX + tabWidth + 6, tabY, tabWidth, layout.tabHeight));
        // Vertical centring assumes an 8 px text height. A 24 px tab puts the text 8 px down.
        context.centeredText(font, Component.translatable("screen.galrivan.settings.appearance"),
                layout.optionsX + tabWidth / 2, tabY + (layout.tabHeight - 8) / 2, tab == 0 ? ACCENT : TEXT);
        context.centeredText(font, Component.translatable("screen.galrivan.settings.behavior"),
                layout.optionsX + tabWidth + 6 + tabWidth / 2, tabY + (layout.tabHeight - 8) / 2, tab == 1 ? ACCENT : TEXT);

        for (int row = 0; row < ROW_COUNT; row++) renderSettingRow(context, layout, row, mouseX, mouseY);
        renderFooter(context, layout, mouseX, mouseY);
    }

    private void renderSettingRow(GuiGraphicsExtractor context, Layout layout, int row, int mouseX, int mouseY) {
        int y = layout.rowsY + row * layout.rowStep;
        // A card is at most 38 px tall and leaves at least a 4 px gap below. The smallest step of
        // 22 gives an 18 px card.
        int height = Math.min(38, layout.rowStep - 4);
        boolean hovered = inside(mouseX, mouseY, layout.optionsX, y, layout.optionsWidth, height);
        Component value = optionValue(row);
        // The value pill is at least 72 px wide and otherwise fits the text plus 22 px padding. It
        // is right-aligned 7 px inside the card.
        int valueWidth = Math.max(72, font.width(value) + 22);
        int valueX = layout.optionsX + layout.optionsWidth - valueWidth - 7;
        int valueY = y + (height - 22) / 2;

        rounded(context, layout.optionsX, y, layout.optionsWidth, height, 6, hovered ? 0x7250473B : CARD_SOFT);
        border(context, layout.optionsX, y, layout.optionsWidth, height, 6, hovered ? 0xAA9A896E : 0x4D655C50);
        String key = optionKey(row);
        context.text(font, Component.translatable("screen.galrivan.settings." + key), layout.optionsX + 10,
                y + (height >= 34 ? 7 : 10), TEXT);
        // The hint needs a card at least 34 px tall, which means a rowStep of 38 or more. Without
        // it, the label moves down to y+10 to stay centred.
        if (height >= 34) {
            // The hint is trimmed to the space left of the pill minus 18 px, but never to less
            // than 70 px.
            String hint = trim(Component.translatable("screen.galrivan.settings." + key + ".hint").getString(),
                    Math.max(70, valueX - layout.optionsX - 18));
            context.text(font, hint, layout.optionsX + 10, y + 20, MUTED, false);
        }
        rounded(context, valueX, valueY, valueWidth, 22, 5, hovered ? 0x6D5E4927 : 0x40312D27);
        border(context, valueX, valueY, valueWidth, 22, 5, hovered ? ACCENT : 0x66766B5A);
        context.centeredText(font, value, valueX + valueWidth / 2, valueY + 7, hovered ? ACCENT : TEXT);
    }

    private void renderFooter(GuiGraphicsExtractor context, Layout layout, int mouseX, int mouseY) {
        // Separator line sits 6 to 7 px above the footer buttons.
        context.fill(layout.x + 12, layout.footerY - 7, layout.x + layout.width - 12, layout.footerY - 6, 0x3D655C50);
        int resetX = layout.x + 12;
        // Apply ends 12 px inside the right edge, and Cancel sits 6 px to its left, since 86 is
        // the 80 px button plus the gap.
        int applyX = layout.x + layout.width - 92;
        int cancelX = applyX - 86;
        drawButton(context, resetX, layout.footerY, 82, 24, false, inside(mouseX, mouseY, resetX, layout.footerY, 82, 24));
        drawButton(context, cancelX, layout.footerY, 80, 24, false, inside(mouseX, mouseY, cancelX, layout.footerY, 80, 24));
        drawButton(context, applyX, layout.footerY, 80, 24, true, inside(mouseX, mouseY, applyX, layout.footerY, 80, 24));
        context.centeredText(font, Component.translatable("screen.galrivan.settings.reset"), resetX + 41,
                layout.footerY + 8, TEXT);
        context.centeredText(font, Component.translatable("gui.cancel"), cancelX + 40, layout.footerY + 8, TEXT);
        context.centeredText(font, Component.translatable("screen.galrivan.settings.apply"), applyX + 40,
                layout.footerY + 8, ACCENT);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only the left and right buttons are handled; the right button cycles options backwards.
        if (button != 0 && button != 1) return false;
        Layout layout = layout();
        // Button 1 is the right button, and it steps options backward.
        int direction = button == 1 ? -1 : 1;
        int tabY = layout.tabY;
        // This geometry must match extractRenderState, or clicks would land on different controls
        // than the ones drawn.
        int tabWidth = (layout.optionsWidth - 6) / 2;
        if (inside(mouseX, mouseY, layout.optionsX, tabY, tabWidth, layout.tabHeight)) {
            tab = 0; click(); return true;
        }
        if (inside(mouseX, mouseY, layout.optionsX + tabWidth + 6, tabY, tabWidth, layout.tabHeight)) {
            tab = 1; click(); return true;
        }
        for (int row = 0; row < ROW_COUNT; row++) {
            int y = layout.rowsY + row * layout.rowStep;
            // The hit height uses the same formula as renderSettingRow, so clicks in the gaps
            // between cards select no row.
            if (inside(mouseX, mouseY, layout.optionsX, y, layout.optionsWidth, Math.min(38, layout.rowStep - 4))) {
                cycle(row, direction);
                click();
                return true;
            }
        }
        int resetX = layout.x + 12;
        int applyX = layout.x + layout.width - 92;
        int cancelX = applyX - 86;
        if (inside(mouseX, mouseY, resetX, layout.footerY, 82, 24)) {
            // Only the draft is reset. Nothing is stored until Apply, and the current tab is kept.
            draft = UserData.Preferences.defaults();
            click();
            return true;
        }
        if (inside(mouseX, mouseY, cancelX, layout.footerY, 80, 24)) {
            click();
            // Leaving without Apply drops the draft.
            onClose();
            return true;
        }
        if (inside(mouseX, mouseY, applyX, layout.footerY, 80, 24)) {
            // Saves the draft, then goes straight back to the parent screen.
            userData.updatePreferences(draft);
            click();
            if (minecraft != null) minecraft.gui.setScreen(parent);
            return true;
        }
        // Clicks outside every control fall through to the base screen.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Rows backed by value types step with next(direction). Boolean rows just flip, so the mouse
     * button makes no difference for them. Row 4, or any higher row, takes the final else.
     */
    private void cycle(int row, int direction) {
        if (tab == 0) {
            if (row == 0) draft = draft.withSide(draft.side().next(direction));
            else if (row == 1) draft = draft.withColumns(draft.columns().next(direction));
            else if (row == 2) draft = draft.withItemSize(draft.itemSize().next(direction));
            else if (row == 3) draft = draft.withOpacity(draft.opacity().next(direction));
            else draft = draft.withFavoriteMarkers(!draft.favoriteMarkers());
        } else {
            if (row == 0) draft = draft.withScrollSpeed(draft.scrollSpeed().next(direction));
            else if (row == 1) draft = draft.withSmoothScrolling(!draft.smoothScrolling());
            else if (row == 2) draft = draft.withTooltips(!draft.tooltips());
            else if (row == 3) draft = draft.withPagination(!draft.pagination());
            else draft = draft.withRememberSearch(!draft.rememberSearch());
        }
    }

    /**
     * The suffix serves both the label key and its ".hint" key.
     */
    private String optionKey(int row) {
        return tab == 0
                ? switch (row) {
                    case 0 -> "side";
                    case 1 -> "columns";
                    case 2 -> "item_size";
                    case 3 -> "opacity";
                    default -> "favorite_markers";
                }
                : switch (row) {
                    case 0 -> "scroll_speed";
                    case 1 -> "smooth_scroll";
                    case 2 -> "tooltips";
                    case 3 -> "pagination";
                    default -> "remember_search";
                };
    }

    /**
     * The option's constant name or ON/OFF is lower-cased with Locale.ROOT to form a translation
     * key, so "ON" becomes "screen.galrivan.settings.value.on" whatever the JVM locale.
     */
    private Component optionValue(int row) {
        String value = tab == 0
                ? switch (row) {
                    case 0 -> draft.side().name();
                    case 1 -> draft.columns().name();
                    case 2 -> draft.itemSize().name();
                    case 3 -> draft.opacity().name();
                    default -> draft.favoriteMarkers() ? "ON" : "OFF";
                }
                : switch (row) {
                    case 0 -> draft.scrollSpeed().name();
                    case 1 -> draft.smoothScrolling() ? "ON" : "OFF";
                    case 2 -> draft.tooltips() ? "ON" : "OFF";
                    case 3 -> draft.pagination() ? "ON" : "OFF";
                    default -> draft.rememberSearch() ? "ON" : "OFF";
                };
        return Component.translatable("screen.galrivan.settings.value." + value.toLowerCase(Locale.ROOT));
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth minus the ellipsis
     * width, at least 1 px, and the ellipsis is appended.
     */
    private String trim(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) return value;
        String suffix = "…";
        return font.plainSubstrByWidth(value, Math.max(1, maxWidth - font.width(suffix))) + suffix;
    }

    @Override
    public void onClose() {
        // Does nothing when no client instance is set.
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    /**
     * Plays the UI click sound at pitch 1.0 when a client is available.
     */
    private void click() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    /**
     * The panel is clamped to 300 to 390 px wide and 228 to 306 px tall, keeping 12 and 10 px
     * margins when there is room. At 854x480 this gives 390x306 at (232,87): tabY 134, rowsY 164,
     * footerY 359, and rowStep (359-164-3)/5 = 38, so hints show. A height of 240 gives 228, which
     * turns on compact mode, and rowStep drops to 25.
     */
    private Layout layout() {
        int panelWidth = Math.min(390, Math.max(300, width - 24));
        int panelHeight = Math.min(306, Math.max(228, height - 20));
        int x = (width - panelWidth) / 2;
        int y = (height - panelHeight) / 2;
        // Compact mode is on whenever the panel is shorter than 270 px.
        boolean compact = panelHeight < 270;
        int optionsX = x + 12;
        int optionsWidth = panelWidth - 24;
        int footerY = y + panelHeight - 34;
        int tabY = y + (compact ? 34 : 47);
        int tabHeight = compact ? 22 : 24;
        int rowsY = tabY + tabHeight + 6;
        int rowStep = Math.max(22, Math.min(39, (footerY - rowsY - 3) / ROW_COUNT));
        return new Layout(x, y, panelWidth, panelHeight, optionsX, optionsWidth, tabY, tabHeight, rowsY, rowStep, footerY, compact);
    }

    /**
     * The selected style takes precedence over the hover style.
     */
    private static void drawButton(GuiGraphicsExtractor context, int x, int y, int width, int height,
            boolean selected, boolean hovered) {
        rounded(context, x, y, width, height, 5, selected ? 0x695D4829 : hovered ? 0x554C453A : 0x35312D27);
        border(context, x, y, width, height, 5, selected ? 0xCCE2C078 : hovered ? 0x997F7463 : 0x535F574C);
    }

    /**
     * Two overlapping rectangles form a cross. Each of the top and bottom `radius` rows is then
     * filled as a strip inset along a circle. With radius 10, row 0 is inset ceil(10-0) = 10 px
     * and row 9 is inset ceil(10-sqrt(99)) = 1 px.
     */
    private static void rounded(GuiGraphicsExtractor context, int x, int y, int width, int height, int radius, int color) {
        context.fill(x + radius, y, x + width - radius, y + height, color);
        context.fill(x, y + radius, x + width, y + height - radius, color);
        for (int offset = 0; offset < radius; offset++) {
            int inset = (int) Math.ceil(radius - Math.sqrt(radius * radius - (radius - offset) * (radius - offset)));
            context.fill(x + inset, y + offset, x + width - inset, y + offset + 1, color);
            context.fill(x + inset, y + height - offset - 1, x + width - inset, y + height - offset, color);
        }
    }

    /**
     * The straight edges stop `radius` short of each corner. Each corner is marked by a single
     * pixel 2 px in from both edges.
     */
    private static void border(GuiGraphicsExtractor context, int x, int y, int width, int height, int radius, int color) {
        context.fill(x + radius, y, x + width - radius, y + 1, color);
        context.fill(x + radius, y + height - 1, x + width - radius, y + height, color);
        context.fill(x, y + radius, x + 1, y + height - radius, color);
        context.fill(x + width - 1, y + radius, x + width, y + height - radius, color);
        context.fill(x + 2, y + 2, x + 3, y + 3, color);
        context.fill(x + width - 3, y + 2, x + width - 2, y + 3, color);
        context.fill(x + 2, y + height - 3, x + 3, y + height - 2, color);
        context.fill(x + width - 3, y + height - 3, x + width - 2, y + height - 2, color);
    }

    /**
     * The range is half-open, so the right and bottom edges are excluded and the 6 px gaps between
     * controls never match two controls at once.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Rebuilt on every frame and every click rather than cached, so a resize takes effect right
     * away.
     */
    private record Layout(int x, int y, int width, int height, int optionsX, int optionsWidth,
                          int tabY, int tabHeight, int rowsY, int rowStep, int footerY, boolean compact) {}
}
