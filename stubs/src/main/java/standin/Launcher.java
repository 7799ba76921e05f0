// Stand-in host: the start; loads the mod for --loader and runs commands from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>(Map.of("--world", "stubs/world.json", "--config", "run/config", "--window", "1280x720", "--scale", "2"));
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        if (!o.containsKey("--loader") || !o.containsKey("--mod") || args.length % 2 != 0) {
            System.err.println("usage: --loader fabric|forge|neoforge --mod MOD.jar [--world FILE] [--config DIR] [--window 1280x720] [--scale 2]");
            System.exit(2);
        }
        String[] size = o.get("--window").split("x");
        Host host = Host.start(o.get("--loader"), Path.of(o.get("--mod")), Path.of(o.get("--world")), Path.of(o.get("--config")),
                Integer.parseInt(size[0]), Integer.parseInt(size[1]), Integer.parseInt(o.get("--scale")), System.out);
        boolean echo = System.console() == null || !System.console().isTerminal();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.done() && (line = in.readLine()) != null; ) {
            if (echo) System.out.println("> " + line);
            host.run(line);
        }
    }
}
