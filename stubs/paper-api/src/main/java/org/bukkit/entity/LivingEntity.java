// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;

import java.util.Collection;

/**
 * Declares getHealth, setHealth and getAttribute itself, where Paper's LivingEntity inherits them
 * from Damageable and Attributable.
 */
public interface LivingEntity extends Entity, ProjectileSource {
    Location getEyeLocation();

    double getHealth();

    void setHealth(double health);

    AttributeInstance getAttribute(Attribute attribute);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    Block getTargetBlockExact(int maxDistance);

    RayTraceResult rayTraceBlocks(double maxDistance);
}
