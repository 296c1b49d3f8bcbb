/*
 * Gives a player a timed freeze state and a one-shot conversion of nearby ground. The iron action
 * stores an expiry 20 seconds ahead in freezeActive and schedules a task that clears it. While the
 * state is active, onHitEnemy puts slowness on each struck player and records them in
 * frozenTargets, and onHitReceived ends the state early. Outside listeners must call these two hit
 * methods for the state to have any effect. The gold action turns listed ground blocks within 15
 * blocks into blue ice. removePassive strips slowness from the recorded targets and clears both
 * maps for that player.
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
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class IceMageAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 얼음땡 상태
    private final Map<UUID, Long> freezeActive = new HashMap<>();
    // 발동 후 맞힌 적들 추적 (능력 해제 시 구속 제거용)
    private final Map<UUID, Set<UUID>> frozenTargets = new HashMap<>();

    public IceMageAbility(MitaNiaAbility plugin) {
        super("icemage", "빙결술사", AbilityRank.B, 800, 400);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        UUID uuid = player.getUniqueId();
        // The state is stored as an expiry time in milliseconds. isFreezeActive compares against
        // that time, so the state ends on schedule even if the cleanup task below runs late.
        freezeActive.put(uuid, System.currentTimeMillis() + 20000L);

        player.sendMessage(Component.text("20초 동안 얼음땡 상태가 발동됩니다! 적을 타격하면 얼려버립니다.", NamedTextColor.AQUA));
        player.getWorld().spawnParticle(Particle.SNOWFLAKE,
                player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.05);

        // 400 ticks is 20 seconds at the normal rate of 20 ticks per second, which matches the
        // 20000 ms expiry.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // If the state was already ended by a hit, the entry is gone and no second message is
            // sent.
            if (freezeActive.containsKey(uuid)) {
                freezeActive.remove(uuid);
                // The lambda holds the Player object itself, so the end message is sent only if
                // that player is still online when the task runs.
                if (player.isOnline()) {
                    player.sendMessage(Component.text("얼음땡 상태가 해제되었습니다.", NamedTextColor.GRAY));
                }
            }
        }, 400L);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        Location center = player.getLocation();
        // The radius is 15, as the description says.
        int radius = 15;
        int count = 0;

        // Only these types are changed. Blocks of any other type, including existing blue ice, are
        // left alone, so count equals the number of blocks actually converted.
        Set<Material> convertible = Set.of(
                Material.DIRT, Material.GRASS_BLOCK, Material.COARSE_DIRT,
                Material.ROOTED_DIRT, Material.PODZOL, Material.MYCELIUM, Material.DIRT_PATH,
                Material.STONE, Material.COBBLESTONE, Material.GRANITE, Material.DIORITE,
                Material.ANDESITE, Material.DEEPSLATE, Material.COBBLED_DEEPSLATE,
                Material.SAND, Material.RED_SAND, Material.GRAVEL
        );

        // 31³ ≈ 29,800 positions are checked in one tick; about 14,000 fall inside the sphere.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Strict sphere test on block offsets: (15,0,0) is included, (15,1,0) is not.
                    if (x * x + y * y + z * z <= radius * radius) {
                        // Offsets are added to the player's block coordinates, so the sphere is
                        // centered on the block the player stands in.
                        Block b = center.getWorld().getBlockAt(
                                center.getBlockX() + x,
                                center.getBlockY() + y,
                                center.getBlockZ() + z
                        );
                        if (convertible.contains(b.getType())) {
                            b.setType(Material.BLUE_ICE);
                            count++;
                        }
                    }
                }
            }
        }

        player.getWorld().spawnParticle(Particle.SNOWFLAKE,
                center.clone().add(0, 1, 0), 60, 2.0, 1.0, 2.0, 0.05);
        player.sendMessage(Component.text("반경 " + radius + "칸 내 " + count + "개 블록을 푸른얼음으로 바꿨습니다!", NamedTextColor.AQUA));
    }

    // 얼음땡 상태인지 확인
    public boolean isFreezeActive(UUID uuid) {
        // Returns false when there is no entry or when the stored time has passed, so a leftover
        // entry counts as inactive.
        Long exp = freezeActive.get(uuid);
        if (exp == null) return false;
        return System.currentTimeMillis() < exp;
    }

    // 타격 적중 처리
    public void onHitEnemy(Player iceMage, Player target) {
        // Hits outside the active window are ignored completely. Inside it, amplifier 6 means
        // Slowness 7, and a duration of Integer.MAX_VALUE ticks keeps it on for practical
        // purposes. The target's UUID is recorded so that removePassive can lift the effect later.
        if (!isFreezeActive(iceMage.getUniqueId())) return;

        // Slowness 7 영구
        target.addPotionEffect(new PotionEffect(
                PotionEffectType.SLOWNESS, Integer.MAX_VALUE, 6, false, true, true));

        target.sendMessage(Component.text("빙결술사에게 얼어버렸습니다! 이동이 불가능합니다.", NamedTextColor.AQUA));
        iceMage.sendMessage(Component.text(target.getName() + "을(를) 얼렸습니다!", NamedTextColor.AQUA));

        target.getWorld().spawnParticle(Particle.SNOWFLAKE,
                target.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.05);

        // 맞힌 적 기록
        frozenTargets.computeIfAbsent(iceMage.getUniqueId(), k -> new HashSet<>())
                .add(target.getUniqueId());
    }

    // 피격 받을 때 처리
    public void onHitReceived(Player iceMage) {
        UUID uuid = iceMage.getUniqueId();
        // Only an active state is ended; a hit received at any other time does nothing.
        if (!isFreezeActive(uuid)) return;

        // 즉시 얼음땡 해제
        freezeActive.remove(uuid);
        iceMage.sendMessage(Component.text("피격으로 얼음땡 상태가 해제되었습니다!", NamedTextColor.GRAY));
        iceMage.getWorld().spawnParticle(Particle.CLOUD,
                iceMage.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.05);
    }

    // 패시브 해제 시 → 맞힌 적들의 Slowness 제거
    @Override
    public void removePassive(Player player) {
        UUID uuid = player.getUniqueId();
        // remove both returns and deletes the set, so a second call finds nothing. Targets who are
        // not online at this moment are skipped.
        Set<UUID> frozen = frozenTargets.remove(uuid);
        if (frozen != null) {
            for (UUID targetUuid : frozen) {
                Player target = Bukkit.getPlayer(targetUuid);
                if (target != null && target.isOnline()) {
                    target.removePotionEffect(PotionEffectType.SLOWNESS);
                    target.sendMessage(Component.text("빙결술사가 능력을 잃어 구속이 해제되었습니다.", NamedTextColor.AQUA));
                }
            }
        }
        // Clearing the expiry ends an active freeze immediately; the scheduled task later finds no
        // entry and stays silent.
        freezeActive.remove(uuid);
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 빙결술사(Rank: B)",
                "§f- 철괴(40초): 20초 동안 얼음땡 상태가 발동됩니다. 적을 타격하면 Slowness 7을 영구적으로 부여합니다. 단, 피격당하면 얼음땡 상태가 해제됩니다.",
                "§f- 금괴(20초): 본인을 중심으로 반지름 15칸 안에 있는 흙/돌/모래를 푸른얼음으로 바꿉니다.",
                "§f- 패시브: 푸른얼음 위에 있을 때 신속 2와 저항 1을 받습니다."
        };
    }
}
