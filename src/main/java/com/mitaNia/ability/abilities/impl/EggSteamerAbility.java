/*
 * Implements the egg-steamer ability, whose actives spend eggs counted and removed across the
 * player's inventory. The iron use fires five snowballs in quick succession, each with a particle
 * trail, and records each one's shooter in eggShotBalls; onEggShotHit supplies the knockback and
 * fire a hit applies. The gold use puts the player into a 7-second state: eggSteamActive marks it,
 * eggSteamHits counts hits passed to recordEggSteamHit, and a particle task runs while the mark
 * exists. A task 140 ticks later clears the state and spawns one primed TNT per counted hit.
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
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EggSteamerAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 계란찜 상태 추적
    public static final Map<UUID, Long> eggSteamActive = new HashMap<>();
    /**
     * Always written and removed together with eggSteamActive, and holds the number of hits taken
     * during the current state.
     */
    public static final Map<UUID, Integer> eggSteamHits = new HashMap<>();

    public EggSteamerAbility(MitaNiaAbility plugin) {
        // 100 * 2 = 200 ticks is 10 seconds and 300 * 2 = 600 ticks is 30 seconds, matching the
        // description text.
        super("eggsteamer", "계란찜부", AbilityRank.A, 100 * 2, 300 * 2);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // 달걀 3개 확인 및 소모
        int eggCount = countEggs(player);
        // The egg check comes before the cooldown, so a failed attempt costs neither eggs nor
        // cooldown time.
        if (eggCount < 3) {
            player.sendMessage(Component.text("달걀이 3개 이상 필요합니다.", NamedTextColor.RED));
            return;
        }
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        removeEggs(player, 3);

        player.sendMessage(Component.text("계란찜을 5개 발사합니다!", NamedTextColor.YELLOW));

        // 0.2초 간격으로 5번 발사
        for (int i = 0; i < 5; i++) {
            final int delay = i;
            // Delays are 0, 4, 8, 12 and 16 ticks, which puts the five shots 0.2 seconds apart.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;
                Location eye = player.getEyeLocation();
                org.bukkit.util.Vector dir = eye.getDirection().normalize();
                // dir is cloned before scaling because dir.multiply(2.5) below changes dir in
                // place. Without the clone, the spawn offset would not stay at 1.5 blocks.
                Location spawnLoc = eye.clone().add(dir.clone().multiply(1.5));

                org.bukkit.entity.Snowball ball = player.getWorld().spawn(spawnLoc,
                    org.bukkit.entity.Snowball.class);
                ball.setShooter(player);
                ball.setVelocity(dir.multiply(2.5));

                // 발사한 플레이어 추적
                eggShotBalls.put(ball.getUniqueId(), player.getUniqueId());

                // 파티클 추적
                // The trail timer stops itself once the snowball is no longer valid.
                Bukkit.getScheduler().runTaskTimer(plugin, t -> {
                    if (!ball.isValid()) { t.cancel(); return; }
                    ball.getWorld().spawnParticle(Particle.DUST,
                        ball.getLocation(), 3,
                        new Particle.DustOptions(Color.YELLOW, 1.0f));
                }, 0, 1);

            }, delay * 4L);
        }
    }

    @Override
    public void onGoldUse(Player player) {
        // 달걀 7개 확인 및 소모
        int eggCount = countEggs(player);
        if (eggCount < 7) {
            player.sendMessage(Component.text("달걀이 7개 이상 필요합니다.", NamedTextColor.RED));
            return;
        }
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        removeEggs(player, 7);

        UUID uuid = player.getUniqueId();
        // Only the key's presence matters to the particle loop and to recordEggSteamHit, which
        // ignore the stored end time.
        long endTime = System.currentTimeMillis() + 7000L;
        eggSteamActive.put(uuid, endTime);
        // Resets the counter so hits from an earlier state are not carried over.
        eggSteamHits.put(uuid, 0);

        // 나약함 I, 구속 I, 재생 I
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 140, 0, false, true, true));
        // 140 ticks matches both the 7000 ms window and the 140L delay of the end task; amplifier
        // 0 means level I.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 140, 0, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 140, 0, false, true, true));

        player.sendMessage(Component.text("계란찜 상태가 됩니다! 7초 후 맞은 횟수만큼 TNT가 생성됩니다!",
            NamedTextColor.YELLOW));

        // 도넛 파티클 (2틱마다)
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            // The ring stops when the player logs off or when the end task removes the key, at
            // most 2 ticks later.
            if (!player.isOnline() || !eggSteamActive.containsKey(uuid)) {
                task.cancel();
                return;
            }
            Location loc = player.getLocation().add(0, 1, 0);
            // Eight points at radius 0.8 form a ring above and below a point 1 block over the
            // feet, with yellow dust at +0.5 and black dust at -0.5.
            for (int i = 0; i < 8; i++) {
                double angle = 2 * Math.PI * i / 8;
                double r = 0.8;
                // 노란 상단
                loc.getWorld().spawnParticle(Particle.DUST,
                    loc.clone().add(Math.cos(angle) * r, 0.5, Math.sin(angle) * r), 1,
                    new Particle.DustOptions(Color.YELLOW, 1.0f));
                // 검은 하단
                loc.getWorld().spawnParticle(Particle.DUST,
                    loc.clone().add(Math.cos(angle) * r, -0.5, Math.sin(angle) * r), 1,
                    new Particle.DustOptions(Color.BLACK, 1.0f));
            }
            // 초록 기운
            loc.getWorld().spawnParticle(Particle.DUST, loc, 2,
                new Particle.DustOptions(Color.GREEN, 0.5f));
        }, 0, 2);

        // 7초 후 TNT 생성
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // If the player is offline, both entries are cleared so no stale state remains, and no
            // TNT is spawned.
            if (!player.isOnline()) {
                eggSteamActive.remove(uuid);
                eggSteamHits.remove(uuid);
                return;
            }
            int hits = eggSteamHits.getOrDefault(uuid, 0);
            // Removing the key also stops further hit counting and ends the particle task on its
            // next run.
            eggSteamActive.remove(uuid);
            eggSteamHits.remove(uuid);

            // 상태 해제
            player.removePotionEffect(PotionEffectType.WEAKNESS);
            player.removePotionEffect(PotionEffectType.SLOWNESS);
            player.removePotionEffect(PotionEffectType.REGENERATION);

            player.sendMessage(Component.text("계란찜 상태 해제! 맞은 횟수: " +
                hits + " → TNT " + hits + "개 생성!", NamedTextColor.YELLOW));

            // Amplifier 9 is Resistance X for 100 ticks, outlasting the 80-tick fuse of the TNT
            // they spawn, so the player is shielded from it; it is given only when at least one
            // TNT will appear.
            if (hits > 0) {
                // 저항 X (5초)
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 9, false, false, true));
            }

            // TNT 생성
            Location loc = player.getLocation();
            // Each TNT is placed within ±1 block of the player on both horizontal axes. Zero hits
            // spawns none.
            for (int i = 0; i < hits; i++) {
                loc.getWorld().spawn(
                    loc.clone().add((Math.random() - 0.5) * 2, 0, (Math.random() - 0.5) * 2),
                    TNTPrimed.class
                );
            }
        }, 140L);
    }

    // 계란찜 상태에서 맞은 횟수 기록
    public static void recordEggSteamHit(UUID uuid) {
        // Hits count only while the state is active. merge with Integer::sum turns an absent or 0
        // count into 1, then 1 into 2, and so on.
        if (eggSteamActive.containsKey(uuid)) {
            eggSteamHits.merge(uuid, 1, Integer::sum);
        }
    }

    // 계란총 발사된 계란 추적
    public static final Map<UUID, UUID> eggShotBalls = new HashMap<>();

    // 계란총 명중 시 넉백 처리
    public static void onEggShotHit(LivingEntity victim, Player shooter) {
        // The horizontal part of the direction becomes a unit vector, then Y is forced to 0.4 and
        // everything is scaled by 1.8. A victim due east of the shooter gets (1, 0.4, 0) * 1.8 =
        // (1.8, 0.72, 0).
        org.bukkit.util.Vector dir = victim.getLocation().toVector()
            .subtract(shooter.getLocation().toVector())
            .normalize().setY(0.4).multiply(1.8);
        victim.setVelocity(dir);
        // 20 * 3 = 60 ticks of fire, i.e. 3 seconds.
        victim.setFireTicks(20 * 3); // 3초 불
        victim.getWorld().spawnParticle(Particle.FLAME,
            victim.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.05);
    }

    // 계란 지급
    public static void giveEggPassive(Player player) {
        // Bukkit's addItem returns whatever did not fit. That return value is ignored here, so a
        // full inventory simply gets no egg.
        player.getInventory().addItem(new ItemStack(org.bukkit.Material.EGG, 1));
    }

    private int countEggs(Player player) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            // Empty slots come back as null and are skipped; amounts are summed across all stacks.
            if (item != null && item.getType() == org.bukkit.Material.EGG) {
                count += item.getAmount();
            }
        }
        return count;
    }

    private void removeEggs(Player player, int amount) {
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        // Removal walks the slots in order, clearing whole stacks and trimming the last one.
        // Asking for 3 with stacks of 2 and 5 clears the first, leaving 1 to remove, then sets the
        // second to 4. It relies on getContents indices matching setItem slots.
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack item = contents[i];
            if (item != null && item.getType() == org.bukkit.Material.EGG) {
                if (item.getAmount() <= remaining) {
                    remaining -= item.getAmount();
                    player.getInventory().setItem(i, null);
                } else {
                    item.setAmount(item.getAmount() - remaining);
                    remaining = 0;
                }
            }
        }
    }

    @Override
    public void applyPassive(Player player) {
        // Only announces the passive to the player; the egg itself is added by giveEggPassive.
        player.sendMessage(Component.text("패시브: 2초마다 달걀을 얻습니다.", NamedTextColor.YELLOW));
    }

    @Override
    public String[] getDescription() {
        // The § codes set colour and bold, and the cooldown seconds quoted equal the tick values
        // divided by 20.
        return new String[]{
            "§e§l능력명: 계란찜부(Rank: A)",
            "§f- 철괴(10초): 달걀 3개를 소모하고 바라보는 방향으로 계란찜을 발사합니다. 계란찜을 맞은 플레이어는 화상을 입고 멀리 밀려납니다.",
            "§f- 금괴(30초): 계란찜으로 변합니다. 7초가 지나면 맞은 횟수 만큼 TNT가 생성됩니다.",
            "§f- 패시브: 2초마다 달걀을 얻습니다."
        };
    }
}
