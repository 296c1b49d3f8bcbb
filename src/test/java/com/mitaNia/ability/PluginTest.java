package com.mitaNia.ability;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import stubs.paper.StubEntity;
import stubs.paper.StubServer;

import java.util.List;

/** Starts the stand-in server with the plug-in from plugin.yml before each test, and stops it after. */
public abstract class PluginTest {
    protected StubServer server;
    protected MitaNiaAbility plugin;

    @BeforeEach
    void startServer() {
        // Each test gets a fresh server, so players and abilities from one test never carry into
        // the next.
        server = StubServer.start();
        // The instance exists only once the server has started, so it is read after start.
        plugin = MitaNiaAbility.getInstance();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** A player who joined; operators run the operator-only commands. */
    protected Player join(String name, boolean op) {
        Player player = server.addPlayer(name);
        player.setOp(op);
        return player;
    }

    protected void run(CommandSender sender, String line) {
        // The command result is ignored; a failing command shows only in what the sender was sent.
        Bukkit.dispatchCommand(sender, line);
    }

    /** Gives the ability through /cqgive from the console, as an operator would. */
    protected void give(Player player, String abilityId) {
        // The console passes the operator check, so the target player need not be an operator.
        run(server.getConsole(), "cqgive " + player.getName() + " " + abilityId);
    }

    /** The player logs out, stays away for the given ticks, and logs in again. */
    protected void away(Player player, int ticks) {
        // The same Player object comes back, so references held by the test stay valid.
        server.removePlayer(player);
        tick(ticks);
        server.rejoin(player);
    }

    protected void use(Player player, Material item) {
        server.rightClick(player, item);
    }

    protected void tick(int ticks) {
        server.tick(ticks);
    }

    /** Everything the player was sent, as plain text lines "chat: …", "title: …", "actionbar: …", "bossbar: …". */
    protected List<String> received(Player player) {
        // This is the live list, so later messages show up in it too.
        return StubEntity.of(player).received;
    }

    protected boolean wasSent(Player player, String text) {
        return received(player).stream().anyMatch(line -> line.contains(text));
    }
}
