/*
 * Defines a server event that records whether the whitelist was turned on or off, with one static
 * handler list shared by every instance.
 */
package com.destroystokyo.paper.event.server;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when the server's whitelist is enabled or disabled.
 */
public class WhitelistToggleEvent extends Event {
    /**
     * Static so that getHandlers and getHandlerList return the same list that listeners register
     * into.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();
    private final boolean enabled;

    @ApiStatus.Internal
    public WhitelistToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    @NotNull
    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
