// Stand-in for NeoForge: screen events on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static abstract class Init extends ScreenEvent {
        protected Init(Screen screen) { super(screen); }

        /**
         * Takes only an AbstractWidget and appends it to the screen's widget list, while NeoForge
         * takes any GUI event listener and adds it to the screen's children and renderables.
         */
        public void addListener(AbstractWidget widget) { getScreen().standinWidgets().add(widget); }

        public static final class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }

    public static abstract class Render extends ScreenEvent {
        private final GuiGraphicsExtractor graphics;
        private final int mouseX, mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.graphics = graphics; this.mouseX = mouseX; this.mouseY = mouseY; this.partialTick = partialTick;
        }

        public GuiGraphicsExtractor getGuiGraphics() { return graphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }
        public float getPartialTick() { return partialTick; }

        public static final class Post extends Render {
            public Post(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                super(screen, graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public static abstract class KeyPressed extends ScreenEvent {
        private final KeyEvent keyEvent;

        protected KeyPressed(Screen screen, KeyEvent keyEvent) { super(screen); this.keyEvent = keyEvent; }

        public KeyEvent getKeyEvent() { return keyEvent; }

        public static final class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen screen, KeyEvent keyEvent) { super(screen, keyEvent); }
        }

        public static final class Post extends KeyPressed {
            public Post(Screen screen, KeyEvent keyEvent) { super(screen, keyEvent); }
        }
    }

    public static abstract class MouseButtonPressed extends ScreenEvent {
        private final MouseButtonEvent event;

        protected MouseButtonPressed(Screen screen, MouseButtonEvent event) { super(screen); this.event = event; }

        public MouseButtonEvent getMouseButtonEvent() { return event; }

        public static final class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, MouseButtonEvent event) { super(screen, event); }
        }
    }

    public static abstract class MouseScrolled extends ScreenEvent {
        private final double mouseX, mouseY, deltaX, deltaY;

        protected MouseScrolled(Screen screen, double mouseX, double mouseY, double deltaX, double deltaY) {
            super(screen);
            this.mouseX = mouseX; this.mouseY = mouseY; this.deltaX = deltaX; this.deltaY = deltaY;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
        public double getScrollDeltaX() { return deltaX; }
        public double getScrollDeltaY() { return deltaY; }

        public static final class Pre extends MouseScrolled implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, double deltaX, double deltaY) {
                super(screen, mouseX, mouseY, deltaX, deltaY);
            }
        }
    }
}
