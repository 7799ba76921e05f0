// Stand-in for Minecraft 26.x: common codec operations.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static <B extends RegistryFriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.<B, List<V>>of((buffer, values) -> {
            if (values.size() > maxSize) throw new IllegalArgumentException("List too long: " + values.size() + " > " + maxSize);
            buffer.writeVarInt(values.size());
            values.forEach(value -> codec.encode(buffer, value));
        }, buffer -> {
            // Decoding skips Minecraft's maxSize check, and encoding throws
            // IllegalArgumentException, not EncoderException.
            int size = buffer.readVarInt();
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) values.add(codec.decode(buffer));
            return values;
        });
    }
}
