// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import stubs.paper.StubServer;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/** Static access to the one running stand-in server. */
public final class Bukkit {
    private Bukkit() {
    }

    private static StubServer server() {
        return StubServer.get();
    }

    public static BukkitScheduler getScheduler() {
        return server().getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server().getPluginManager();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server().getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return server().getPlayer(name);
    }

    public static Player getPlayer(UUID id) {
        return server().getPlayer(id);
    }

    public static List<World> getWorlds() {
        // This stub always lists the server's single world, unlike Bukkit, which lists every
        // loaded world.
        return List.of(server().getWorld());
    }

    public static int broadcast(Component message) {
        return server().broadcast(message);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return createInventory(owner, size, net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().deserialize(title));
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // The owner is dropped here, unlike Bukkit, where the new inventory keeps the owner as its
        // holder.
        return new stubs.paper.StubInventory(size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server().dispatchCommand(sender, commandLine);
    }
}
