// Stand-in for Minecraft 26.x: chat text, literal or translated from assets/*/lang/en_us.json.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    MutableComponent copy();

    /** The stand-in has no separate ordered-text type: the component itself is its visual text. */
    default Component getVisualOrderText() { return this; }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
