/*
 * Holds one process as an immutable record of its id, its family id, typed ports, string facts
 * keyed by id and two flags; inputs and outputs split the ports by role.
 */
package dev.galrivan.api.process;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;

public record ProcessBlueprint(
        Identifier id,
        Identifier familyId,
        List<ProcessPort> ports,
        Map<Identifier, String> facts,
        boolean plannable,
        boolean transferable) {

    public ProcessBlueprint {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(familyId, "familyId");
        // Copying stops later edits by the caller from reaching the record, and List.copyOf also
        // rejects null elements.
        ports = List.copyOf(Objects.requireNonNull(ports, "ports"));
        facts = Map.copyOf(Objects.requireNonNull(facts, "facts"));
        if (ports.isEmpty()) throw new IllegalArgumentException("A process needs ports");
    }

    /**
     * SPACE ports count as inputs, so this list can hold ports with no choices. Port order is
     * kept.
     */
    public List<ProcessPort> inputs() {
        return ports.stream().filter(port -> switch (port.role()) {
            case CONSUMED, CATALYST, TOOL, SPACE -> true;
            default -> false;
        }).toList();
    }

    public List<ProcessPort> outputs() {
        return ports.stream().filter(port -> switch (port.role()) {
            case PRODUCED, SECONDARY, RETURNED -> true;
            default -> false;
        }).toList();
    }
}
