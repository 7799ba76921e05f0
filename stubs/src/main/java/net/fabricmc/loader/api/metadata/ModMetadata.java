// Stand-in for Fabric Loader: a mod's fabric.mod.json metadata (its id).
package net.fabricmc.loader.api.metadata;

public record ModMetadata(String getId) {
}
