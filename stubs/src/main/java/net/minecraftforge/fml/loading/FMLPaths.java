// Stand-in for Forge: the game's folders.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    /**
     * This is null until standinSet, while Forge resolves it from the game folder.
     */
    public Path get() { return path; }

    public void standinSet(Path value) { path = value; }
}
