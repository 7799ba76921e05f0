/*
 * Turns a query string into clauses and tests identifiers against them. parse lowercases and trims
 * the input, and tokenize splits it on unquoted whitespace. Each token becomes one clause with a
 * scope, a value and an exclusion flag. matches requires every clause to hold, so an empty query
 * accepts every identifier.
 */
package dev.galrivan.core.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.Identifier;

/**
 * Parses and evaluates GalriVan's deliberately small search DSL.
 *
 * <p>Supported syntax is a conjunction of terms. Prefix a term with a dash to exclude it.
 * Use {@code @namespace} or {@code id:fragment} to bound the match to an identifier, and
 * wrap a term in quotation marks to preserve whitespace.
 */
public final class LensQuery {
    private final List<Clause> clauses;

    private LensQuery(List<Clause> clauses) {
        this.clauses = List.copyOf(clauses);
    }

    public static LensQuery parse(String input) {
        Objects.requireNonNull(input, "input");
        List<Clause> clauses = new ArrayList<>();
        for (String raw : tokenize(input.strip().toLowerCase(Locale.ROOT))) {
            // A lone dash is not an exclusion: "-" stays as a plain ANY term whose value is the
            // dash itself.
            boolean excluded = raw.startsWith("-") && raw.length() > 1;
            String value = excluded ? raw.substring(1) : raw;
            Scope scope = Scope.ANY;
            // A bare "@" leaves a blank value, which is dropped below. A bare "id:" fails the
            // length check and is kept as the literal text "id:" in ANY scope.
            if (value.startsWith("@")) {
                scope = Scope.NAMESPACE;
                value = value.substring(1);
            } else if (value.startsWith("id:") && value.length() > 3) {
                scope = Scope.ID;
                value = value.substring(3);
            }
            if (!value.isBlank()) {
                clauses.add(new Clause(scope, value, excluded));
            }
        }
        return new LensQuery(clauses);
    }

    public boolean isEmpty() {
        return clauses.isEmpty();
    }

    public boolean matches(Identifier id, List<String> searchableText) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(searchableText, "searchableText");
        // Clause values were lowercased in parse, so the id is lowercased here too. The
        // searchableText entries are compared as given, so only their lowercase characters can
        // match.
        String fullId = id.toString().toLowerCase(Locale.ROOT);
        String namespace = id.getNamespace().toLowerCase(Locale.ROOT);
        for (Clause clause : clauses) {
            boolean matched = switch (clause.scope()) {
                case ANY -> fullId.contains(clause.value())
                        || searchableText.stream().anyMatch(text -> text.contains(clause.value()));
                case NAMESPACE -> namespace.contains(clause.value());
                case ID -> fullId.contains(clause.value());
            };
            // An included clause fails when it does not match, and an excluded one fails when it
            // does. For the query -stone @minecraft, minecraft:cobblestone is rejected by the
            // first clause.
            if (clause.excluded() == matched) {
                return false;
            }
        }
        return true;
    }

    private static List<String> tokenize(String input) {
        List<String> result = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean escaped = false;
        for (int index = 0; index < input.length(); index++) {
            char character = input.charAt(index);
            // A backslash makes the next character literal, so an escaped quote or space stays
            // inside the token.
            if (escaped) {
                token.append(character);
                escaped = false;
            } else if (character == '\\') {
                escaped = true;
            } else if (character == '"') {
                // Quote marks only toggle grouping and are never kept. An unclosed quote makes the
                // rest of the input one token, and an empty pair adds nothing because flush skips
                // empty tokens.
                quoted = !quoted;
            } else if (Character.isWhitespace(character) && !quoted) {
                flush(token, result);
            } else {
                token.append(character);
            }
        }
        // A trailing backslash has nothing to escape, so it is kept as a literal character.
        if (escaped) {
            token.append('\\');
        }
        flush(token, result);
        return result;
    }

    private static void flush(StringBuilder token, List<String> result) {
        if (!token.isEmpty()) result.add(token.toString());
        token.setLength(0);
    }

    private enum Scope { ANY, NAMESPACE, ID }

    private record Clause(Scope scope, String value, boolean excluded) {
    }
}
