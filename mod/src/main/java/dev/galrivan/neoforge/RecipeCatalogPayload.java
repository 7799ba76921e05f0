/*
 * Custom payload carrying the server's recipe display entries to the client, encoded as one
 * length-prefixed list.
 */
package dev.galrivan.neoforge;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public record RecipeCatalogPayload(List<RecipeDisplayEntry> entries) implements CustomPacketPayload {
    public static final Type<RecipeCatalogPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("galrivan", "recipe_catalog_v1"));

    /**
     * Decoding rejects a list that declares more than 100,000 entries. map builds the record from
     * the decoded list and reads entries back out for encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeCatalogPayload> CODEC =
            RecipeDisplayEntry.STREAM_CODEC.apply(ByteBufCodecs.list(100_000)).map(RecipeCatalogPayload::new, RecipeCatalogPayload::entries);

    public RecipeCatalogPayload {
        // List.copyOf makes entries unmodifiable and throws on a null list or null element,
        // whether the payload is built by the server or by the decoder.
        entries = List.copyOf(entries);
    }

    @Override
    public Type<RecipeCatalogPayload> type() {
        return TYPE;
    }
}
