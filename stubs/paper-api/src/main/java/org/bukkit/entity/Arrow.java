// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

import java.util.List;

public interface Arrow extends Projectile {
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    List<PotionEffect> getCustomEffects();
}
