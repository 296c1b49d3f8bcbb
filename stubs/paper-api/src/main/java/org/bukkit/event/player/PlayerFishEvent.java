// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerFishEvent extends Event implements Cancellable {
    private final Player player;
    private final Entity caught;
    private final FishHook hook;
    private final State state;
    private boolean cancelled;

    public PlayerFishEvent(Player player, Entity caught, FishHook hook, State state) {
        this.player = player;
        this.caught = caught;
        this.hook = hook;
        this.state = state;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getCaught() {
        return caught;
    }

    public FishHook getHook() {
        return hook;
    }

    public State getState() {
        return state;
    }

    /**
     * Three states only in this stub, while Paper also has REEL_IN, BITE, IN_GROUND,
     * FAILED_ATTEMPT and LURED.
     */
    public enum State {
        FISHING, CAUGHT_FISH, CAUGHT_ENTITY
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
