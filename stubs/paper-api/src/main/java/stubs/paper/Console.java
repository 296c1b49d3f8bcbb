// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The stand-in server's console: starts the server with the plug-in on the class path, ticks 20
 * times a second and reads lines. A plain line is a console command; "join NAME" brings an
 * operator in; "NAME: use iron|gold|diamond" right-clicks that item; "NAME: LINE" runs LINE as that
 * player's command; "stop" ends.
 */
public final class Console {
    private static final Map<String, Material> USE = Map.of("iron", Material.IRON_INGOT, "gold", Material.GOLD_INGOT, "diamond", Material.DIAMOND);

    public static void main(String[] args) throws Exception {
        StubServer.echo = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StubServer server = StubServer.start();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.isBlank()) continue;
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    run(server, line.trim());
                } catch (RuntimeException e) {
                    e.printStackTrace(StubServer.echo);
                }
            }
            server.tick(1);
            Thread.sleep(50);
        }
    }

    private static void run(StubServer server, String line) {
        if (line.startsWith("join ")) {
            Player player = server.addPlayer(line.substring(5).trim());
            player.setOp(true);
            StubServer.echo.println(player.getName() + " joined the game");
            return;
        }
        int colon = line.indexOf(": ");
        Player player = colon > 0 ? server.getPlayer(line.substring(0, colon)) : null;
        if (player == null) {
            server.dispatchCommand(server.getConsole(), line);
            return;
        }
        String rest = line.substring(colon + 2).trim();
        if (rest.startsWith("use ") && USE.containsKey(rest.substring(4).trim())) {
            server.rightClick(player, USE.get(rest.substring(4).trim()));
        } else {
            server.dispatchCommand(player, rest);
        }
    }
}
