// Stand-in for NeoForge: the game's folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    /**
     * This is null until standinSet, while NeoForge resolves it from the game folder.
     */
    public Path get() { return path; }

    public void standinSet(Path value) { path = value; }
}
