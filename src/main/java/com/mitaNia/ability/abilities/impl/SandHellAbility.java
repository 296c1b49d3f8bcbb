/*
 * Two sand-themed actions. The iron action fills a sphere of air with sand above the entity the
 * player looks at. The gold action pins every other player nearby to their spot by teleporting
 * them back on a repeating scheduler task. Each cooldown is set only once a target is found, so a
 * miss costs nothing.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class SandHellAbility extends Ability {

    private final MitaNiaAbility plugin;

    public SandHellAbility(MitaNiaAbility plugin) {
        super("sandhell", "모래지옥", AbilityRank.A, 700, 800);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // Traces entities up to 40 blocks from the eyes and skips the caster by UUID, so the ray
        // cannot stop on the player's own body.
        var ray = player.getWorld().rayTraceEntities(
                player.getEyeLocation(), player.getEyeLocation().getDirection(),
                40, e -> !e.getUniqueId().equals(player.getUniqueId())
        );

        if (ray == null || ray.getHitEntity() == null) {
            player.sendMessage(Component.text("대상을 찾을 수 없습니다.", NamedTextColor.RED));
            return;
        }

        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        Entity entity = ray.getHitEntity();
        // The centre is 10 blocks above the target's feet, so the radius-6 sphere spans about 4 to
        // 16 blocks above them, and the sand, being gravity-affected, drops onto the target.
        Location center = entity.getLocation().clone().add(0, 10, 0);
        int radius = 6;

        player.sendMessage(Component.text("모래를 소환합니다!", NamedTextColor.YELLOW));
        center.getWorld().spawnParticle(Particle.CLOUD, center, 20, 1, 1, 1, 0.05);

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Keeps cells inside the sphere: for radius 6, offset (4,4,2) gives 36 and is
                    // kept, while (4,4,3) gives 41 and is skipped. Only air cells become sand, and
                    // existing blocks are left alone.
                    if (x * x + y * y + z * z <= radius * radius) {
                        Block b = center.getWorld().getBlockAt(
                                center.getBlockX() + x,
                                center.getBlockY() + y,
                                center.getBlockZ() + z
                        );
                        if (b.getType().isAir()) {
                            b.setType(Material.SAND);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onGoldUse(Player player) {
        List<Player> targets = new ArrayList<>();
        // The search box reaches 5 blocks each way and is not a sphere, so players in its corners,
        // about 8.7 blocks away, are also caught.
        for (Entity e : player.getNearbyEntities(5, 5, 5)) {
            if (e instanceof Player p && !p.equals(player)) {
                targets.add(p);
            }
        }

        if (targets.isEmpty()) {
            player.sendMessage(Component.text("5칸 이내에 저주할 플레이어가 없습니다.", NamedTextColor.RED));
            return;
        }

        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        player.sendMessage(Component.text("모래지옥의 저주를 겁니다!", NamedTextColor.GOLD));

        for (Player target : targets) {
            // The spot is cloned now, so later movement does not change where the target is pulled
            // back to.
            Location curseLocation = target.getLocation().clone();
            target.sendMessage(Component.text("§c모래지옥의 저주에 걸렸습니다! 8초 동안 이 위치를 벗어나지 못합니다."));

            // Use AtomicInteger-like counter via array
            int[] elapsed = new int[]{0};
            // The timer first fires 40 ticks after start and then every 40 ticks. The counter
            // reads 40, 80, 120 and 160 on the first four runs, which teleport. The fifth run
            // reaches 200 and cancels, so each target is pulled back four times. A target who goes
            // offline ends their task on its next run.
            Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                elapsed[0] += 40;
                if (elapsed[0] > 160 || !target.isOnline()) {
                    task.cancel();
                    return;
                }
                target.teleport(curseLocation);
                target.getWorld().spawnParticle(Particle.FALLING_DUST,
                        curseLocation.clone().add(0, 1, 0), 15, 0.5, 0.5, 0.5, 0.05);
            }, 40, 40);
        }
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 모래지옥(Rank: A)",
            "§f- 철괴(35초): 바라보고 있는 대상 위로 모래무더기를 생성합니다.",
            "§f- 금괴(40초): 개미귀신의 모래지옥을 맛보게 해줍니다. 근처에 있는 플레이어들은 일정 시간동안 그 지역을 벗어나지 못합니다.",
            "§f- 패시브: 모래를 밟고 있을 때 힘 1을 부여받습니다."
        };
    }
}
