/*
 * Names a group of processes with a title, an optional station stack and an int order. The title
 * is copied when stored and again on each read, so callers never hold the stored component.
 */
package dev.galrivan.api.process;

import dev.galrivan.api.content.ContentStack;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public record ProcessFamily(Identifier id, Component title, Optional<ContentStack<?>> station, int order) {
    public ProcessFamily {
        Objects.requireNonNull(id, "id");
        title = Objects.requireNonNull(title, "title").copy();
        station = Objects.requireNonNull(station, "station");
    }
    /**
     * A null station becomes an empty Optional.
     */
    public ProcessFamily(Identifier id, Component title, ContentStack<?> station, int order) {
        this(id, title, Optional.ofNullable(station), order);
    }
    @Override
    public Component title() {
        return title.copy();
    }
}
