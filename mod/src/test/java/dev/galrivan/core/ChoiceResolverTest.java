/*
 * Checks that ChoiceResolver gives each demand one of its choices from a shared pool of amounts.
 * It reports the pick for each demand in demand order and counts the demands left unmet.
 */
package dev.galrivan.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.galrivan.core.ChoiceResolver.Choice;
import dev.galrivan.core.ChoiceResolver.Demand;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ChoiceResolverTest {
    private static Choice<String> c(String key, int amount) {
        return new Choice<>(key, amount);
    }

    @Test
    void meetsEveryDemandWhereFirstFitWouldNot() {
        // Pool A1 B1: taking A for the first demand would starve the second, which accepts only A,
        // so the first gets B.
        var resolution = ChoiceResolver.resolve(
                List.of(new Demand<>(List.of(c("A", 1), c("B", 1))), new Demand<>(List.of(c("A", 1)))), Map.of("A", 1, "B", 1));
        assertEquals(0, resolution.missing());
        assertEquals(List.of(Optional.of(c("B", 1)), Optional.of(c("A", 1))), resolution.selected());
    }

    @Test
    void amountsComeFromOnePoolAndTheUnmetAreCounted() {
        // Pool A3 B4: the first demand takes A2, leaving A1, so the second, needing A2, stays
        // empty. The third cannot get B5 from B4 and takes the last A1.
        var resolution = ChoiceResolver.resolve(List.of(
                new Demand<>(List.of(c("A", 2))),
                new Demand<>(List.of(c("A", 2))),
                new Demand<>(List.of(c("B", 5), c("A", 1)))), Map.of("A", 3, "B", 4));
        assertEquals(1, resolution.missing());
        assertEquals(List.of(Optional.of(c("A", 2)), Optional.empty(), Optional.of(c("A", 1))), resolution.selected());
    }
}
