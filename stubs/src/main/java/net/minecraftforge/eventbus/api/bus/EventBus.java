// Stand-in for Forge: an event type's bus of Consumer listeners.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public void addListener(Consumer<T> listener) { listeners.add(listener); }

    public void post(T event) { List.copyOf(listeners).forEach(l -> l.accept(event)); }

    public void standinClear() { listeners.clear(); }
}
