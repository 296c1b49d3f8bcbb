// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

/** Each type names the interface its entities implement; living types without their own here use LivingEntity. */
public enum EntityType {
    PLAYER(Player.class, false), BAT(Bat.class, true), WOLF(Wolf.class, true), CHICKEN(Chicken.class, true),
    SILVERFISH(Silverfish.class, true), CREEPER(Creeper.class, true), HUSK(Husk.class, true),
    SPIDER(LivingEntity.class, true), CAVE_SPIDER(LivingEntity.class, true), ARMOR_STAND(LivingEntity.class, true),
    TNT(TNTPrimed.class, true), ARROW(Arrow.class, true), SNOWBALL(Snowball.class, true), FIREBALL(Fireball.class, true),
    /**
     * Paper maps these to ItemFrame, GlowItemFrame and Painting, but this stub uses Entity.
     */
    SMALL_FIREBALL(SmallFireball.class, true), ITEM_FRAME(Entity.class, true), GLOW_ITEM_FRAME(Entity.class, true),
    PAINTING(Entity.class, true), ITEM(Item.class, false), LIGHTNING_BOLT(LightningStrike.class, false),
    FISHING_BOBBER(FishHook.class, false);

    private final Class<? extends Entity> entityClass;
    private final boolean spawnable;

    EntityType(Class<? extends Entity> entityClass, boolean spawnable) {
        this.entityClass = entityClass;
        this.spawnable = spawnable;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isSpawnable() {
        return spawnable;
    }
}
