// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerJumpEvent extends Event implements Cancellable {
    private final Player player;
    private boolean cancelled;

    /**
     * Takes only the player; Paper's event also carries the from and to locations.
     */
    public PlayerJumpEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
