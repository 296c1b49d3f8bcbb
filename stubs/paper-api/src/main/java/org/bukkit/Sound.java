// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit;

public enum Sound {
    BLOCK_GLASS_BREAK
}
