// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.plugin.java;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import stubs.paper.StubServer;

import java.util.logging.Logger;

public abstract class JavaPlugin implements Plugin {
    private final String name = StubServer.get().getPluginName();
    private final Logger logger = StubServer.get().createLogger(name);

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** The command of that name from plugin.yml, or null when the descriptor does not list it. */
    public PluginCommand getCommand(String name) {
        return StubServer.get().getCommand(name);
    }
}
