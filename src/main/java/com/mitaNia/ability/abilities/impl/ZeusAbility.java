/*
 * Gives a Zeus ability two lightning attacks that run over several ticks through the Bukkit
 * scheduler. The iron use strikes 30 times, once per tick, at random points within 3 blocks of the
 * player. The gold use strikes 20 points spaced one block apart along the player's view line, each
 * snapped to the ground by findGround. Every scheduled task stops quietly if the player has gone
 * offline.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * 제우스 (Rank: B)
 *
 * - 철괴 (15초): 저항 5(1.5초), 화염 저항(6초)
 *   + 반경 3블록 내 무작위 위치에 1틱 간격으로 번개가 30회 떨어집니다.
 *
 * - 금괴 (25초): 저항 5, 화염 저항
 *   + 바라보는 직선 방향으로 20블록까지 번개가 떨어집니다.
 */
public class ZeusAbility extends Ability {

    private final MitaNiaAbility plugin;

    public ZeusAbility(MitaNiaAbility plugin) {
        super("zeus", "제우스", AbilityRank.B, 300, 500);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // 30 ticks is 1.5 seconds of Resistance V (amplifier 4); 120 ticks is 6 seconds of fire
        // resistance.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 30, 4, false, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 120, 0, false, false, true));

        // A single Random is shared by all 30 tasks.
        Random random = new Random();
        for (int i = 0; i < 30; i++) {
            final int delay = i;
            // Delays run from 0 to 29 ticks, so the strikes fall on consecutive ticks over about
            // 1.5 seconds.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;

                // The angle and distance are each uniform, so points cluster nearer the centre
                // than an even spread by area would. The location is read anew each tick, so the
                // strikes follow a moving player.
                double angle = random.nextDouble() * Math.PI * 2;
                double dist = random.nextDouble() * 3.0;
                Location loc = player.getLocation().clone().add(
                        Math.cos(angle) * dist,
                        0,
                        Math.sin(angle) * dist
                );

                player.getWorld().strikeLightning(loc);
                player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, loc, 5, 0.1, 0.1, 0.1, 0.1);
            }, delay);
        }
    }

    @Override
    public void onGoldUse(Player player) {
        // The eye location and direction are captured once, so all 20 strikes follow the line from
        // where the player stood when the ability was used.
        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection().normalize();

        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 25, 4, false, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 85, 0, false, false, true));

        // Strike i lands i blocks along the line, i ticks later, so the 20th lands 1 second after
        // use.
        for (int i = 1; i <= 20; i++) {
            final int idx = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;

                Location loc = eyeLoc.clone().add(dir.clone().multiply(idx));
                // Floors Y to the block row before the ground search.
                loc.setY(loc.getBlockY());

                Location ground = findGround(loc);
                if (ground != null) {
                    player.getWorld().strikeLightning(ground);
                    player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, ground, 10, 0.3, 0.5, 0.3, 0.2);
                }
            }, i * 1L);
        }
    }

    /**
     * Scans 11 blocks from 5 above down to 5 below. It returns the spot just above the first solid
     * block, or loc unchanged if none is found. From Y 64 with solid ground at 62, it returns 63.
     * But a solid block at 68 is found first and gives 69.
     */
    private Location findGround(Location loc) {
        for (int y = loc.getBlockY() + 5; y >= loc.getBlockY() - 5; y--) {
            Location check = loc.clone();
            check.setY(y);
            if (check.getBlock().getType().isSolid()) {
                return check.clone().add(0, 1, 0);
            }
        }
        return loc;
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 제우스(Rank: B)",
                "§f- 철괴(15초): 본인 주위로 빠르게 번개를 30회 떨어뜨립니다.",
                "§f- 금괴(25초): 바라본 직선 방향으로 번개를 강력하게 떨어뜨립니다."
        };
    }
}
