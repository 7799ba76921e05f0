// Stand-in for Fabric Loader: config folder and entrypoints read from every fabric.mod.json the mod's class loader sees.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path configDir;
    private ClassLoader loader;

    public static FabricLoader getInstance() { return INSTANCE; }

    public static void standinSet(Path configDir, ClassLoader loader) {
        INSTANCE.configDir = configDir;
        INSTANCE.loader = loader;
    }

    /**
     * Null until standinSet runs, while Fabric Loader always gives a path.
     */
    public Path getConfigDir() { return configDir; }

    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String name, Class<T> type) {
        List<EntrypointContainer<T>> out = new ArrayList<>();
        try {
            for (URL url : new LinkedHashSet<>(Collections.list(loader.getResources("fabric.mod.json")))) {
                JsonObject json;
                try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(in).getAsJsonObject();
                }
                out.addAll(entrypoints(json, name, type, loader));
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /** The entrypoints called name in one fabric.mod.json. */
    public static <T> List<EntrypointContainer<T>> entrypoints(JsonObject json, String name, Class<T> type, ClassLoader loader) {
        List<EntrypointContainer<T>> out = new ArrayList<>();
        JsonObject all = json.getAsJsonObject("entrypoints");
        if (all == null || !all.has(name)) return out;
        ModContainer mod = new ModContainer(new ModMetadata(json.get("id").getAsString()));
        for (JsonElement e : all.getAsJsonArray(name)) {
            // Any adapter named in an entry object is ignored, so every value loads as a plain
            // Java class.
            String value = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            out.add(new EntrypointContainer<>(type, value, loader, mod));
        }
        return out;
    }
}
