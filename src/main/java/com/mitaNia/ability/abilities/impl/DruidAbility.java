/*
 * Gives the druid ability its two actives. The iron use spawns five creepers and five husks around
 * the caster and records each mob's owner in a static map shared by all instances. The gold use
 * fixes a point at the caster's feet and starts a one-tick repeating task that draws a rotating
 * ring and periodically grants regeneration to nearby living entities. A second task scheduled 200
 * ticks later cancels it. Both uses start their cooldown through the plugin's ability manager
 * before doing anything else.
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DruidAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 소환된 크리퍼/허스크 추적
    public static final Map<UUID, UUID> druidMobs = new HashMap<>(); // mobUuid -> ownerUuid

    public DruidAbility(MitaNiaAbility plugin) {
        // Cooldowns are in ticks. 300 * 2 = 600 ticks is 30 seconds at 20 ticks per second, and
        // 400 * 2 = 800 ticks is 40 seconds, which match the figures in getDescription.
        super("druid", "드루이드", AbilityRank.C, 300 * 2, 400 * 2);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // There is no precondition, so every iron use starts the cooldown and always spawns all
        // ten mobs.
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        Location loc = player.getLocation();
        World world = loc.getWorld();

        // 크리퍼 5마리 소환 (주변 랜덤 위치)
        for (int i = 0; i < 5; i++) {
            // Each horizontal offset is (random - 0.5) * 3, which lies in [-1.5, 1.5). Mobs
            // therefore land within 1.5 blocks of the caster on each axis, at the caster's own
            // height.
            Location spawnLoc = loc.clone().add(
                (Math.random() - 0.5) * 3,
                0,
                (Math.random() - 0.5) * 3
            );
            org.bukkit.entity.Creeper creeper = (org.bukkit.entity.Creeper)
                world.spawnEntity(spawnLoc, org.bukkit.entity.EntityType.CREEPER);
            // Keyed by the mob's UUID with the summoner's UUID as the value, so code holding only
            // the mob can find which player summoned it.
            druidMobs.put(creeper.getUniqueId(), player.getUniqueId());
        }

        // 허스크 5마리 소환
        for (int i = 0; i < 5; i++) {
            Location spawnLoc = loc.clone().add(
                (Math.random() - 0.5) * 3,
                0,
                (Math.random() - 0.5) * 3
            );
            org.bukkit.entity.Husk husk = (org.bukkit.entity.Husk)
                world.spawnEntity(spawnLoc, org.bukkit.entity.EntityType.HUSK);
            druidMobs.put(husk.getUniqueId(), player.getUniqueId());
        }

        player.sendMessage(Component.text("크리퍼 5마리와 허스크 5마리를 소환했습니다!", NamedTextColor.GREEN));
        // add changes loc in place; this works only because both spawn loops have already finished
        // using it.
        world.spawnParticle(Particle.HAPPY_VILLAGER, loc.add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // Cloned so the field stays where it was cast even if the player walks away during the 10
        // seconds.
        Location center = player.getLocation().clone();
        int radius = 3; // 블럭 반경

        player.sendMessage(Component.text("10초 동안 회복 필드를 설치합니다!", NamedTextColor.GREEN));

        // A one-element array lets the lambda increment the counter, since captured locals must be
        // effectively final.
        int[] elapsed = {0};
        var task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            elapsed[0]++;
            // 회전하는 파티클
            double angle = elapsed[0] * 0.3;
            for (int i = 0; i < 8; i++) {
                double a = angle + (2 * Math.PI * i / 8);
                Location pLoc = center.clone().add(Math.cos(a) * radius, 0.5, Math.sin(a) * radius);
                center.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, pLoc, 1, 0, 0, 0, 0);
            }
            center.getWorld().spawnParticle(Particle.HEART,
                center.clone().add(0, 1, 0), 2, 0.3, 0.3, 0.3, 0);

            // 40틱마다 범위 내 생명체에 재생 효과 부여
            if (elapsed[0] % 40 == 0) {
                for (Entity e : center.getWorld().getNearbyEntities(center, radius, radius, radius)) {
                    if (e instanceof LivingEntity le) {
                        le.addPotionEffect(new PotionEffect(
                            PotionEffectType.REGENERATION, 50, 1, false, false, true));
                    }
                }
            }
        }, 0, 1);

        // 10초(200틱) 후 종료
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Stops the repeating task through the handle returned by runTaskTimer, then marks the
            // end with smoke.
            task.cancel();
            center.getWorld().spawnParticle(Particle.SMOKE,
                center.clone().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.05);
        }, 200L);
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 드루이드(Rank: C)",
            "§f- 철괴(30초): 크리퍼 5마리와 허스크 5마리를 소환한다.",
            "§f- 금괴(40초): 본인 주위에 회복장을 설치하여, 체력 회복을 시킬 수 있습니다."
        };
    }
}
