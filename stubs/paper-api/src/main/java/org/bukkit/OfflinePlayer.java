// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
