/*
 * Implements a B-rank ability: the iron use shrinks the player and grants speed and jump boost for
 * 10 seconds, and the gold use spawns 10 silverfish around them. The smallState set of player
 * UUIDs is shared by onIronUse, its delayed restore timer, isSmall and removePassive. Adding a
 * UUID to it blocks a second shrink, and both paths that remove it also reset the scale to 1.0 and
 * remove both effects. Each spawned silverfish is recorded in the public static silverfishOwners
 * map against its summoner's UUID.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Silverfish;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * B등급 - 앤트맨
 *
 * 철괴(35초): 10초 동안 몸집이 작아지며 속도 증가
 * 금괴(25초): 좀벌레 10마리 생성
 * 패시브: 좀벌레와 거미류의 공격을 받지 않음
 */
public class AntManAbility extends Ability {

    private final MitaNiaAbility plugin;
    // 작아진 플레이어 (속도 상승 상태)
    private final Set<UUID> smallState = new HashSet<>();

    public AntManAbility(MitaNiaAbility plugin) {
        // The two tick counts, 700 and 500, are 35 and 25 seconds at 20 ticks per second, matching
        // the iron and gold cooldowns described above.
        super("antman", "앤트맨", AbilityRank.B, 700, 500);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        UUID uuid = player.getUniqueId();
        // A second iron use while already small is refused before the cooldown is set, so it costs
        // the player nothing.
        if (smallState.contains(uuid)) {
            player.sendMessage(Component.text("이미 소형화 상태입니다.", NamedTextColor.RED));
            return;
        }

        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // 작아지기
        smallState.add(uuid);
        // 0.2 is one fifth of normal size; every restore path sets the scale back to 1.0.
        setScale(player, 0.2);
        // 200 ticks is the same 10 seconds after which the restore timer below first runs;
        // amplifier 2 means level III.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 2, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 200, 2, false, true, true));

        player.sendMessage(Component.text("10초 동안 몸이 작아집니다!", NamedTextColor.GREEN));
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 0.5, 0), 15, 0.2, 0.3, 0.2, 0);

        // 10초 후 복원
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            // A player who has left is restored once back online, checked every second.
            Player current = Bukkit.getPlayer(uuid);
            // Returning without cancelling keeps the timer alive, so the restore is tried again 20
            // ticks later.
            if (current == null) return;
            task.cancel();
            smallState.remove(uuid);
            setScale(current, 1.0);
            current.removePotionEffect(PotionEffectType.SPEED);
            current.removePotionEffect(PotionEffectType.JUMP_BOOST);
            current.sendMessage(Component.text("소형화 상태가 해제되었습니다.", NamedTextColor.GRAY));
        }, 200L, 20L);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // 좀벌레 10마리 생성
        Location loc = player.getLocation();
        for (int i = 0; i < 10; i++) {
            // Each offset is (random - 0.5) * 2, a value in [-1, 1) on x and z, so silverfish land
            // within one block of the player at the same height; clone leaves loc unchanged for
            // the next iteration and for the particle call.
            Location spawnLoc = loc.clone().add(
                (Math.random() - 0.5) * 2, 0, (Math.random() - 0.5) * 2);
            spawnSilverfish(player, spawnLoc);
        }

        player.sendMessage(Component.text("좀벌레 10마리를 소환했습니다!", NamedTextColor.GREEN));
        loc.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, loc.clone().add(0, 1, 0), 15, 0.5, 0.5, 0.5, 0);
    }

    private void spawnSilverfish(Player owner, Location loc) {
        Silverfish sf = (Silverfish) loc.getWorld().spawnEntity(loc, EntityType.SILVERFISH);
        // Keyed by the silverfish's UUID, so a silverfish's summoner can be looked up from the
        // entity alone.
        silverfishOwners.put(sf.getUniqueId(), owner.getUniqueId());
    }

    // 좀벌레 UUID -> 소유자 UUID
    public static final Map<UUID, UUID> silverfishOwners = new HashMap<>();

    private void setScale(Player player, double scale) {
        // A null attribute is skipped and any exception is swallowed, so a failure leaves the
        // player's size unchanged without stopping the ability.
        try {
            AttributeInstance attr = player.getAttribute(Attribute.GENERIC_SCALE);
            if (attr != null) {
                attr.setBaseValue(scale);
            }
        } catch (Exception ignored) {}
    }

    /**
     * 작아진 상태인지 확인
     */
    public boolean isSmall(UUID uuid) {
        return smallState.contains(uuid);
    }

    @Override
    public void applyPassive(Player player) {
        player.sendMessage(Component.text(
            "패시브: 좀벌레와 거미류의 공격을 받지 않습니다.",
            NamedTextColor.GREEN));
    }

    @Override
    public void removePassive(Player player) {
        UUID uuid = player.getUniqueId();
        // Ends the small state at once with the same reset steps as the timed restore.
        if (smallState.contains(uuid)) {
            smallState.remove(uuid);
            setScale(player, 1.0);
            player.removePotionEffect(PotionEffectType.SPEED);
            player.removePotionEffect(PotionEffectType.JUMP_BOOST);
        }
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 앤트맨(Rank: B)",
            "§f- 철괴(35초): 몸의 크기가 작아지고 빨라집니다.",
            "§f- 금괴(25초): 좀벌레를 본인 위치에 10마리를 소환합니다.",
            "§f- 패시브: 좀벌레와 거미류의 공격을 받지 않습니다."
        };
    }
}
