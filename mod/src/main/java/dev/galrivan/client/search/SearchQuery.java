/*
 * Turns search-box text into plain terms, @namespaces, #tags and ! flags. The text is lowercased
 * with the root locale before parsing. Whitespace separates tokens, and a double quote starts a
 * phrase that becomes one term even when it contains spaces. All three lists are returned as
 * immutable copies.
 */
package dev.galrivan.client.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public record SearchQuery(
        List<String> terms,
        List<String> namespaces,
        List<String> tags,
        boolean craftableOnly,
        boolean missingOneOnly,
        boolean favoritesOnly,
        boolean recipesOnly) {
    public static SearchQuery parse(String raw) {
        List<String> terms = new ArrayList<>();
        List<String> namespaces = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        boolean craftable = false;
        boolean missingOne = false;
        boolean favorites = false;
        boolean recipes = false;
        String text = raw.toLowerCase(Locale.ROOT);
        int index = 0;
        while (index < text.length()) {
            char current = text.charAt(index);
            if (Character.isWhitespace(current)) {
                index++;
                continue;
            }
            if (current == '"') {
                // A quoted phrase is one term; an unclosed quote runs to the end.
                int close = text.indexOf('"', index + 1);
                int end = close < 0 ? text.length() : close;
                String phrase = text.substring(index + 1, end).strip();
                if (!phrase.isEmpty()) {
                    terms.add(phrase);
                }
                // Moves past the closing quote; with no closing quote, end + 1 passes the text's
                // length and the loop ends.
                index = end + 1;
                continue;
            }
            int end = index;
            // A quote also ends an unquoted token; for example, `a"b c"` gives the term "a" and
            // then the phrase "b c".
            while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '"') {
                end++;
            }
            String token = text.substring(index, end);
            index = end;
            // The token has at least one character, since it began at a non-space, non-quote
            // character. A bare "@" or "#" leaves an empty value and is dropped.
            String value = token.substring(1);
            switch (token.charAt(0)) {
                case '@' -> {
                    if (!value.isEmpty()) namespaces.add(value);
                }
                case '#' -> {
                    if (!value.isEmpty()) tags.add(value);
                }
                case '!' -> {
                    switch (value) {
                        case "craftable" -> craftable = true;
                        case "missing" -> missingOne = true;
                        case "fav" -> favorites = true;
                        case "recipes" -> recipes = true;
                        // Unknown flags such as "!foo" are ignored rather than searched as text.
                        default -> {
                        }
                    }
                }
                // Other tokens are kept as typed, punctuation included, so "iron_ingot" is a
                // single term.
                default -> terms.add(token);
            }
        }
        return new SearchQuery(List.copyOf(terms), List.copyOf(namespaces), List.copyOf(tags),
                craftable, missingOne, favorites, recipes);
    }

    // @mod and #tag are typed text too: SearchEngine must not skip filtering when only they are given.
    public boolean hasTextTerms() {
        // The ! flags alone don't count as text terms.
        return !terms.isEmpty() || !namespaces.isEmpty() || !tags.isEmpty();
    }
}
