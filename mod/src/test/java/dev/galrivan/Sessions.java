package dev.galrivan;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import standin.Host;

/** Starts the mod on the stand-in host in-process, as the README's start does, and runs its commands. */
public final class Sessions {
    /**
     * Relative to the working directory, so tests must run from the mod directory.
     */
    public static final Path WORLD = Path.of("../stubs/world.json");

    private Sessions() {
    }

    public static Host start(String loader, Path configDir) {
        // Loads the mod from target/classes and discards the host's own output.
        return Host.start(loader, Path.of("target/classes"), WORLD, configDir, 1280, 720, 2,
                new PrintStream(OutputStream.nullOutputStream()));
    }

    /** Runs each line and returns all they printed. */
    public static String run(Host host, String... lines) {
        StringBuilder output = new StringBuilder();
        // Output is joined in line order.
        for (String line : lines) output.append(host.run(line));
        return output.toString();
    }
}
