/*
 * Gives the A-rank vampire ability. The iron action opens an 8-second window in which hits
 * reported through recordHit are counted per player UUID, then turns the count into seconds of
 * Regeneration. The gold action spawns seven bats and, 30 seconds later, poisons players near the
 * caster. The two maps are the state shared between onIronUse, its delayed task and recordHit, and
 * hits count only while the caster's ironActive entry is true.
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
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VampireAbility extends Ability {

    private final MitaNiaAbility plugin;
    /**
     * Per-caster hit tally, reset to 0 when the window opens and removed when it closes.
     */
    private final Map<UUID, Integer> hitCounts = new HashMap<>();
    private final Map<UUID, Boolean> ironActive = new HashMap<>();

    public VampireAbility(MitaNiaAbility plugin) {
        super("vampire", "뱀파이어", AbilityRank.A, 600, 800);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // 철괴(30초): 8초 동안 때린 횟수만큼의 초 동안 재생
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        UUID uuid = player.getUniqueId();
        hitCounts.put(uuid, 0);
        ironActive.put(uuid, true);
        player.sendMessage(Component.text("8초 동안 타격 횟수를 기록합니다.", NamedTextColor.LIGHT_PURPLE));
        player.getWorld().spawnParticle(Particle.CRIMSON_SPORE,
                player.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.1);

        // 160 ticks is the 8-second window; the flag is switched off first so hits arriving after
        // it are ignored.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            ironActive.put(uuid, false);
            // Example: 6 recorded hits give 6 × 20 = 120 ticks, which is 6 seconds of Regeneration
            // I, plus 6 heart particles. With 0 hits or an offline caster nothing is applied,
            // though the tally is still cleared.
            int hits = hitCounts.getOrDefault(uuid, 0);
            hitCounts.remove(uuid);
            if (hits > 0 && player.isOnline()) {
                int regenTicks = hits * 20;
                player.addPotionEffect(new PotionEffect(
                        PotionEffectType.REGENERATION, regenTicks, 0, false, true, true));
                player.sendMessage(Component.text("타격 " + hits + "회 → 재생 " + hits + "초!", NamedTextColor.RED));
                player.getWorld().spawnParticle(Particle.HEART,
                        player.getLocation().add(0, 1, 0), hits, 0.3, 0.5, 0.3, 0.0);
            }
        }, 160L);
    }

    @Override
    public void onGoldUse(Player player) {
        // 금괴(40초): 주변 플레이어 30초 후 독 부여 + 능력 사용시 박쥐 7마리 소환
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        Location loc = player.getLocation();
        for (int i = 0; i < 7; i++) {
            // Each bat spawns up to one block away on x and z and one block up from the cast-time
            // location.
            Bat bat = (Bat) loc.getWorld().spawnEntity(
                    loc.clone().add((Math.random() - 0.5) * 2, 1, (Math.random() - 0.5) * 2),
                    EntityType.BAT);
            bat.setTarget(null);
        }
        player.sendMessage(Component.text("박쥐 7마리를 소환했습니다! 30초 후 주변 플레이어에게 독을 부여합니다.", NamedTextColor.DARK_PURPLE));
        player.getWorld().spawnParticle(Particle.SQUID_INK,
                loc.add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.1);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            // The box is taken around where the caster stands when the delay ends, not where the
            // bats spawned. Each other player inside gets Poison III (amplifier 2) for 140 ticks,
            // 7 s.
            for (Entity e : player.getNearbyEntities(3, 3, 3)) {
                if (e instanceof Player target && !target.equals(player)) {
                    target.addPotionEffect(new PotionEffect(
                            PotionEffectType.POISON, 140, 2, false, true, true));
                    target.sendMessage(Component.text("독이 퍼집니다!", NamedTextColor.DARK_GREEN));
                }
            }
            player.sendMessage(Component.text("주변 플레이어에게 독이 부여되었습니다.", NamedTextColor.DARK_PURPLE));
        }, 600L); // 30초
    }

    public void recordHit(UUID uuid) {
        // Boolean.TRUE.equals treats a missing entry like false, so players who never cast get no
        // tally.
        if (Boolean.TRUE.equals(ironActive.get(uuid))) {
            hitCounts.merge(uuid, 1, Integer::sum);
        }
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 뱀파이어(Rank: A)",
                "§f- 철괴(30초): 능력을 사용하고 8초 동안 타격한 횟수에 비례한 시간 동안 체력 회복을 할 수 있습니다.",
                "§f- 금괴(40초): 주변 모든 플레이어에게 30초 후에 독을 부여하는 저주를 겁니다. 그리고 능력을 사용하면 본인 주위에 박쥐를 소환합니다.",
                "§f- 패시브: 박쥐가 본인 주위에 5마리 이상 있다면 힘이 세집니다."
        };
    }
}
