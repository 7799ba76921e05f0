/*
 * Checks LensQuery parsing and matching against an identifier plus display texts: oak planks shown
 * as wooden "oak" boards, and tinkerbox's bronze gear shown as bronze gear.
 */
package dev.galrivan.core.search;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class LensQueryTest {
    private static boolean planks(String query) {
        return LensQuery.parse(query).matches(Identifier.withDefaultNamespace("oak_planks"), List.of("wooden \"oak\" boards"));
    }

    private static boolean gear(String query) {
        return LensQuery.parse(query).matches(Identifier.fromNamespaceAndPath("tinkerbox", "bronze_gear"), List.of("bronze gear"));
    }

    @Test
    void everyWordMustMatch() {
        // Words match regardless of case and order, but every one must be found.
        assertTrue(planks("BOARDS Oak"));
        assertFalse(planks("boards stone"));
    }

    @Test
    void atBoundsToTheNamespaceAndIdToTheIdentifier() {
        // A leading at sign matches against the namespace, here by part of it, and a minus
        // negates. Because bronze appears only in the gear's path, @bronze fails.
        assertTrue(gear("@tinker"));
        assertFalse(gear("@bronze"));
        assertFalse(planks("@tinker"));
        assertTrue(gear("-@minecraft"));
        // id: looks in the identifier, so oak_pl matches while boards, which appears only in the
        // display text, does not.
        assertTrue(planks("id:oak_pl"));
        assertFalse(planks("id:boards"));
        assertTrue(planks("boards"));
    }

    @Test
    void quotesAndBackslashesKeepSpacesAndQuoteMarks() {
        // A quoted phrase must appear as written, so the reversed word order fails, and a negated
        // phrase excludes the gear.
        assertFalse(planks("\"boards wooden\""));
        assertTrue(planks("boards wooden"));
        assertFalse(gear("-\"bronze gear\""));
        // The escaped space and quote keep wooden "oak as one term, which the text contains.
        // Without the quote the term no longer matches.
        assertTrue(planks("wooden\\ \\\"oak"));
        assertFalse(planks("wooden\\ oak"));
    }
}
