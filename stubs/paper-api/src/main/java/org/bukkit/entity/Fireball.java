// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile {
    Vector getDirection();

    void setDirection(Vector direction);

    void setYield(float yield);

    boolean isIncendiary();

    void setIsIncendiary(boolean incendiary);
}
