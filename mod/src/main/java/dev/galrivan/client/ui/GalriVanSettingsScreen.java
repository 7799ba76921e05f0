/*
 * Draws and handles input for a settings screen that edits a GalriVanPreferences object directly.
 * The screen is a centered card with a section list on the left, a scrollable list of option rows
 * on the right, and reset and done buttons along the bottom. init derives every card and content
 * rectangle from the window size, and every later draw and hit test reads those fields, so it must
 * run first. Rendering and click handling each repeat the same offsets, so a layout change in one
 * must be mirrored in the other. Only the selected section and scroll offset are view state; each
 * click writes straight to preferences, and the next frame reads the values back through valueFor.
 */
package dev.galrivan.client.ui;

import dev.galrivan.client.compat.ClientScreens;
import dev.galrivan.client.compat.CompatScreen;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.CraftMouseEvent;
import dev.galrivan.client.config.AccentTheme;
import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.config.PanelDensity;
import dev.galrivan.client.config.PanelSide;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Custom settings surface for GalriVan appearance, panel, and behavior options. */
public final class GalriVanSettingsScreen extends CompatScreen {
    /**
     * Vertical pitch of one option row; hover areas use ROW_HEIGHT - 4, which leaves a 4 px gap
     * between rows.
     */
    private static final int ROW_HEIGHT = 44;

    private final Screen parent;
    private final GalriVanPreferences preferences;
    /**
     * Selected section; the click handler resets scrollRow to 0 whenever this changes.
     */
    private Section section = Section.APPEARANCE;
    /**
     * Index of the first option row drawn, kept within 0 to options.size() - visibleRows by
     * clampScroll.
     */
    private int scrollRow;

    /**
     * Layout rectangles computed by init from the current window size; they stay zero until init
     * runs.
     */
    private int cardX;
    private int cardY;
    private int cardWidth;
    private int cardHeight;
    private int navWidth;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;

    public GalriVanSettingsScreen(Screen parent, GalriVanPreferences preferences) {
        super(Component.translatable("screen.galrivan.settings.title"));
        this.parent = parent;
        this.preferences = preferences;
    }

    @Override
    protected void init() {
        // Card width is held between 310 and 700 with a 10 px margin on each side when there is
        // room. A 500 px window gives min(700, max(310, 480)) = 480 and cardX = 10, while a 200 px
        // window gives 310 and cardX = -55, so the card overhangs the edges.
        cardWidth = Math.min(700, Math.max(310, this.width - 20));
        cardHeight = Math.min(440, Math.max(210, this.height - 20));
        cardX = (this.width - cardWidth) / 2;
        cardY = (this.height - cardHeight) / 2;
        // Cards narrower than 470 px get a 112 px navigation column instead of 150.
        navWidth = cardWidth < 470 ? 112 : 150;
        // Content begins 16 px right of the navigation column, and the width leaves 12 px on the
        // right, where the scrollbar sits 3 px past the content.
        contentX = cardX + navWidth + 16;
        // 58 px keeps the rows below the header divider drawn at cardY + 48.
        contentY = cardY + 58;
        contentWidth = cardWidth - navWidth - 28;
        // 105 px covers the 58 px header plus the bottom action strip, whose buttons start 39 px
        // above the card bottom. A 440 px card gives 335 px, which is 335 / 44 = 7 visible rows.
        contentHeight = cardHeight - 105;
        // A resize can change the visible row count, so the current offset is clamped again.
        clampScroll();
    }

    @Override
    protected void renderGalriVan(CraftGraphics graphics, int mouseX, int mouseY, float tickProgress) {
        int accent = preferences.accentTheme().accent();
        // Dims the whole window behind the card before anything else is drawn.
        graphics.fill(0, 0, this.width, this.height, backgroundColor());
        UiDraw.roundedPanel(graphics, cardX, cardY, cardWidth, cardHeight, 10, borderColor(), panelColor());

        graphics.text(font, Component.translatable("screen.galrivan.settings.title"),
                cardX + 17, cardY + 15, textColor(), false);
        graphics.text(font, Component.translatable("screen.galrivan.settings.subtitle"),
                cardX + 17, cardY + 29, mutedColor(), false);
        // One-pixel divider under the title, inset by 1 px on each side so it stays inside the
        // card border.
        graphics.fill(cardX + 1, cardY + 48, cardX + cardWidth - 1, cardY + 49, borderColor());

        renderNavigation(graphics, mouseX, mouseY, accent);
        renderOptions(graphics, mouseX, mouseY, accent);
        renderBottomActions(graphics, mouseX, mouseY, accent);
        // Called after the custom drawing, so anything it draws is painted over the card.
        renderVanilla(graphics, mouseX, mouseY, tickProgress);
    }

    private void renderNavigation(CraftGraphics graphics, int mouseX, int mouseY, int accent) {
        int x = cardX + 10;
        int y = cardY + 61;
        // Entries follow enum order, each 30 px tall and 36 px apart, using the same offsets that
        // craftMouseClicked tests.
        for (Section candidate : Section.values()) {
            boolean hovered = inside(mouseX, mouseY, x, y, navWidth - 20, 30);
            // Only the selected or hovered entry gets a background, and the selected fill wins
            // when both apply.
            if (candidate == section || hovered) {
                UiDraw.roundedFill(graphics, x, y, navWidth - 20, 30, 6,
                        candidate == section ? preferences.accentTheme().accentDim(220) : panelAltColor());
            }
            if (candidate == section) {
                // 2 px accent bar marking the left edge of the selected entry.
                graphics.fill(x + 3, y + 7, x + 5, y + 23, accent);
            }
            graphics.text(font, Component.translatable(candidate.translationKey),
                    x + 12, y + 11, candidate == section ? textColor() : mutedColor(), false);
            y += 36;
        }
    }

    private void renderOptions(CraftGraphics graphics, int mouseX, int mouseY, int accent) {
        List<SettingOption> options = section.options;
        // At least one row is shown even when the content area is shorter than ROW_HEIGHT.
        int visibleRows = Math.max(1, contentHeight / ROW_HEIGHT);
        // Exclusive end index, cut short when fewer options remain than there are visible slots.
        int end = Math.min(options.size(), scrollRow + visibleRows);

        for (int index = scrollRow; index < end; index++) {
            SettingOption option = options.get(index);
            // Screen slot relative to the first visible row, not the option's index in the list.
            int row = index - scrollRow;
            int y = contentY + row * ROW_HEIGHT;
            boolean hovered = inside(mouseX, mouseY, contentX, y, contentWidth, ROW_HEIGHT - 4);
            if (hovered) {
                UiDraw.roundedFill(graphics, contentX, y, contentWidth, ROW_HEIGHT - 4,
                        6, preferences.accentTheme().surfaceAlt(122));
            }
            graphics.text(font, Component.translatable(option.labelKey),
                    contentX + 8, y + 7, textColor(), false);
            // The description is trimmed to leave room for the control plus 24 px of padding.
            graphics.text(font, trim(Component.translatable(option.descriptionKey).getString(),
                    contentWidth - controlWidth() - 24), contentX + 8, y + 21, mutedColor(), false);

            // The control is right-aligned, 26 px tall and 7 px below the row top;
            // craftMouseClicked rebuilds this exact rectangle.
            int controlX = contentX + contentWidth - controlWidth();
            int controlY = y + 7;
            boolean controlHovered = inside(mouseX, mouseY, controlX, controlY, controlWidth(), 26);
            UiDraw.roundedPanel(graphics, controlX, controlY, controlWidth(), 26, 6,
                    controlHovered ? accent : borderColor(), panelAltColor());
            String value = valueFor(option);
            // Only adjustable options show arrows; toggles show their on/off label alone.
            if (option.adjustable) {
                graphics.text(font, "‹", controlX + 8, controlY + 9,
                        controlHovered ? accent : mutedColor(), false);
                graphics.text(font, "›", controlX + controlWidth() - 13, controlY + 9,
                        controlHovered ? accent : mutedColor(), false);
            }
            // Reserves 32 px for the two arrows on adjustable controls, or 12 px of padding on
            // toggles.
            String trimmedValue = trim(value, controlWidth() - (option.adjustable ? 32 : 12));
            graphics.text(font, trimmedValue,
                    controlX + (controlWidth() - font.width(trimmedValue)) / 2, controlY + 9,
                    textColor(), false);
        }

        // The scrollbar appears only when rows overflow, which also guarantees maxScroll is at
        // least 1 for the division below.
        if (options.size() > visibleRows) {
            int barX = contentX + contentWidth + 3;
            int barHeight = contentHeight - 5;
            // The thumb is proportional with a 12 px floor. With contentHeight 105, two rows fit;
            // APPEARANCE's six options give barHeight 100, thumb max(12, 100 * 2 / 6) = 33,
            // maxScroll 4, and at scrollRow 2 the thumb sits 67 * 2 / 4 = 33 px down.
            int thumbHeight = Math.max(12, barHeight * visibleRows / options.size());
            int maxScroll = options.size() - visibleRows;
            int thumbY = contentY + (barHeight - thumbHeight) * scrollRow / maxScroll;
            graphics.fill(barX, contentY, barX + 2, contentY + barHeight, borderColor());
            graphics.fill(barX, thumbY, barX + 2, thumbY + thumbHeight, accent);
        }
    }

    private void renderBottomActions(CraftGraphics graphics, int mouseX, int mouseY, int accent) {
        // Buttons sit 39 px above the card bottom, the same offset the click handler tests.
        int y = cardY + cardHeight - 39;
        // Reset sits at the left; done sits at the right, offset 124 px from the right edge, which
        // is its 112 px width plus a 12 px margin.
        renderAction(graphics, mouseX, mouseY, cardX + 12, y, 112,
                Component.translatable("screen.galrivan.settings.reset"),
                borderColor(), panelAltColor());
        renderAction(graphics, mouseX, mouseY, cardX + cardWidth - 124, y, 112,
                Component.translatable("screen.galrivan.settings.done"),
                accent, preferences.accentTheme().accentDim(220));
    }

    private void renderAction(CraftGraphics graphics, int mouseX, int mouseY, int x, int y,
            int buttonWidth, Component label, int border, int fill) {
        // On hover, the border switches to the accent colour, whatever border the caller passed.
        boolean hovered = inside(mouseX, mouseY, x, y, buttonWidth, 27);
        UiDraw.roundedPanel(graphics, x, y, buttonWidth, 27, 7,
                hovered ? preferences.accentTheme().accent() : border, fill);
        String text = trim(label.getString(), buttonWidth - 12);
        graphics.text(font, text, x + (buttonWidth - font.width(text)) / 2, y + 10, textColor(), false);
    }

    @Override
    protected boolean craftMouseClicked(CraftMouseEvent event, boolean doubleClick) {
        // Navigation entries are hit-tested first, using the same 36 px pitch as renderNavigation.
        int navX = cardX + 10;
        int navY = cardY + 61;
        for (Section candidate : Section.values()) {
            if (inside(event.x(), event.y(), navX, navY, navWidth - 20, 30)) {
                section = candidate;
                // The new section may hold fewer rows, so the scroll offset starts over at the
                // top.
                scrollRow = 0;
                return true;
            }
            navY += 36;
        }

        int bottomY = cardY + cardHeight - 39;
        if (inside(event.x(), event.y(), cardX + 12, bottomY, 112, 27)) {
            // The scroll offset is left alone because a reset does not change which options are
            // listed.
            preferences.resetSettings();
            return true;
        }
        if (inside(event.x(), event.y(), cardX + cardWidth - 124, bottomY, 112, 27)) {
            this.onClose();
            return true;
        }

        int visibleRows = Math.max(1, contentHeight / ROW_HEIGHT);
        // Integer division truncates toward zero, so clicks up to 43 px above contentY also map to
        // row 0; the control rectangle test below then rejects them.
        int row = ((int) event.y() - contentY) / ROW_HEIGHT;
        if (row >= 0 && row < visibleRows) {
            int index = scrollRow + row;
            if (index < section.options.size()) {
                int controlX = contentX + contentWidth - controlWidth();
                int controlY = contentY + row * ROW_HEIGHT + 7;
                // Only the control reacts; clicks on a row's label or description fall through to
                // vanilla handling.
                if (inside(event.x(), event.y(), controlX, controlY, controlWidth(), 26)) {
                    SettingOption option = section.options.get(index);
                    // Clicks on the left half step backward and clicks on the right half step
                    // forward. With a 120 px control, anything left of controlX + 60 gives -1.
                    int direction = event.x() < controlX + (controlWidth() / 2.0) ? -1 : 1;
                    // Toggles always receive 1, since change flips them regardless of direction.
                    change(option, option.adjustable ? direction : 1);
                    return true;
                }
            }
        }
        // Clicks on no custom target go to the vanilla handler.
        return mouseClickedVanilla(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only scrolling over the content area is handled; each event moves exactly one row
        // whatever its magnitude, and a positive amount moves toward the top.
        if (inside(mouseX, mouseY, contentX, contentY, contentWidth, contentHeight) && verticalAmount != 0) {
            scrollRow -= (int) Math.signum(verticalAmount);
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Applies one step to a setting: 10 px for width, 5 for opacity, 2 for corners, a wrapping
     * cycle for enum values, and a flip for each boolean.
     */
    private void change(SettingOption option, int direction) {
        switch (option) {
            case WIDTH -> preferences.setPanelWidth(preferences.panelWidth() + direction * 10);
            case OPACITY -> preferences.setOpacityPercent(preferences.opacityPercent() + direction * 5);
            case SIDE -> preferences.setPanelSide(cycle(PanelSide.values(), preferences.panelSide(), direction));
            case DENSITY -> preferences.setPanelDensity(cycle(PanelDensity.values(), preferences.panelDensity(), direction));
            case CORNERS -> preferences.setCornerRadius(preferences.cornerRadius() + direction * 2);
            case ACCENT -> preferences.setAccentTheme(cycle(AccentTheme.values(), preferences.accentTheme(), direction));
            case ENABLED -> preferences.setPanelEnabled(!preferences.panelEnabled());
            case FAVORITE_MARKERS -> preferences.setShowFavoriteMarkers(!preferences.showFavoriteMarkers());
            case TOOLTIPS -> preferences.setShowTooltips(!preferences.showTooltips());
            case LIVE_UPDATES -> preferences.setLiveInventoryUpdates(!preferences.liveInventoryUpdates());
            case DOUBLE_CLICK -> preferences.setDoubleClickRecipes(!preferences.doubleClickRecipes());
            case RIGHT_CLICK -> preferences.setRightClickCanMake(!preferences.rightClickCanMake());
            case FOCUS_ACTION -> preferences.setShowFocusAction(!preferences.showFocusAction());
        }
    }

    /**
     * The text is rebuilt from preferences on every frame, so it shows whatever value the setters
     * actually stored.
     */
    private String valueFor(SettingOption option) {
        return switch (option) {
            case WIDTH -> preferences.panelWidth() + " px";
            case OPACITY -> preferences.opacityPercent() + "%";
            case SIDE -> Component.translatable(preferences.panelSide().translationKey()).getString();
            case DENSITY -> Component.translatable(preferences.panelDensity().translationKey()).getString();
            case CORNERS -> preferences.cornerRadius() + " px";
            case ACCENT -> Component.translatable(preferences.accentTheme().translationKey()).getString();
            case ENABLED -> booleanLabel(preferences.panelEnabled());
            case FAVORITE_MARKERS -> booleanLabel(preferences.showFavoriteMarkers());
            case TOOLTIPS -> booleanLabel(preferences.showTooltips());
            case LIVE_UPDATES -> booleanLabel(preferences.liveInventoryUpdates());
            case DOUBLE_CLICK -> booleanLabel(preferences.doubleClickRecipes());
            case RIGHT_CLICK -> booleanLabel(preferences.rightClickCanMake());
            case FOCUS_ACTION -> booleanLabel(preferences.showFocusAction());
        };
    }

    private String booleanLabel(boolean value) {
        return Component.translatable(value
                ? "screen.galrivan.settings.value.on"
                : "screen.galrivan.settings.value.off").getString();
    }

    /**
     * Sections with no more options than visible rows always clamp to 0.
     */
    private void clampScroll() {
        int visibleRows = Math.max(1, contentHeight / ROW_HEIGHT);
        scrollRow = Math.max(0, Math.min(scrollRow, Math.max(0, section.options.size() - visibleRows)));
    }

    /**
     * A third of the content width, held between 92 and 154 px; a 700 px card gives contentWidth
     * 522, so 174 is capped to 154.
     */
    private int controlWidth() {
        return Math.min(154, Math.max(92, contentWidth / 3));
    }

    /**
     * Text that fits is returned as is; otherwise it is cut to the width minus the ellipsis, with
     * a floor of 0 for very narrow widths.
     */
    private String trim(String value, int availableWidth) {
        if (font.width(value) <= availableWidth) {
            return value;
        }
        return font.plainSubstrByWidth(value, Math.max(0, availableWidth - font.width("..."))) + "...";
    }

    /**
     * Matches by identity, and falls back to index 0 when current is not found. floorMod wraps
     * around the array, so with three values, index 0 and direction -1 give floorMod(-1, 3) = 2.
     */
    private static <T> T cycle(T[] values, T current, int direction) {
        int currentIndex = 0;
        for (int index = 0; index < values.length; index++) {
            if (values[index] == current) {
                currentIndex = index;
                break;
            }
        }
        return values[Math.floorMod(currentIndex + direction, values.length)];
    }

    /**
     * Every colour comes from the current accent theme, so changing ACCENT restyles the screen on
     * the next frame.
     */
    private int backgroundColor() { return preferences.accentTheme().surface(238); }
    private int panelColor() { return preferences.accentTheme().surfaceAlt(244); }
    private int panelAltColor() { return preferences.accentTheme().surfaceAlt(255); }
    private int borderColor() { return preferences.accentTheme().border(235); }
    private int textColor() { return preferences.accentTheme().text(); }
    private int mutedColor() { return preferences.accentTheme().muted(); }

    /**
     * Half-open rectangle: the right and bottom edges fall outside, so touching areas never both
     * match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int targetWidth, int targetHeight) {
        return mouseX >= x && mouseX < x + targetWidth && mouseY >= y && mouseY < y + targetHeight;
    }

    @Override
    public void onClose() {
        // Shows the parent screen that was passed to the constructor.
        ClientScreens.show(this.minecraft, parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /**
     * Constant order fixes each entry's navigation position and hit box, and each list's order
     * fixes the row order.
     */
    private enum Section {
        APPEARANCE("screen.galrivan.settings.section.appearance", List.of(
                SettingOption.WIDTH, SettingOption.OPACITY, SettingOption.SIDE,
                SettingOption.DENSITY, SettingOption.CORNERS, SettingOption.ACCENT)),
        PANEL("screen.galrivan.settings.section.panel", List.of(
                SettingOption.ENABLED, SettingOption.FAVORITE_MARKERS, SettingOption.TOOLTIPS)),
        BEHAVIOR("screen.galrivan.settings.section.behavior", List.of(
                SettingOption.LIVE_UPDATES, SettingOption.DOUBLE_CLICK,
                SettingOption.RIGHT_CLICK, SettingOption.FOCUS_ACTION));

        private final String translationKey;
        private final List<SettingOption> options;

        Section(String translationKey, List<SettingOption> options) {
            this.translationKey = translationKey;
            this.options = options;
        }
    }

    /**
     * The adjustable flag decides whether arrows are drawn and whether the clicked half of the
     * control sets the step direction.
     */
    private enum SettingOption {
        WIDTH("screen.galrivan.settings.width", "screen.galrivan.settings.width.desc", true),
        OPACITY("screen.galrivan.settings.opacity", "screen.galrivan.settings.opacity.desc", true),
        SIDE("screen.galrivan.settings.side", "screen.galrivan.settings.side.desc", true),
        DENSITY("screen.galrivan.settings.density", "screen.galrivan.settings.density.desc", true),
        CORNERS("screen.galrivan.settings.corners", "screen.galrivan.settings.corners.desc", true),
        ACCENT("screen.galrivan.settings.accent", "screen.galrivan.settings.accent.desc", true),
        ENABLED("screen.galrivan.settings.enabled", "screen.galrivan.settings.enabled.desc", false),
        FAVORITE_MARKERS("screen.galrivan.settings.favorite_markers", "screen.galrivan.settings.favorite_markers.desc", false),
        TOOLTIPS("screen.galrivan.settings.tooltips", "screen.galrivan.settings.tooltips.desc", false),
        LIVE_UPDATES("screen.galrivan.settings.live", "screen.galrivan.settings.live.desc", false),
        DOUBLE_CLICK("screen.galrivan.settings.double_click", "screen.galrivan.settings.double_click.desc", false),
        RIGHT_CLICK("screen.galrivan.settings.right_click", "screen.galrivan.settings.right_click.desc", false),
        FOCUS_ACTION("screen.galrivan.settings.focus", "screen.galrivan.settings.focus.desc", false);

        private final String labelKey;
        private final String descriptionKey;
        private final boolean adjustable;

        SettingOption(String labelKey, String descriptionKey, boolean adjustable) {
            this.labelKey = labelKey;
            this.descriptionKey = descriptionKey;
            this.adjustable = adjustable;
        }
    }
}
