// Stand-in for Minecraft 26.x: a component the mod builds (styles are kept out of the stand-in's output).
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private static final Map<ClassLoader, Map<String, String>> LANGUAGES = new WeakHashMap<>();
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * The format is dropped here, whereas Minecraft applies it to the component's style.
     */
    public MutableComponent withStyle(ChatFormatting format) { return this; }

    @Override
    public MutableComponent copy() { return new MutableComponent(text, key, args); }

    @Override
    public String getString() {
        if (key == null) return text;
        Matcher matcher = ARGUMENT.matcher(language().getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value = "%";
            if (!matcher.group(2).equals("%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(out).toString();
    }

    @Override
    public String toString() { return getString(); }

    private static synchronized Map<String, String> language() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return LANGUAGES.computeIfAbsent(loader != null ? loader : MutableComponent.class.getClassLoader(), MutableComponent::load);
    }

    private static Map<String, String> load(ClassLoader loader) {
        Map<String, String> entries = new HashMap<>();
        try {
            // Only the two listed namespaces and only en_us are read here, whereas Minecraft reads
            // every namespace's file for the chosen language.
            for (String namespace : List.of("minecraft", "galrivan")) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }
}
