// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    LivingEntity getTarget();

    void setTarget(LivingEntity target);
}
