// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class RayTraceResult {
    private final Block hitBlock;
    private final Entity hitEntity;

    /**
     * Paper's constructor also takes a required hit position.
     */
    public RayTraceResult(Block hitBlock, Entity hitEntity) {
        this.hitBlock = hitBlock;
        this.hitEntity = hitEntity;
    }

    public Block getHitBlock() { return hitBlock; }
    public Entity getHitEntity() { return hitEntity; }
}
