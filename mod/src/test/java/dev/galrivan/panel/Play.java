package dev.galrivan.panel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.galrivan.Sessions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import standin.Host;
import standin.World;

/** The panel's and its screens' job tests: a session past the index warmup, and what a frame drew where. */
final class Play {
    static final String UI = "screen: dev.galrivan.client.ui.";
    /**
     * Coordinates may be negative, so items drawn partly off screen still match. The count is
     * matched but not captured.
     */
    private static final Pattern ITEM = Pattern.compile("item (-?\\d+) (-?\\d+) (\\S+) x\\d+");

    private Play() {
    }

    /** The mod started on loader, joined, and past GalriVanSession's warmup (index built at tick 30). */
    static Host joined(String loader, Path config) {
        Host host = Sessions.start(loader, config);
        // 40 ticks is past the index build at tick 30, so grids and counts are final.
        Sessions.run(host, "join", "tick 40");
        return host;
    }

    /** As joined, in a 640x240 GUI: the panel's grid shows 4 of its 7 rows, so it scrolls. */
    static Host joinedShort(String loader, Path config) {
        // A 1280x480 window at scale 2 gives the 640x240 GUI. Host output is discarded.
        Host host = Host.start(loader, Path.of("target/classes"), Sessions.WORLD, config, 1280, 480, 2,
                new PrintStream(OutputStream.nullOutputStream()));
        Sessions.run(host, "join", "tick 40");
        return host;
    }

    /** Item ids drawn with their corner in [x1,x2) x [y1,y2), in drawing order. */
    static List<String> items(String frame, int x1, int y1, int x2, int y2) {
        List<String> ids = new ArrayList<>();
        Matcher m = ITEM.matcher(frame);
        while (m.find()) {
            // Only the item's top-left corner is tested, so an item that starts inside the box
            // counts even if it extends past x2 or y2.
            int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
            if (x >= x1 && x < x2 && y >= y1 && y < y2) ids.add(m.group(3));
        }
        return ids;
    }

    /** The items of the panel's grid (right side, default width): cells draw at x 410 + 28n, the footer's item at 408. */
    static List<String> grid(String frame) {
        // x from 409 excludes the footer item at 408, and x below 600 excludes the rail at 604. y
        // below 293 excludes the footer row at 298.
        return items(frame, 409, 59, 600, 293);
    }

    /** Renders a few frames 60 ms apart so the smooth scroll settles, and returns the last. */
    static String settled(Host host) throws InterruptedException {
        String frame = "";
        // Smooth scrolling follows wall-clock time, not ticks, so the method sleeps. 12 frames x
        // 60 ms is about 720 ms.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(60);
            frame = host.run("render");
        }
        return frame;
    }

    /** For the rule tests: a stand-in client in the default world (items installed, the player joined), no mod loaded. */
    static Minecraft inWorld() throws IOException {
        World world = World.load(Sessions.WORLD);
        world.install();
        // 1280x720 at scale 2 gives a 640x360 GUI.
        Minecraft client = Minecraft.standinCreate(1280, 720, 2, new PrintStream(OutputStream.nullOutputStream()));
        client.level = new ClientLevel(world.registryAccess());
        // The recipe book holds only the world's unlocked displays, so RecipeIndex sees what a
        // joined session would see.
        client.player = new LocalPlayer(client.level, world.newInventory(), new ClientRecipeBook(world.unlockedDisplays()));
        return client;
    }

    /** An item of the installed world. */
    static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id.contains(":") ? id : "minecraft:" + id)), count);
    }

    /** A value of config/galrivan.json, as JSON text. */
    static String stored(Path config, String key) throws IOException {
        // Returns JSON text, so string values keep their quotes ("LEFT") while numbers and
        // booleans do not.
        return JsonParser.parseString(Files.readString(config.resolve("galrivan.json"))).getAsJsonObject().get(key).toString();
    }

    static void assertDrawn(String frame, String... lines) {
        // The message is a supplier, so the whole frame is only concatenated when an assertion
        // fails.
        for (String line : lines) assertTrue(frame.contains(line), () -> line + " not in\n" + frame);
    }

    /** Item ids; a bare path is in the minecraft namespace. */
    static List<String> mc(String... paths) {
        return Stream.of(paths).map(p -> p.contains(":") ? p : "minecraft:" + p).toList();
    }
}
