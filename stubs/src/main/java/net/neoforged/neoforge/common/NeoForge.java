// Stand-in for NeoForge: the game's event bus (a real bus; the host renews it per start).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /**
     * This is not final, unlike NeoForge's field, so it can be replaced.
     */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
