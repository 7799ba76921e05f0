// Stand-in for Fabric API: an event holding its listeners in registration order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Fabric's Event: no invoker() or phases.
 */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** A copy, so listeners may register while the event runs. */
    public List<T> standinListeners() { return List.copyOf(listeners); }

    public void standinClear() { listeners.clear(); }
}
