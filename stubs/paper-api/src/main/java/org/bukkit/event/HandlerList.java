// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.event;

/** Kept for the events' getHandlers contract; the stand-in's plug-in manager dispatches by parameter type. */
public class HandlerList {
}
