/*
 * Builds a read-only catalog from the maps and lists it is given, copying each one so later
 * changes by the caller don't reach it. The constructor also precomputes two reverse indexes from
 * blueprint ports. The sources index maps a content key to the blueprints that output it, and the
 * uses index maps a key to the blueprints that take it in. Lookups for an unknown key return an
 * empty list, never null.
 */
package dev.galrivan.api.catalog;

import dev.galrivan.api.content.ContentKey;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.content.ContentType;
import dev.galrivan.api.process.ProcessBlueprint;
import dev.galrivan.api.process.ProcessFamily;
import dev.galrivan.api.process.ProcessPort;
import dev.galrivan.api.process.ProcessRole;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Immutable catalog with precomputed source and use indexes.
 */
public final class CatalogSnapshot {
    private final long generation;
    private final Map<Identifier, ContentType<?>> contentTypes;
    private final Map<Identifier, ProcessFamily> families;
    private final Map<Identifier, ProcessBlueprint> blueprints;
    private final List<ContentStack<?>> catalogContent;
    private final Map<ContentKey, List<Component>> searchTerms;
    private final Map<ContentKey, List<ProcessBlueprint>> sources;
    private final Map<ContentKey, List<ProcessBlueprint>> uses;
    private final List<CatalogIssue> issues;

    public CatalogSnapshot(
            long generation,
            Map<Identifier, ContentType<?>> contentTypes,
            Map<Identifier, ProcessFamily> families,
            Map<Identifier, ProcessBlueprint> blueprints,
            List<ContentStack<?>> catalogContent,
            Map<ContentKey, List<Component>> searchTerms,
            List<CatalogIssue> issues
    ) {
        this.generation = generation;
        // Each map is copied into a LinkedHashMap, so iteration keeps the caller's order and later
        // changes to the caller's map don't show here.
        this.contentTypes = Collections.unmodifiableMap(new LinkedHashMap<>(contentTypes));
        this.families = Collections.unmodifiableMap(new LinkedHashMap<>(families));
        this.blueprints = Collections.unmodifiableMap(new LinkedHashMap<>(blueprints));
        this.catalogContent = List.copyOf(catalogContent);

        Map<ContentKey, List<Component>> terms = new LinkedHashMap<>();
        // Each term list is copied as well, so no list the snapshot hands out can change;
        // List.copyOf throws on null elements.
        searchTerms.forEach((key, value) -> terms.put(key, List.copyOf(value)));
        this.searchTerms = Collections.unmodifiableMap(terms);
        this.issues = List.copyOf(issues);

        // Both indexes are built from the copied blueprints, so they always agree with what
        // blueprints() returns.
        this.sources = buildIndex(this.blueprints.values(), true);
        this.uses = buildIndex(this.blueprints.values(), false);
    }

    public static CatalogSnapshot empty() {
        // Generation 0 with no content, no issues and empty indexes.
        return new CatalogSnapshot(0, Map.of(), Map.of(), Map.of(), List.of(), Map.of(), List.of());
    }

    private static Map<ContentKey, List<ProcessBlueprint>> buildIndex(Iterable<ProcessBlueprint> values, boolean outputs) {
        // A LinkedHashSet per key keeps first-seen order and drops repeats: if blueprint B lists
        // key K in two selected ports, or twice in one port's choices, K maps to [B] once.
        Map<ContentKey, LinkedHashSet<ProcessBlueprint>> mutable = new LinkedHashMap<>();
        for (ProcessBlueprint blueprint : values) {
            for (ProcessPort port : blueprint.ports()) {
                // Outputs select PRODUCED, SECONDARY and RETURNED; inputs select CONSUMED,
                // CATALYST and TOOL. A port whose role is none of these six appears in neither
                // index.
                boolean selected = outputs
                        ? port.role() == ProcessRole.PRODUCED || port.role() == ProcessRole.SECONDARY || port.role() == ProcessRole.RETURNED
                        : port.role() == ProcessRole.CONSUMED || port.role() == ProcessRole.CATALYST || port.role() == ProcessRole.TOOL;
                if (!selected) continue;
                for (ContentStack<?> choice : port.choices()) {
                    // Every choice of a port is indexed, so a blueprint that accepts either A or B
                    // shows up under both keys.
                    mutable.computeIfAbsent(choice.key(), ignored -> new LinkedHashSet<>()).add(blueprint);
                }
            }
        }
        Map<ContentKey, List<ProcessBlueprint>> frozen = new LinkedHashMap<>();
        mutable.forEach((key, value) -> frozen.put(key, List.copyOf(value)));
        return Collections.unmodifiableMap(frozen);
    }

    public long generation() {
        return generation;
    }

    public Map<Identifier, ContentType<?>> contentTypes() {
        return contentTypes;
    }

    public Map<Identifier, ProcessFamily> families() {
        return families;
    }

    public List<ProcessBlueprint> blueprints() {
        // Returns a fresh list on each call, in insertion order.
        return List.copyOf(blueprints.values());
    }

    public List<ContentStack<?>> catalogContent() {
        return catalogContent;
    }

    public List<Component> searchTerms(ContentKey key) {
        // An unknown key yields an empty immutable list, not null.
        return searchTerms.getOrDefault(key, List.of());
    }

    public List<ProcessBlueprint> sources(ContentKey key) {
        return sources.getOrDefault(key, List.of());
    }

    public List<ProcessBlueprint> uses(ContentKey key) {
        return uses.getOrDefault(key, List.of());
    }

    public List<CatalogIssue> issues() {
        return issues;
    }
}
