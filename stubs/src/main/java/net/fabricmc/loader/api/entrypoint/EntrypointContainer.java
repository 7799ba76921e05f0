// Stand-in for Fabric Loader: one entrypoint of one mod, created on first use.
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public final class EntrypointContainer<T> {
    private final Class<T> type;
    private final String value;
    private final ClassLoader loader;
    private final ModContainer provider;
    private T instance;

    public EntrypointContainer(Class<T> type, String value, ClassLoader loader, ModContainer provider) {
        this.type = type; this.value = value; this.loader = loader; this.provider = provider;
    }

    public synchronized T getEntrypoint() {
        if (instance == null) {
            try {
                String[] parts = value.split("::");
                Class<?> c = Class.forName(parts[0], true, loader);
                // Only a static field may follow "::"; Fabric also accepts a method name, which
                // fails here.
                instance = type.cast(parts.length > 1 ? c.getField(parts[1]).get(null) : c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("entrypoint " + value + ": " + e, e);
            }
        }
        return instance;
    }

    public ModContainer getProvider() { return provider; }
}
