// Stand-in for Forge: screen events, each with its own BUS.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class ScreenEvent {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static final class Init {
        public static final class Post extends ScreenEvent {
            public static final EventBus<Post> BUS = new EventBus<>();

            public Post(Screen screen) { super(screen); }

            /**
             * Takes only an AbstractWidget and appends it to the screen's widget list, while Forge
             * takes any GUI event listener and adds it to the screen's children and renderables.
             */
            public void addListener(AbstractWidget widget) { getScreen().standinWidgets().add(widget); }
        }
    }

    public static final class Render {
        public static final class Post extends ScreenEvent {
            public static final EventBus<Post> BUS = new EventBus<>();
            private final GuiGraphicsExtractor graphics;
            private final int mouseX, mouseY;
            private final float partialTick;

            public Post(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                super(screen);
                this.graphics = graphics; this.mouseX = mouseX; this.mouseY = mouseY; this.partialTick = partialTick;
            }

            public GuiGraphicsExtractor getGuiGraphics() { return graphics; }
            public int getMouseX() { return mouseX; }
            public int getMouseY() { return mouseY; }
            public float getPartialTick() { return partialTick; }
        }
    }

    public static final class KeyPressed {
        public static final class Post extends ScreenEvent {
            public static final EventBus<Post> BUS = new EventBus<>();
            private final int keyCode, scanCode, modifiers;

            public Post(Screen screen, int keyCode, int scanCode, int modifiers) {
                super(screen);
                this.keyCode = keyCode; this.scanCode = scanCode; this.modifiers = modifiers;
            }

            public int getKeyCode() { return keyCode; }
            public int getScanCode() { return scanCode; }
            public int getModifiers() { return modifiers; }
        }
    }

    public static final class MouseScrolled {
        public static final class Pre extends ScreenEvent {
            public static final CancellableEventBus<Pre> BUS = new CancellableEventBus<>();
            private final double mouseX, mouseY, deltaX, deltaY;

            public Pre(Screen screen, double mouseX, double mouseY, double deltaX, double deltaY) {
                super(screen);
                this.mouseX = mouseX; this.mouseY = mouseY; this.deltaX = deltaX; this.deltaY = deltaY;
            }

            public double getMouseX() { return mouseX; }
            public double getMouseY() { return mouseY; }
            public double getDeltaX() { return deltaX; }
            public double getDeltaY() { return deltaY; }
        }
    }
}
