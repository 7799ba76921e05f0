// Stand-in for Forge: a cancellable event type's bus; a listener returning true cancels.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class CancellableEventBus<T> {
    private final List<Predicate<T>> listeners = new ArrayList<>();

    public void addListener(Predicate<T> listener) { listeners.add(listener); }

    /** True when a listener cancelled the event (the rest then don't run). */
    public boolean post(T event) {
        for (Predicate<T> l : List.copyOf(listeners)) if (l.test(event)) return true;
        return false;
    }

    public void standinClear() { listeners.clear(); }
}
