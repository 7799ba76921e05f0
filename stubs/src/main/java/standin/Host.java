// Stand-in host: loads the mod for one loader and runs the player's commands, in-process.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.classfile.Attributes;
import java.lang.classfile.ClassFile;
import java.lang.classfile.FieldModel;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import org.lwjgl.glfw.GLFW;

public final class Host {
    private static final String[] SHARED = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "net.minecraft.", "com.mojang.",
            "net.fabricmc.", "net.minecraftforge.", "net.neoforged.", "standin.", "org.", "com.google."};

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final PrintStream out;
    private final World world;
    private final ClassLoader modLoader;
    private final LoaderHooks hooks;
    private final int scale;
    private double mouseX, mouseY;
    private int held = -1, ticks;
    private boolean quit;

    private Host(World world, ClassLoader modLoader, LoaderHooks hooks, int scale, PrintStream sink) {
        this.world = world; this.modLoader = modLoader; this.hooks = hooks; this.scale = scale;
        this.out = new PrintStream(new OutputStream() {
            @Override public void write(int b) { buffer.write(b); sink.write(b); }
            @Override public void write(byte[] b, int off, int len) { buffer.write(b, off, len); sink.write(b, off, len); }
            @Override public void flush() { sink.flush(); }
        }, true, StandardCharsets.UTF_8);
    }

    /** Fresh stand-in state, the world installed, the mod loaded through its own class loader as loader does. */
    public static Host start(String loader, Path modPath, Path worldFile, Path configDir, int windowW, int windowH, int scale, PrintStream sink) {
        try {
            LoaderHooks hooks = switch (loader) {
                case "fabric" -> new FabricHooks();
                case "forge" -> new ForgeHooks();
                case "neoforge" -> new NeoForgeHooks();
                default -> throw new IllegalArgumentException("unknown loader " + loader + " (fabric, forge or neoforge)");
            };
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            KeyMapping.standinReset();
            FabricHooks.reset();
            ForgeHooks.reset();
            NeoForgeHooks.reset();
            ClassLoader modLoader = new ModClassLoader(modPath.toUri().toURL(), Host.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(modLoader);
            World world = World.load(worldFile);
            world.install();
            Host host = new Host(world, modLoader, hooks, scale, sink);
            Minecraft.standinCreate(windowW, windowH, scale, host.out);
            LoaderHooks.Current.set(hooks);
            Files.createDirectories(configDir);
            hooks.start(modLoader, modPath, configDir);
            host.out.println("started " + loader + ": mod " + modPath + ", world " + worldFile + ", config " + configDir
                    + ", window " + windowW + "x" + windowH + " scale " + scale + ", key mappings " + KeyMapping.standinAll().size());
            return host;
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
            throw new IllegalStateException("start failed: " + cause, cause);
        }
    }

    public boolean done() { return quit; }

    /** Runs one command line and returns what it printed. */
    public String run(String line) {
        buffer.reset();
        Thread.currentThread().setContextClassLoader(modLoader);
        Minecraft mc = Minecraft.getInstance();
        Screen before = mc.screen();
        try {
            String[] a = line.trim().split("\\s+");
            if (!a[0].isEmpty() && !a[0].startsWith("#")) command(mc, a, line.trim());
        } catch (Bad e) {
            out.println("error: " + e.getMessage());
        } catch (Throwable e) {
            StackTraceElement[] at = e.getStackTrace();
            out.println("error: " + e + (at.length > 0 ? " at " + at[0] : ""));
        }
        if (mc.screen() != before) out.println("screen: " + describe(mc.screen()));
        out.flush();
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void command(Minecraft mc, String[] a, String line) {
        Screen s = mc.screen();
        switch (a[0]) {
            case "join" -> {
                if (mc.player != null) throw new Bad("already in the world");
                ClientLevel level = new ClientLevel(world.registryAccess());
                Inventory inventory = world.newInventory();
                mc.level = level;
                mc.player = new LocalPlayer(level, inventory, new ClientRecipeBook(world.unlockedDisplays()));
                hooks.joined(world.serverPlayer(inventory));
                out.println("joined the world: " + world.unlockedDisplays().size() + " recipes unlocked");
            }
            case "leave" -> {
                player(mc);
                hooks.left();
                mc.gui.setScreen(null);
                mc.level = null;
                mc.player = null;
                out.println("left the world");
            }
            case "tick" -> {
                int n = a.length > 1 ? number(a[1]) : 1;
                // Each tick only ticks the open screen and runs the end-of-tick listeners, while
                // the game's own tick also advances the level and the player.
                for (int i = 0; i < n; i++) {
                    if (mc.screen() != null) mc.screen().tick();
                    hooks.endClientTick();
                }
                ticks += n;
                out.println("ticked " + n + " (" + ticks + " in all)");
            }
            case "open" -> {
                LocalPlayer player = player(mc);
                Inventory inv = player.getInventory();
                mc.gui.setScreen(switch (a.length > 1 ? a[1] : "") {
                    case "inventory" -> new InventoryScreen(player);
                    case "crafting" -> new CraftingScreen(new CraftingMenu(1, inv), inv, Component.translatable("container.crafting"));
                    case "chest" -> new ContainerScreen(new ChestMenu(2, inv, 3), inv, Component.translatable("container.chest"));
                    case "creative" -> new CreativeModeInventoryScreen(player);
                    default -> throw new Bad("usage: open inventory|crafting|chest|creative");
                });
            }
            case "close" -> {
                screen(mc).onClose();
                if (mc.screen() == s) out.println("screen stays open");
            }
            case "press" -> {
                if (a.length < 2) throw new Bad("usage: press KEY (a GLFW key name or a number)");
                int key = key(a[1]);
                if (s == null) {
                    KeyMapping.standinPress(key);
                    out.println("key " + a[1] + ": no screen, clicked the key mappings bound to it");
                    return;
                }
                // Scancode and modifiers are always 0 here, while real key input carries the
                // platform scancode and the held modifier keys.
                KeyEvent e = new KeyEvent(key, 0, 0);
                if (!hooks.allowKeyPress(s, e)) {
                    out.println("key " + a[1] + ": cancelled by the loader's event");
                    return;
                }
                boolean handled = s.keyPressed(e);
                hooks.afterKeyPress(s, e);
                out.println("key " + a[1] + ": " + (handled ? "handled" : "not handled") + " by the screen");
            }
            case "type" -> {
                Screen target = screen(mc);
                String text = line.substring(4).strip();
                // Only character events are sent, with no key press for each character, unlike
                // typing through GLFW, which reports the key before the character.
                text.codePoints().forEach(c -> target.charTyped(new CharacterEvent(c, 0)));
                String field = "";
                for (var w : target.standinWidgets()) if (w.isFocused() && w instanceof EditBox box) field = ", field now \"" + box.getValue() + "\"";
                out.println("typed \"" + text + "\"" + field);
            }
            case "click" -> {
                if (a.length < 3) throw new Bad("usage: click X Y [BUTTON] [double]");
                int button = a.length > 3 && !a[3].equals("double") ? number(a[3]) : 0;
                boolean dbl = a[a.length - 1].equals("double");
                String down = press(mc, coord(a[1]), coord(a[2]), button, dbl);
                release(mc, button);
                out.println("click " + a[1] + " " + a[2] + " button " + button + (dbl ? " double" : "") + ": " + down);
            }
            case "down" -> {
                if (a.length < 3) throw new Bad("usage: down X Y [BUTTON]");
                int button = a.length > 3 ? number(a[3]) : 0;
                out.println("down " + a[1] + " " + a[2] + " button " + button + ": " + press(mc, coord(a[1]), coord(a[2]), button, false));
            }
            case "drag" -> {
                if (a.length < 3) throw new Bad("usage: drag X Y");
                if (held < 0) throw new Bad("no button is down (use down X Y first)");
                double x = coord(a[1]), y = coord(a[2]), dx = x - mouseX, dy = y - mouseY;
                move(mc, x, y);
                boolean handled = screen(mc).mouseDragged(mouse(x, y, held), dx, dy);
                out.println("drag to " + a[1] + " " + a[2] + ": " + (handled ? "handled" : "not handled"));
            }
            case "up" -> {
                if (a.length < 3) throw new Bad("usage: up X Y [BUTTON]");
                int button = a.length > 3 ? number(a[3]) : held < 0 ? 0 : held;
                move(mc, coord(a[1]), coord(a[2]));
                out.println("up " + a[1] + " " + a[2] + " button " + button + ": " + release(mc, button));
            }
            case "scroll" -> {
                if (a.length < 4) throw new Bad("usage: scroll X Y AMOUNT");
                Screen target = screen(mc);
                double x = coord(a[1]), y = coord(a[2]), amount = coord(a[3]);
                move(mc, x, y);
                // Horizontal scroll is always 0, while a real wheel or trackpad can report both
                // axes.
                String result = !hooks.allowMouseScroll(target, x, y, 0, amount) ? "cancelled by the loader's event"
                        : target.mouseScrolled(x, y, 0, amount) ? "handled" : "not handled";
                out.println("scroll " + a[3] + " at " + a[1] + " " + a[2] + ": " + result);
            }
            case "move" -> {
                if (a.length < 3) throw new Bad("usage: move X Y");
                move(mc, coord(a[1]), coord(a[2]));
                out.println("pointer at " + a[1] + " " + a[2]);
            }
            case "render" -> {
                Screen target = screen(mc);
                GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.font, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
                int mx = (int) Math.floor(mouseX), my = (int) Math.floor(mouseY);
                // Renders with a partial tick of 0, while the game passes the fraction of the
                // current tick.
                target.extractRenderState(g, mx, my, 0f);
                hooks.afterScreenRender(target, g, mx, my, 0f);
                g.standinFrame().forEach(out::println);
            }
            case "screen" -> out.println(describe(s));
            case "give" -> {
                if (a.length < 2) throw new Bad("usage: give ITEM [COUNT]");
                String id = a[1].contains(":") ? a[1] : "minecraft:" + a[1];
                int count = a.length > 2 ? number(a[2]) : 1;
                boolean added;
                try {
                    added = player(mc).getInventory().add(world.stack(id, count));
                } catch (IllegalArgumentException e) {
                    throw new Bad(e.getMessage());
                }
                out.println(added ? "gave " + count + " " + id : "inventory full: " + id + " not added");
            }
            case "clear" -> {
                player(mc).getInventory().clearContent();
                out.println("inventory cleared");
            }
            case "quit" -> quit = true;
            default -> throw new Bad("unknown command " + a[0] + " (join, leave, tick, open, close, press, type, click, down, drag, up, scroll, move, render, screen, give, clear, quit)");
        }
    }

    private String press(Minecraft mc, double x, double y, int button, boolean dbl) {
        Screen s = screen(mc);
        move(mc, x, y);
        held = button;
        if (button == 0) mc.mouseHandler.setPressed(true);
        MouseButtonEvent e = mouse(x, y, button);
        if (!hooks.allowMouseClick(s, e)) return "cancelled by the loader's event";
        // No after-click event follows, while Fabric fires afterMouseClick and Forge posts
        // MouseButtonPressed.Post.
        return s.mouseClicked(e, dbl) ? "handled" : "not handled";
    }

    private String release(Minecraft mc, int button) {
        held = -1;
        mc.mouseHandler.setPressed(false);
        Screen s = mc.screen();
        // A release reaches the screen with no loader event, while Fabric and Forge both let
        // listeners cancel or follow a mouse release.
        return s != null && s.mouseReleased(mouse(mouseX, mouseY, button)) ? "handled" : "not handled";
    }

    private void move(Minecraft mc, double x, double y) {
        mouseX = x;
        mouseY = y;
        mc.mouseHandler.setYpos(y * scale);
    }

    private static MouseButtonEvent mouse(double x, double y, int button) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
    }

    private static LocalPlayer player(Minecraft mc) {
        if (mc.player == null) throw new Bad("not in a world (join first)");
        return mc.player;
    }

    private static Screen screen(Minecraft mc) {
        if (mc.screen() == null) throw new Bad("no screen is open");
        return mc.screen();
    }

    private static String describe(Screen s) {
        return s == null ? "none" : s.getClass().getName() + " \"" + s.getTitle().getString() + "\"";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Bad("not a whole number: " + s);
        }
    }

    private static double coord(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Bad("not a number: " + s);
        }
    }

    /** A GLFW key name or number; the constants are read from GLFW's class file (initialising GLFW needs its native library). */
    private static int key(String name) {
        if (name.matches("-?\\d+")) return Integer.parseInt(name);
        String field = "GLFW_KEY_" + name.toUpperCase(Locale.ROOT);
        try (var in = GLFW.class.getResourceAsStream("GLFW.class")) {
            for (FieldModel f : ClassFile.of().parse(in.readAllBytes()).fields()) {
                if (!f.fieldName().equalsString(field)) continue;
                var value = f.findAttribute(Attributes.constantValue());
                if (value.isPresent()) return (Integer) value.get().constant().constantValue();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new Bad("unknown key " + name + " (a GLFW key name such as K, ESCAPE, PAGE_UP, or a number)");
    }

    /** encode then decode through a RegistryFriendlyByteBuf, as the integrated server's connection does. */
    @SuppressWarnings("unchecked")
    static Object roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, Object payload) {
        RegistryAccess access = Minecraft.getInstance().level.registryAccess();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(access);
        ((StreamCodec<? super RegistryFriendlyByteBuf, Object>) codec).encode(buf, payload);
        return codec.decode(buf);
    }

    /** A file of the mod jar or classes folder; null when absent. */
    static String readModFile(Path modPath, String name) throws IOException {
        try (FileSystem fs = Files.isDirectory(modPath) ? null : FileSystems.newFileSystem(modPath)) {
            Path file = fs == null ? modPath.resolve(name) : fs.getPath(name);
            return Files.exists(file) ? Files.readString(file) : null;
        }
    }

    /** The modIds a mods.toml names. */
    static List<String> modIds(Path modPath, String toml) throws IOException {
        String text = readModFile(modPath, toml);
        if (text == null) throw new IllegalStateException("no " + toml + " in " + modPath);
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    /** The mod's classes carrying the annotation (found in the class files, then loaded without initialising). */
    static List<Class<?>> annotated(Path modPath, ClassLoader loader, Class<? extends Annotation> type) throws IOException, ClassNotFoundException {
        String descriptor = "L" + type.getName().replace('.', '/') + ";";
        List<Class<?>> found = new ArrayList<>();
        try (FileSystem fs = Files.isDirectory(modPath) ? null : FileSystems.newFileSystem(modPath);
             Stream<Path> files = Files.walk(fs == null ? modPath : fs.getPath("/"))) {
            Path root = fs == null ? modPath : fs.getPath("/");
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                if (!new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1).contains(descriptor)) continue;
                String name = root.relativize(p).toString().replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(type)) found.add(c);
            }
        }
        return found;
    }

    private static final class Bad extends RuntimeException {
        Bad(String message) { super(message); }
    }

    /** The one loader of mods, child-first: every start gets fresh classes (the mod path's, then any other mod's or addon's on the
     *  class path, defined here so they see the same mod classes); the host's packages come from the parent. */
    private static final class ModClassLoader extends URLClassLoader {
        ModClassLoader(URL mod, ClassLoader parent) { super("mod", new URL[]{mod}, parent); }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String prefix : SHARED) if (name.startsWith(prefix)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try {
                    return findClass(name);
                } catch (ClassNotFoundException e) {
                    URL elsewhere = getParent().getResource(name.replace('.', '/') + ".class");
                    if (elsewhere == null) throw e;
                    try (var in = elsewhere.openStream()) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException io) {
                        throw new ClassNotFoundException(name, io);
                    }
                }
            }
        }

        @Override
        public URL getResource(String name) {
            URL own = findResource(name);
            return own != null ? own : super.getResource(name);
        }
    }
}
