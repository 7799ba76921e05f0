// Stand-in for Minecraft 26.x: a registry in registration order, with tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final List<T> values = new ArrayList<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<Identifier, T> byKey = new HashMap<>();
    private final Map<TagKey<T>, List<T>> tags = new LinkedHashMap<>();

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    /**
     * Registering an id twice here keeps both values in iteration and points the id at the later
     * one, whereas Minecraft's registry throws on a duplicate key.
     */
    private void add(Identifier id, T value) {
        ids.put(value, values.size());
        values.add(value);
        keys.put(value, id);
        byKey.put(id, value);
    }

    public Identifier getKey(T value) { return keys.get(value); }
    public int getId(T value) { return ids.getOrDefault(value, -1); }
    public T getValue(Identifier id) { return byKey.get(id); }
    public List<T> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }
    @Override public Iterator<T> iterator() { return values.iterator(); }

    public Stream<TagKey<T>> standinTagsOf(T value) {
        return tags.entrySet().stream().filter(e -> e.getValue().contains(value)).map(Map.Entry::getKey);
    }

    public void standinTag(TagKey<T> tag, T value) { tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(value); }

    public void standinClear() {
        values.clear(); keys.clear(); ids.clear(); byKey.clear(); tags.clear();
    }
}
