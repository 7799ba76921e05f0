/*
 * Fabric client entry point that passes one shared runtime to the event bridge when the client
 * starts.
 */
package dev.galrivan.client;

import dev.galrivan.client.compat.FabricClientBridge;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class GalriVanClient implements ClientModInitializer {
    /**
     * Static, so it is built once at class load, using the loader's config directory.
     */
    private static final GalriVanRuntime RUNTIME = new GalriVanRuntime(FabricLoader.getInstance().getConfigDir());

    @Override
    public void onInitializeClient() {
        FabricClientBridge.initialize(RUNTIME);
        GalriVanCore.LOGGER.info("All Items View initialized on Fabric");
    }

}
