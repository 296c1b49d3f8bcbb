// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * One stand-in server: reads plugin.yml from the class path, enables its main class, and runs
 * ticks, commands, events and players on one flat world.
 */
public final class StubServer {
    private static StubServer current;

    /** Where the console prints what players and the console are sent; null keeps it quiet. */
    static PrintStream echo;

    private final Map<String, Object> descriptor;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final StubScheduler scheduler = new StubScheduler();
    private final StubPluginManager pluginManager = new StubPluginManager();
    private final StubWorld world = new StubWorld();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final ConsoleSender console = new ConsoleSender();
    private JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    private StubServer() {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("plugin.yml");
        if (in == null) throw new IllegalStateException("plugin.yml is not on the class path");
        descriptor = new Yaml().load(in);
        Map<String, Map<String, Object>> listed = (Map<String, Map<String, Object>>) descriptor.getOrDefault("commands", Map.of());
        // Only usage is read from plugin.yml; Paper also registers the listed aliases and checks
        // the permission before the executor runs.
        listed.forEach((name, info) -> commands.put(name.toLowerCase(),
                new PluginCommand(name, info == null ? "/" + name : String.valueOf(info.getOrDefault("usage", "/" + name)))));
    }

    /** Starts a new server, replacing any running one, and enables the plug-in that plugin.yml names. */
    public static StubServer start() {
        if (current != null) current.stop();
        current = new StubServer();
        try {
            current.plugin = (JavaPlugin) Class.forName((String) current.descriptor.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the plug-in's main class", e);
        }
        // onLoad is never called here; Paper calls it before onEnable.
        current.plugin.onEnable();
        return current;
    }

    public static StubServer get() {
        if (current == null) throw new IllegalStateException("the stand-in server is not running");
        return current;
    }

    public void stop() {
        if (plugin != null) plugin.onDisable();
        plugin = null;
        if (current == this) current = null;
    }

    public String getPluginName() {
        return String.valueOf(descriptor.get("name"));
    }

    public Logger createLogger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (var h : logger.getHandlers()) logger.removeHandler(h);
        StreamHandler handler = new StreamHandler(new PrintStream(System.out, true, StandardCharsets.UTF_8), new Formatter() {
            @Override
            public String format(LogRecord record) {
                return "[" + record.getLevel() + "] [" + name + "] " + formatMessage(record) + System.lineSeparator();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        logger.addHandler(handler);
        logger.setLevel(Level.INFO);
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public StubScheduler getScheduler() {
        return scheduler;
    }

    public StubPluginManager getPluginManager() {
        return pluginManager;
    }

    public StubWorld getWorld() {
        return world;
    }

    public ConsoleSender getConsole() {
        return console;
    }

    /** Runs the given number of ticks: due tasks first, then effect countdowns and the border. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    // ── players ──────────────────────────────────────────────────────

    /** Brings a player in at the spawn point on the ground and fires PlayerJoinEvent. */
    public Player addPlayer(String name) {
        Player player = world.addEntity(EntityType.PLAYER, new org.bukkit.Location(world, 0.5, 64, 0.5)).as(Player.class);
        StubEntity.of(player).name = name;
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Takes a player out: closes any open view and fires PlayerQuitEvent, as Paper does before saving the player, then the player is offline and leaves the world. */
    public void removePlayer(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.values().remove(player);
        StubEntity.of(player).online = false;
        player.remove();
    }

    /** Logs a player who left in again, with the same UUID and what they had on quitting, and fires PlayerJoinEvent. */
    public void rejoin(Player player) {
        StubEntity.of(player).rejoin();
        players.put(player.getName().toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(String name) {
        // Exact name only, ignoring case; Bukkit's getPlayer(String) also accepts a unique prefix
        // of an online name.
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public int broadcast(Component message) {
        for (Player p : players.values()) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }

    // ── what a client does ───────────────────────────────────────────

    /** Puts the item in the player's main hand and right-clicks the air with it. */
    public PlayerInteractEvent rightClick(Player player, Material item) {
        player.getInventory().setItemInMainHand(new ItemStack(item));
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        return event;
    }

    /** Breaks a block as the player would: BlockBreakEvent, then AIR and the drops unless the plug-in stopped them. */
    public BlockBreakEvent breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            if (event.isDropItems()) {
                block.breakNaturally();
            } else {
                block.setType(Material.AIR);
            }
        }
        return event;
    }

    // ── commands ─────────────────────────────────────────────────────

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getCommand(parts[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (!command.getExecutor().onCommand(sender, command, parts[0], args)) {
            // The usage goes out as written; Bukkit replaces <command> with the label typed and
            // sends each line separately.
            sender.sendMessage(Component.text(command.getUsage()));
        }
        return true;
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
