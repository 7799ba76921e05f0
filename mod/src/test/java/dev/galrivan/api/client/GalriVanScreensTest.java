package dev.galrivan.api.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GalriVanScreensTest {
    private static final List<Identifier> OWNERS = List.of(owner("a"), owner("b"), owner("c"));
    private final Screen screen = new Screen(Component.literal("test")) {};

    private static Identifier owner(String path) {
        return Identifier.fromNamespaceAndPath("test", path);
    }

    private boolean allows() {
        return GalriVanScreens.allowsOverlay(screen, 640, 360);
    }

    @AfterEach
    void unregister() {
        OWNERS.forEach(GalriVanScreens::unregister);
    }

    @Test
    void theMostRestrictivePolicyWins() {
        GalriVanScreens.register(owner("a"), (s, w, h) -> true);
        assertTrue(allows());
        GalriVanScreens.register(owner("b"), (s, w, h) -> w > 1000);
        GalriVanScreens.register(owner("c"), (s, w, h) -> true);
        assertFalse(allows());
    }

    @Test
    void aThrowingPolicyIsIgnored() {
        GalriVanScreens.register(owner("a"), (s, w, h) -> {
            throw new IllegalStateException("broken addon");
        });
        assertTrue(allows());
        GalriVanScreens.register(owner("b"), (s, w, h) -> false);
        assertFalse(allows());
    }
}
