/*
 * Gives a forward dash for the iron use. For the gold use, it lifts the looked-at living entity
 * with levitation and, 80 ticks later, teleports it to float above the caster. The delayed step
 * uses findGround to place the target three blocks over the first solid block under the caster.
 * The passive methods only send a message and remove jump boost.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class FrogAbility extends Ability {

    private final MitaNiaAbility plugin;

    public FrogAbility(MitaNiaAbility plugin) {
        super("frog", "개구리", AbilityRank.B, 500, 600);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        // The unit look vector is scaled to 3.2, so looking straight up sets the velocity to (0,
        // 3.2, 0).
        Vector dir = player.getEyeLocation().getDirection().normalize().multiply(3.2);
        player.setVelocity(dir);
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER,
                player.getLocation().add(0, 0.5, 0), 20, 0.3, 0.3, 0.3, 0.1);
        player.sendMessage(Component.text("돌진!", NamedTextColor.GREEN));
    }

    @Override
    public void onGoldUse(Player player) {
        // Traces up to 30 blocks from the eyes, skipping the caster and any entity that is not
        // living.
        RayTraceResult ray = player.getWorld().rayTraceEntities(
                player.getEyeLocation(), player.getEyeLocation().getDirection(),
                30, e -> e instanceof LivingEntity && !e.getUniqueId().equals(player.getUniqueId()));
        Entity hitEntity;
        if (ray == null || !((hitEntity = ray.getHitEntity()) instanceof LivingEntity)) {
            player.sendMessage(Component.text("대상을 찾을 수 없습니다.", NamedTextColor.RED));
            return;
        }
        LivingEntity target = (LivingEntity) hitEntity;
        // The cooldown is set only after a target is found, so a miss costs nothing.
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        target.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 80, 0, false, true, true));
        target.getWorld().spawnParticle(Particle.CLOUD, target.getLocation().add(0, 1, 0), 15, 0.3, 0.5, 0.3, 0.05);
        // 4초 후 대상을 본인 위치 위로 순간이동
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Skipped if, during the 80 ticks, the target died or was removed or the caster left.
            if (!target.isValid() || !player.isOnline()) return;
            target.removePotionEffect(PotionEffectType.LEVITATION);
            // This teleport is the fallback when findGround finds no solid block under the caster;
            // otherwise the second teleport replaces it.
            Location dest = player.getLocation().clone().add(0, 3, 0);
            target.teleport(dest);
            // A fresh levitation with hidden particles and icon keeps the target hovering for 80
            // more ticks after the move.
            target.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 80, 0, false, false, false));
            Location groundLoc = findGround(player.getLocation());
            if (groundLoc != null) {
                Location floatLoc = groundLoc.clone().add(0, 3, 0);
                // Copies the target's facing, since a block location carries zero yaw and pitch.
                floatLoc.setYaw(target.getLocation().getYaw());
                floatLoc.setPitch(target.getLocation().getPitch());
                target.teleport(floatLoc);
            }
            target.getWorld().spawnParticle(Particle.CLOUD,
                    target.getLocation(), 20, 0.3, 0.5, 0.3, 0.1);
        }, 80L);
        player.sendMessage(Component.text("대상을 끌어당깁니다.", NamedTextColor.GREEN));
    }

    private Location findGround(Location loc) {
        // Returns the centre of the top face of the first solid block, scanning from the given
        // block level down, or null if there is none. Example: feet at y 64.0 on stone at 63 check
        // 64 (air), then 63, giving (x+0.5, 64, z+0.5).
        for (int y = loc.getBlockY(); y >= loc.getWorld().getMinHeight(); y--) {
            if (loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ())
                    .getType().isSolid()) {
                return loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ())
                        .getLocation().clone().add(0.5, 1, 0.5);
            }
        }
        return null;
    }

    @Override
    public void applyPassive(Player player) {
        player.sendMessage(Component.text("패시브: 점프강화 5 및 낙하 대미지 대폭 감소.", NamedTextColor.GREEN));
    }

    @Override
    public void removePassive(Player player) {
        // Removes jump boost from any source, not only one this ability gave.
        player.removePotionEffect(PotionEffectType.JUMP_BOOST);
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 개구리(Rank: B)",
                "§f- 철괴(25초): 바라보는 방향으로 멀리 돌진합니다.",
                "§f- 금괴(30초): 바라보는 대상을 띄운 뒤에 본인 위치로 순간이동 시킵니다.",
                "§f- 패시브: 높이 점프할 수 있고, 신발을 신고 있을 때 낙하 대미지를 대폭 감소하여 받습니다."
        };
    }
}
