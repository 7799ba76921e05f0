/*
 * Forge constructs this class for the mod id galrivan. The constructor hands the shared key and
 * runtime to the client bridge and logs once.
 */
package dev.galrivan.forge;

import dev.galrivan.client.GalriVanCore;
import dev.galrivan.client.GalriVanRuntime;
import dev.galrivan.client.compat.KeyBindings;
import dev.galrivan.forge.compat.ForgeClientBridge;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("galrivan")
public final class GalriVanForge {
    private static final KeyMapping OPEN_KEY = KeyBindings.createOpenKey();
    /**
     * Both statics exist before the constructor runs, and the runtime is given Forge's config
     * directory path.
     */
    private static final GalriVanRuntime RUNTIME = new GalriVanRuntime(FMLPaths.CONFIGDIR.get());

    public GalriVanForge() {
        ForgeClientBridge.initialize(RUNTIME, OPEN_KEY);
        GalriVanCore.LOGGER.info("All Items View initialized on Forge");
    }
}
