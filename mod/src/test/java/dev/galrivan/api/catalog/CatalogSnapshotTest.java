/*
 * Checks that a catalog snapshot files a process under uses for each content it takes and under
 * sources for each content it gives. A word-valued content type turns each string into its own
 * content, and one blueprint with a port in every role is the snapshot's only process.
 */
package dev.galrivan.api.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.galrivan.api.content.ContentKey;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.content.ContentType;
import dev.galrivan.api.process.ProcessBlueprint;
import dev.galrivan.api.process.ProcessPort;
import dev.galrivan.api.process.ProcessRole;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class CatalogSnapshotTest {
    /**
     * The fingerprint is the word itself, and key() below builds a fresh stack on every call, so
     * the lookups can only succeed if keys of equal words compare equal.
     */
    private static final ContentType<String> WORD = new ContentType<>() {
        @Override public Identifier id() { return Identifier.fromNamespaceAndPath("test", "word"); }
        @Override public Class<String> valueClass() { return String.class; }
        @Override public String copy(String value) { return value; }
        @Override public Object fingerprint(String value) { return value; }
    };

    private static ProcessPort port(ProcessRole role, String word) {
        return ProcessPort.one(role, ContentStack.of(WORD, word, 1));
    }

    private static ContentKey key(String word) {
        return ContentStack.of(WORD, word, 1).key();
    }

    @Test
    void sourcesAreWhatAProcessGivesAndUsesWhatItTakes() {
        // Consumed, catalyst and tool ports count as taken; produced, secondary and returned count
        // as given. Tea sits in two given ports, yet sources must still list the process only
        // once.
        ProcessBlueprint process = new ProcessBlueprint(Identifier.fromNamespaceAndPath("test", "brew"),
                Identifier.fromNamespaceAndPath("test", "brewing"), List.of(
                port(ProcessRole.CONSUMED, "water"), port(ProcessRole.CATALYST, "fire"), port(ProcessRole.TOOL, "ladle"),
                ProcessPort.space(), port(ProcessRole.PRODUCED, "tea"), port(ProcessRole.SECONDARY, "tea"),
                port(ProcessRole.RETURNED, "cup")), Map.of(), true, false);
        // Every map and list except the process map is empty, so this one blueprint is all the
        // snapshot has to index.
        CatalogSnapshot snapshot = new CatalogSnapshot(1, Map.of(), Map.of(), Map.of(process.id(), process), List.of(), Map.of(), List.of());
        // Each word is passed as the assertion message, so a failure names the content that was
        // filed wrongly.
        for (String taken : List.of("water", "fire", "ladle")) {
            assertEquals(List.of(process), snapshot.uses(key(taken)), taken);
            assertEquals(List.of(), snapshot.sources(key(taken)), taken);
        }
        for (String given : List.of("tea", "cup")) {
            assertEquals(List.of(process), snapshot.sources(key(given)), given);
            assertEquals(List.of(), snapshot.uses(key(given)), given);
        }
    }
}
