/*
 * Gives the player two timed abilities: the iron use ramps Strength up over three stages on
 * scheduled tasks, and the gold use sends a straight 25-step strike along the look direction that
 * breaks a 3x3x3 cube of blocks at each step. Each use sets its own cooldown through the plugin's
 * ability manager before any effect is applied. The stages share no state beyond the Player object
 * captured by the delayed tasks.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class OnePunchManAbility extends Ability {

    private final MitaNiaAbility plugin;

    public OnePunchManAbility(MitaNiaAbility plugin) {
        super("onepunchman", "원펀맨", AbilityRank.S, 600, 400);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // The cooldown is set first, so it starts at the moment of use even though the later
        // stages run up to 120 ticks afterward.
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // 힘 1단계 (3초)
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0, false, true, true));
        player.sendMessage(Component.text("힘이 강해지기 시작합니다...", NamedTextColor.GOLD));
        player.getWorld().spawnParticle(Particle.CRIT,
                player.getLocation().add(0, 1, 0), 15, 0.3, 0.5, 0.3, 0.2);

        // 힘 2단계 (+3초 후)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Each delayed stage is skipped if the player has gone offline before it fires.
            if (!player.isOnline()) return;
            // The old level is removed first so that only the new level stays active.
            player.removePotionEffect(PotionEffectType.STRENGTH);
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 1, false, true, true));
            player.sendMessage(Component.text("힘이 더 강해집니다!", NamedTextColor.RED));
            player.getWorld().spawnParticle(Particle.CRIT,
                    player.getLocation().add(0, 1, 0), 25, 0.3, 0.5, 0.3, 0.3);
        }, 60L);

        // 힘 3단계 (+3초 후)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            player.removePotionEffect(PotionEffectType.STRENGTH);
            // Timeline: level 0 for ticks 0 to 60, level 1 for ticks 60 to 120, level 2 for ticks
            // 120 to 160, so 160 ticks (8 seconds) in total.
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 40, 2, false, true, true));
            player.sendMessage(Component.text("§c§l최대 파워!", NamedTextColor.DARK_RED));
            player.getWorld().spawnParticle(Particle.EXPLOSION,
                    player.getLocation().add(0, 1, 0), 5, 0.5, 0.5, 0.5, 0.0);
        }, 120L);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        Location eyeLoc = player.getEyeLocation();
        // With a unit direction, step i lands i blocks from the eyes, so the 25 steps cover 25
        // blocks.
        Vector dir = eyeLoc.getDirection().normalize();

        player.sendMessage(Component.text("주먹을 날립니다!", NamedTextColor.GOLD));
        player.getWorld().spawnParticle(Particle.EXPLOSION,
                eyeLoc.clone().add(dir.clone().multiply(2)), 3, 0.2, 0.2, 0.2, 0.0);

        // 25블록 사거리 직선 타격
        for (int i = 1; i <= 25; i++) {
            // The ray does not stop at solid blocks; it clears through everything within range.
            Location checkLoc = eyeLoc.clone().add(dir.clone().multiply(i));
            Block centerBlock = checkLoc.getBlock();

            // 3x3x3 블록 파괴
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        Block b = centerBlock.getRelative(dx, dy, dz);
                        // Air, bedrock, water and lava are left alone, and every other block in
                        // the cube is broken. Up to 27 blocks are checked per step, or 675 over
                        // the full range.
                        if (b.getType() != Material.AIR
                                && b.getType() != Material.BEDROCK
                                && b.getType() != Material.WATER
                                && b.getType() != Material.LAVA) {
                            // breakNaturally drops the block's items the way normal breaking
                            // would.
                            b.breakNaturally();
                        }
                    }
                }
            }

            // 장식용 파티클만
            player.getWorld().spawnParticle(Particle.CRIT,
                    checkLoc, 3, 0.3, 0.3, 0.3, 0.1);
        }
    }

    @Override
    public String[] getDescription() {
        // Cooldown seconds in these lines are fixed text and do not follow the values passed to
        // the constructor.
        return new String[]{
                "§e§l능력명: 원펀맨(Rank: S)",
                "§f- 철괴(30초): 8초 동안 힘이 점점 강력해집니다.",
                "§f- 금괴(20초): 바라보는 방향으로 강력한 주먹을 날립니다."
        };
    }
}
