// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

public interface Wolf extends Mob {
    boolean isTamed();

    void setTamed(boolean tamed);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer owner);

    void setSitting(boolean sitting);
}
