/*
 * Builds a CatalogSnapshot for one generation. Extensions are passed to accept one at a time, then
 * finish is called. Each extension writes into a fresh Contribution. If contribute throws, that
 * buffer is dropped and an ERROR issue naming the extension is recorded instead. Otherwise the
 * buffer is merged: definitions with the same id keep the last writer, shown content keeps the
 * first, and search terms are appended per key. The order of accept calls therefore settles every
 * conflict.
 */
package dev.galrivan.core;

import dev.galrivan.api.catalog.CatalogEnvironment;
import dev.galrivan.api.catalog.CatalogIssue;
import dev.galrivan.api.catalog.CatalogSnapshot;
import dev.galrivan.api.catalog.CatalogWriter;
import dev.galrivan.api.content.ContentKey;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.content.ContentType;
import dev.galrivan.api.extension.GalriVanExtension;
import dev.galrivan.api.process.ProcessBlueprint;
import dev.galrivan.api.process.ProcessFamily;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/// Collects extension contributions into one snapshot. Each extension writes into its own
/// buffer, which joins the catalog only if its contribution completes.
public final class CatalogCompiler {
    private final long generation;
    private final CatalogEnvironment environment;
    private final Contribution catalog = new Contribution();
    private final List<CatalogIssue> issues = new ArrayList<>();

    public CatalogCompiler(long generation, CatalogEnvironment environment) {
        this.generation = generation;
        this.environment = environment;
    }

    public void accept(GalriVanExtension extension) {
        Contribution contribution = new Contribution();
        try {
            extension.contribute(contribution, environment);
        } catch (Exception | LinkageError error) {
            issues.add(new CatalogIssue(CatalogIssue.Severity.ERROR, extension.identity(), "contribute_failed",
                    error.getMessage() == null ? error.toString() : error.getMessage()));
            return;
        }
        catalog.merge(contribution);
    }

    public CatalogSnapshot finish() {
        // Only the content values are copied here; the other maps and the issue list are passed as
        // this compiler holds them.
        return new CatalogSnapshot(generation, catalog.contentTypes, catalog.families, catalog.blueprints,
                List.copyOf(catalog.content.values()), catalog.searchTerms, issues);
    }

    private static final class Contribution implements CatalogWriter {
        private final Map<Identifier, ContentType<?>> contentTypes = new LinkedHashMap<>();
        private final Map<Identifier, ProcessFamily> families = new LinkedHashMap<>();
        private final Map<Identifier, ProcessBlueprint> blueprints = new LinkedHashMap<>();
        private final Map<ContentKey, ContentStack<?>> content = new LinkedHashMap<>();
        private final Map<ContentKey, List<Component>> searchTerms = new LinkedHashMap<>();

        @Override
        public void defineContentType(ContentType<?> type) {
            // Within one contribution, a repeated id replaces the earlier definition; the same
            // holds for families and blueprints.
            contentTypes.put(type.id(), type);
        }

        @Override
        public void defineFamily(ProcessFamily family) {
            families.put(family.id(), family);
        }

        @Override
        public void publishBlueprint(ProcessBlueprint blueprint) {
            blueprints.put(blueprint.id(), blueprint);
        }

        // The same content shown again keeps its first place in the catalog.
        @Override
        public void showInCatalog(ContentStack<?> stack) {
            content.putIfAbsent(stack.key(), stack);
        }

        @Override
        public void teachSearchTerm(ContentKey key, Component term) {
            // Terms pile up per key, and duplicates are kept.
            searchTerms.computeIfAbsent(key, ignored -> new ArrayList<>()).add(term);
        }

        private void merge(Contribution other) {
            contentTypes.putAll(other.contentTypes);
            families.putAll(other.families);
            blueprints.putAll(other.blueprints);
            // If extension A shows a stack for a key before extension B shows another for the same
            // key, A's stack and its position stay.
            other.content.forEach(content::putIfAbsent);
            other.searchTerms.forEach((key, terms) ->
                    searchTerms.computeIfAbsent(key, ignored -> new ArrayList<>()).addAll(terms));
        }
    }
}
