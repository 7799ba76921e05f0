// Stand-in for NeoForge: the running side (always the client here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * This is fixed to CLIENT, while NeoForge reports the side that is actually running.
     */
    public static Dist getDist() { return Dist.CLIENT; }
}
