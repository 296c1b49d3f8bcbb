// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ProjectileHitEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Projectile entity;
    private final Entity hitEntity;
    private final Block hitBlock;

    public ProjectileHitEvent(Projectile entity, Entity hitEntity, Block hitBlock) {
        this.entity = entity;
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
    }

    public Projectile getEntity() {
        return entity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    public Block getHitBlock() {
        return hitBlock;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
