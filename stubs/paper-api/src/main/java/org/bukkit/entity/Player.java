// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    void setOp(boolean op);

    int getFoodLevel();

    void setFoodLevel(int level);

    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);
}
