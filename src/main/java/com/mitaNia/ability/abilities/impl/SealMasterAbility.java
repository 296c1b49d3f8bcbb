/*
 * Gives the C-rank sealing ability two actions. The iron action seals the abilities of every other
 * player in a 7-block box around the caster through the plugin's ability manager. The gold action
 * pins the living entity the caster is looking at 10 blocks above where it stood, for 5 seconds.
 * Both actions set their cooldown only after a valid target is found, so a miss costs nothing. The
 * gold action starts a repeating scheduler task that teleports the target back each tick until its
 * own counter runs out or the target becomes invalid.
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

public class SealMasterAbility extends Ability {

    private final MitaNiaAbility plugin;

    public SealMasterAbility(MitaNiaAbility plugin) {
        // 500 and 600 ticks are 25 s and 30 s at 20 ticks per second, the iron and gold times
        // stated in the description.
        super("sealmaster", "봉인술사", AbilityRank.C, 500, 600);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // 철괴(25초): 7칸 반경 내 플레이어 능력 15초 봉인
        boolean found = false;
        // getNearbyEntities takes half-extents, so this is a 15×15×15 box centred on the caster,
        // not a sphere, and every other player inside it is sealed.
        for (Entity e : player.getNearbyEntities(7, 7, 7)) {
            if (e instanceof Player target && !target.equals(player)) {
                plugin.getAbilityManager().sealPlayer(target.getUniqueId(), 15000L);
                target.sendMessage(Component.text("§c능력이 15초 동안 봉인되었습니다!", NamedTextColor.RED));
                player.getWorld().spawnParticle(Particle.ENCHANT,
                        target.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.1);
                found = true;
            }
        }
        if (!found) {
            player.sendMessage(Component.text("7칸 이내에 봉인할 플레이어가 없습니다.", NamedTextColor.RED));
            return;
        }
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        player.sendMessage(Component.text("반경 7칸 내 플레이어의 능력을 봉인했습니다!", NamedTextColor.YELLOW));
        player.getWorld().spawnParticle(Particle.ENCHANT,
                player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.2);
    }

    @Override
    public void onGoldUse(Player player) {
        // 금괴(30초): 바라본 대상을 위로 띄우고 5초 공중에 고정
        RayTraceResult ray = player.getWorld().rayTraceEntities(
                player.getEyeLocation(), player.getEyeLocation().getDirection(),
                30, e -> !e.getUniqueId().equals(player.getUniqueId()));
        if (ray == null || !(ray.getHitEntity() instanceof LivingEntity target)) {
            player.sendMessage(Component.text("대상을 찾을 수 없습니다.", NamedTextColor.RED));
            return;
        }
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // 대상의 10블록 위 위치 (시야 방향 유지)
        Location sealLoc = target.getLocation().clone().add(0, 10, 0);
        sealLoc.setYaw(target.getLocation().getYaw());
        sealLoc.setPitch(target.getLocation().getPitch());
        if (target instanceof Player targetPlayer) {
            // Wither for 100 ticks (5 s) matches the hold time; players see its particles and
            // icon, while other living entities get it with both hidden.
            targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0, false, true, true));
            targetPlayer.sendMessage(Component.text("위치가 봉인되었습니다!", NamedTextColor.DARK_PURPLE));
        } else {
            target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0, false, false, false));
        }
        // 5초(100틱) 동안 매틱마다 target.teleport(fixedLoc)로 위치/시야 고정 (공중 고정 유지)
        final Location fixedLoc = sealLoc.clone();
        // A one-element array lets the lambda update the counter. The task teleports on calls 1 to
        // 100 and cancels on the 101st, giving 100 teleports, which is 5 s.
        final int[] tickCount = {0};
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            tickCount[0]++;
            if (tickCount[0] > 100 || !target.isValid()) { // 5초 후 종료
                task.cancel();
                return;
            }
            target.teleport(fixedLoc);
            // 플레이어 등 모든 대상에 대해 velocity 0 유지
            target.setVelocity(new Vector(0, 0, 0));
            target.getWorld().spawnParticle(Particle.ENCHANT, fixedLoc, 5, 0.3, 0.3, 0.3, 0.1);
        }, 0L, 1L);
        // 시전자 신속 2 3초
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 1, false, true, true));
        player.sendMessage(Component.text("대상의 위치를 봉인하고 신속 2를 얻었습니다!", NamedTextColor.YELLOW));
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 봉인술사(Rank: C)",
                "§f- 철괴(25초): 7칸 내에 있는 플레이어의 능력을 15초동안 봉인합니다.",
                "§f- 금괴(30초): 바라본 대상을 위로 띄우고 그곳에 5초동안 고정시켜 놓습니다."
        };
    }
}
