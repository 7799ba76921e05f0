/*
 * Pairs a role with the content stacks that may fill it, copied so the list stays fixed after
 * construction. The two factories build an empty spacing port and a port with exactly one choice.
 */
package dev.galrivan.api.process;

import dev.galrivan.api.content.ContentStack;

import java.util.List;
import java.util.Objects;

/** A typed port. Only SPACE contains no content choices. */
public record ProcessPort(ProcessRole role, List<ContentStack<?>> choices) {
    public ProcessPort {
        Objects.requireNonNull(role, "role");
        choices = List.copyOf(Objects.requireNonNull(choices, "choices"));
        // For example, space() passes List.of() and clears both checks, while one(SPACE, stack)
        // fails here.
        if (role == ProcessRole.SPACE && !choices.isEmpty()) throw new IllegalArgumentException("A spacing port cannot contain choices");
        if (role != ProcessRole.SPACE && choices.isEmpty()) throw new IllegalArgumentException("A content port needs at least one choice");
    }

    public static ProcessPort space() {
        return new ProcessPort(ProcessRole.SPACE, List.of());
    }

    public static ProcessPort one(ProcessRole role, ContentStack<?> content) {
        return new ProcessPort(role, List.of(content));
    }
}
