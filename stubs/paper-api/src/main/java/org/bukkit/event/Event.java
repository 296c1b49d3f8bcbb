// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.event;

public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();

    /** One list for every event: the stand-in's plug-in manager dispatches by parameter type, not through it. */
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
