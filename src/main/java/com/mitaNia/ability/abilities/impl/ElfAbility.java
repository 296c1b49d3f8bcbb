/*
 * Implements the elf ability, whose two actives both start their cooldown first and then schedule
 * projectiles along the player's current aim. The iron use fires ten arrows carrying weakness, and
 * the gold use fires five snowballs. Each gold-use snowball's UUID goes into the static
 * elfSnowballs map, and registerPlayerSnowball adds a snowball thrown directly by the player to
 * the same map.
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
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class ElfAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 나뭇잎 눈덩이 추적
    public static final Map<UUID, Boolean> elfSnowballs = new HashMap<>();

    public ElfAbility(MitaNiaAbility plugin) {
        // Both cooldowns are 200 * 2 = 400 ticks, or 20 seconds, matching the description.
        super("elf", "엘프", AbilityRank.B, 200 * 2, 200 * 2);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // 나약함의 화살 10번 발사 (0.1초 간격이므로 2틱 간격 반복)
        for (int i = 0; i < 10; i++) {
            final int delay = i;
            // Delays are 0, 2, 4, …, 18 ticks, so the ten arrows leave over about 0.9 seconds.
            // Each one reads the aim at that moment, so turning while firing spreads the volley.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;
                Location eyeLoc = player.getEyeLocation();
                Vector dir = eyeLoc.getDirection().normalize();
                // The clone keeps the 1.5-block spawn offset separate from the later dir.multiply,
                // which changes dir in place.
                Location spawnLoc = eyeLoc.clone().add(dir.clone().multiply(1.5));

                Arrow arrow = player.getWorld().spawn(spawnLoc, Arrow.class);
                arrow.setShooter(player);

                // 나약함 화살 (연사)
                arrow.addCustomEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20 * 5, 1), true);
                // The custom effect above is Weakness II (amplifier 1) for 20 * 5 = 100 ticks, and
                // true lets it replace an existing effect of that type. The speed is 3.0 because
                // dir is unit length.
                arrow.setVelocity(dir.multiply(3.0));

                player.getWorld().spawnParticle(Particle.CRIT, spawnLoc, 3, 0.1, 0.1, 0.1, 0.05);
            }, delay * 2L);
        }

        player.sendMessage(Component.text("나약함의 화살 10발을 발사합니다!", NamedTextColor.GREEN));
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // 눈덩이 5개를 0.7초(14틱) 간격으로 발사
        for (int i = 0; i < 5; i++) {
            final int delay = i;
            // Delays are 0, 14, 28, 42 and 56 ticks, so the last snowball leaves 2.8 seconds after
            // use. A player who logs off before then skips the remaining shots.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;
                Location eyeLoc = player.getEyeLocation();
                Vector dir = eyeLoc.getDirection().normalize();
                Location spawnLoc = eyeLoc.clone().add(dir.clone().multiply(1.5));

                Snowball snowball = player.getWorld().spawn(spawnLoc, Snowball.class);
                snowball.setShooter(player);
                snowball.setVelocity(dir.multiply(2.5));

                // 나뭇잎 눈덩이 표시
                elfSnowballs.put(snowball.getUniqueId(), true);

                player.getWorld().spawnParticle(Particle.SNOWFLAKE, spawnLoc, 5, 0.1, 0.1, 0.1, 0.05);
            }, delay * 14L);
        }

        // Sent at once, before any of the delayed snowballs are thrown.
        player.sendMessage(Component.text("나뭇잎 눈덩이를 발사합니다!", NamedTextColor.GREEN));
    }

    // 플레이어가 직접 던진 눈덩이 등록
    public void registerPlayerSnowball(UUID snowballUuid) {
        // Stores the same true marker used for gold-use snowballs, so a hand-thrown snowball looks
        // identical in the map.
        elfSnowballs.put(snowballUuid, true);
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 엘프(Rank: B)",
            "§f- 철괴(20초): 바라보는 방향으로 나약함의 화살을 10번 발사합니다.",
            "§f- 금괴(20초): 바라본 방향으로 나뭇잎을 던져 진행 경로를 방해할 수 있습니다.",
            "§f- 패시브: 직접 던진 눈덩이도 나뭇잎을 설치합니다."
        };
    }
}
