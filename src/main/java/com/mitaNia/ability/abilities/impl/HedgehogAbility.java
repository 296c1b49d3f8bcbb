/*
 * Gives a player two combat actions. The iron action opens an 8-second thorn window in
 * thornActive, during which onHitByPlayer poisons any player who hits the owner. The gold action
 * fires 90 arrows spread evenly over a sphere from the eye position. thornActive holds absolute
 * millisecond expiry times per owner and belongs to this instance; isThornActive reads it and a
 * 160-tick task removes the entry.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class HedgehogAbility extends Ability {

    private final MitaNiaAbility plugin;
    private final Map<UUID, Long> thornActive = new HashMap<>(); // owner -> expire

    public HedgehogAbility(MitaNiaAbility plugin) {
        super("hedgehog", "고슴도치", AbilityRank.B, 400, 500);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        UUID uuid = player.getUniqueId();
        // 8000 ms matches the 160-tick removal task at 20 ticks per second.
        thornActive.put(uuid, System.currentTimeMillis() + 8000); // 8초

        player.sendMessage(Component.text("8초 동안 독가시가 활성화됩니다!", NamedTextColor.GREEN));
        player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1, 0), 20, 0.4, 0.5, 0.4, 0.05);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Removes the entry and notifies, also when the task runs at or just after the
            // wall-clock expiry.
            if (thornActive.containsKey(uuid)) {
                thornActive.remove(uuid);
                if (player.isOnline())
                    player.sendMessage(Component.text("독가시가 비활성화되었습니다.", NamedTextColor.GRAY));
            }
        }, 160L);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        // 사방으로 화살 90개를 구면에 고르게 발사
        Location center = player.getEyeLocation();
        World world = player.getWorld();
        int N = 90;
        double goldenRatio = (1 + Math.sqrt(5)) / 2;
        // Directions follow a golden-angle spiral: each step turns theta by 2π/φ, and cos(phi)
        // steps evenly from 1 - 1/90 ≈ 0.989 at i = 0 to -0.989 at i = 89. The 90 directions
        // therefore run from near straight up to near straight down without clustering at the
        // poles.
        for (int i = 0; i < N; i++) {
            double theta = 2 * Math.PI * i / goldenRatio;
            double phi = Math.acos(1 - 2.0 * (i + 0.5) / N);
            double x = Math.sin(phi) * Math.cos(theta);
            double y = Math.cos(phi);
            double z = Math.sin(phi) * Math.sin(theta);
            // The components already form a unit vector, so normalize only removes rounding error
            // before the scaling to 2.5 blocks per tick.
            org.bukkit.util.Vector dir = new org.bukkit.util.Vector(x, y, z).normalize();
            Arrow arrow = world.spawn(center, Arrow.class);
            // Setting the shooter makes the player the source of each arrow's hits.
            arrow.setShooter(player);
            arrow.setVelocity(dir.multiply(2.5));
        }
        world.spawnParticle(Particle.CRIT, center, 30, 0.5, 0.5, 0.5, 0.1);
        player.sendMessage(Component.text("사방으로 화살 90발을 발사합니다!", NamedTextColor.GREEN));
    }

    public boolean isThornActive(UUID uuid) {
        Long exp = thornActive.get(uuid);
        // The strict comparison against the wall clock ends the window on time even if the removal
        // task runs late.
        return exp != null && System.currentTimeMillis() < exp;
    }

    public void onHitByPlayer(Player hedgehog, Player attacker) {
        if (!isThornActive(hedgehog.getUniqueId())) return;
        // 독 5
        attacker.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 4, false, true, true));
        attacker.sendMessage(Component.text("독가시에 찔렸습니다!", NamedTextColor.DARK_GREEN));
        hedgehog.getWorld().spawnParticle(Particle.CRIT, hedgehog.getLocation().add(0, 1, 0), 8, 0.3, 0.3, 0.3, 0.05);
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 고슴도치(Rank: B)",
            "§f- 철괴(20초): 8초동안 몸에 독가시를 두릅니다. 그 시간동안에 당신을 타격한 상대는 독에 걸립니다.",
            "§f- 금괴(25초): 사방으로 화살을 여러 발 발사합니다."
        };
    }
}
