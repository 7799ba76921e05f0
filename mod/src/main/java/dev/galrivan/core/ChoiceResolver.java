/*
 * Chooses options for demands in list order. The keys are first numbered, and each available
 * amount is capped at the total all demands could take of it, which shrinks the set of distinct
 * states. For each demand, Search.best gives the most demands that can still be met from there.
 * The loop then takes the first option whose deduction keeps that count reachable and leaves it
 * deducted for later demands. Search memoises best on State, which pairs the demand index with a
 * copy of the remaining amounts.
 */
package dev.galrivan.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/// Gives each demand one of its options without using more of a key than is available, so
/// that as few demands as possible stay unmet. A memoised search over the remaining amounts
/// of the keys involved; earlier options win ties.
public final class ChoiceResolver {
    public record Choice<K>(K key, int amount) {}

    /**
     * A demand with no options can never be met and always counts as missing.
     */
    public record Demand<K>(List<Choice<K>> options) {
        public Demand {
            options = List.copyOf(options);
        }
    }

    public record Resolution<K>(List<Optional<Choice<K>>> selected, int missing) {
        public Resolution {
            selected = List.copyOf(selected);
        }
    }

    private ChoiceResolver() {}

    public static <K> Resolution<K> resolve(List<Demand<K>> demands, Map<K, Integer> available) {
        // Index the keys; no key needs more than all demands could take of it.
        Map<K, Integer> index = new LinkedHashMap<>();
        List<Integer> wanted = new ArrayList<>();
        for (Demand<K> demand : demands) {
            for (Choice<K> option : demand.options()) {
                // putIfAbsent returns null only the first time a key is seen, and that is when its
                // total starts at zero.
                Integer slot = index.putIfAbsent(option.key(), index.size());
                if (slot == null) wanted.add(0);
                int at = index.get(option.key());
                wanted.set(at, wanted.get(at) + option.amount());
            }
        }
        int[] remaining = new int[index.size()];
        // A missing or negative available amount counts as 0; for example, 10 available against a
        // total demand of 3 becomes 3.
        index.forEach((key, at) -> remaining[at] = Math.min(wanted.get(at), Math.max(0, available.getOrDefault(key, 0))));
        int[][] keys = new int[demands.size()][];
        for (int demand = 0; demand < demands.size(); demand++) {
            // keys[d][o] holds the key number of option o in demand d.
            keys[demand] = demands.get(demand).options().stream().mapToInt(option -> index.get(option.key())).toArray();
        }

        Search<K> search = new Search<>(demands, keys);
        List<Optional<Choice<K>>> selected = new ArrayList<>();
        int met = 0;
        for (int demand = 0; demand < demands.size(); demand++) {
            int best = search.best(demand, remaining);
            Optional<Choice<K>> chosen = Optional.empty();
            List<Choice<K>> options = demands.get(demand).options();
            // When best is 0, nothing from this demand on can be met, so the demand stays empty
            // without any options being tried.
            for (int option = 0; option < options.size() && best > 0; option++) {
                int key = keys[demand][option], amount = options.get(option).amount();
                if (remaining[key] < amount) continue;
                remaining[key] -= amount;
                // Earlier options are tried first, so they win ties. For example, with demands
                // [A:1 or B:1] and [A:1] and one of each key, best is 2. Taking A leaves only 0
                // more, so it is undone; taking B leaves 1 more, so B is chosen and the second
                // demand gets A.
                if (1 + search.best(demand + 1, remaining) == best) {
                    chosen = Optional.of(options.get(option));
                    met++;
                    break;
                }
                remaining[key] += amount;
            }
            selected.add(chosen);
        }
        return new Resolution<>(selected, demands.size() - met);
    }

    private static final class Search<K> {
        private final List<Demand<K>> demands;
        private final int[][] keys;
        private final Map<State, Integer> memo = new HashMap<>();

        private Search(List<Demand<K>> demands, int[][] keys) {
            this.demands = demands;
            this.keys = keys;
        }

        /// The most demands from `demand` on that can be met with `remaining`.
        private int best(int demand, int[] remaining) {
            if (demand == demands.size()) return 0;
            // The array is cloned because callers change remaining in place and undo the change
            // afterwards; a memo key must not change once stored.
            State state = new State(demand, remaining.clone());
            Integer known = memo.get(state);
            if (known != null) return known;
            // No more than the demands left can be met, so the search stops early once it reaches
            // that bound.
            int limit = demands.size() - demand;
            int best = 0;
            List<Choice<K>> options = demands.get(demand).options();
            for (int option = 0; option < options.size() && best < limit; option++) {
                int key = keys[demand][option], amount = options.get(option).amount();
                if (remaining[key] < amount) continue;
                remaining[key] -= amount;
                best = Math.max(best, 1 + best(demand + 1, remaining));
                remaining[key] += amount;
            }
            // Also tries leaving this demand unmet, which may let more later demands be met; this
            // is skipped when every remaining demand is already met.
            if (best < limit) best = Math.max(best, best(demand + 1, remaining));
            memo.put(state, best);
            return best;
        }
    }

    private record State(int demand, int[] remaining) {
        @Override
        public boolean equals(Object other) {
            // Record equality would compare the arrays by reference, so both equals and hashCode
            // compare the array contents.
            return other instanceof State state && demand == state.demand && Arrays.equals(remaining, state.remaining);
        }

        @Override
        public int hashCode() {
            return 31 * demand + Arrays.hashCode(remaining);
        }
    }
}
