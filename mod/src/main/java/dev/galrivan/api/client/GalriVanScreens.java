/*
 * Keeps a list of overlay policies keyed by owner and asks them whether the overlay may appear on
 * a screen. Registering again for the same owner replaces the earlier policy. allowsOverlay checks
 * the policies in registration order and refuses at the first policy that says no. A policy that
 * throws is logged and skipped.
 */
package dev.galrivan.api.client;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client overlay policy registry for screen-specific addons. */
public final class GalriVanScreens {
    private static final Logger LOGGER = LoggerFactory.getLogger("galrivan/screen-api");

    /**
     * Copy-on-write lets registration happen while another thread is iterating the list.
     */
    private static final CopyOnWriteArrayList<Entry> POLICIES = new CopyOnWriteArrayList<>();

    private GalriVanScreens() {
    }

    public static void register(Identifier owner, GalriVanScreenPolicy policy) {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(policy, "policy");
        // Removing before adding keeps one entry per owner, and a re-registered owner moves to the
        // end of the order.
        POLICIES.removeIf(entry -> entry.owner().equals(owner));
        POLICIES.add(new Entry(owner, policy));
    }

    public static void unregister(Identifier owner) {
        Objects.requireNonNull(owner, "owner");
        POLICIES.removeIf(entry -> entry.owner().equals(owner));
    }

    /** Most restrictive policy wins. Failing policies are logged and ignored. */
    public static boolean allowsOverlay(Screen screen, int windowWidth, int windowHeight) {
        Objects.requireNonNull(screen, "screen");
        // Iterates a copy, so policies registered or removed during this pass don't affect it.
        for (Entry entry : List.copyOf(POLICIES)) {
            try {
                if (!entry.policy().allowOverlay(screen, windowWidth, windowHeight)) return false;
            } catch (RuntimeException | LinkageError error) {
                LOGGER.error(
                        "GalriVan screen policy {} failed; ignoring this policy for {}: {}",
                        entry.owner(),
                        screen.getClass().getName(),
                        error.toString()
                );
                LOGGER.debug("Full GalriVan screen policy failure", error);
            }
        }
        // With no policies, or only failing ones, the overlay is allowed.
        return true;
    }

    private record Entry(Identifier owner, GalriVanScreenPolicy policy) {
    }
}
