/*
 * Turns a player into a giant for the iron use. While the player is giant, the gold use starts a
 * quake mode in which each hard landing breaks a half-ball of blocks. Three per-player collections
 * share state: giantState marks giants, quakeActive marks quake mode, and quakeTasks keeps the
 * per-tick landing poll so it can be cancelled. deactivateGiantForm clears all three, so ending
 * giant form also ends a running quake. The passive hooks set the normal 14 max health and restore
 * the defaults on removal.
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
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class GiantAbility extends Ability {

    private final MitaNiaAbility plugin;
    private final Set<UUID> giantState = new HashSet<>();
    private final Set<UUID> quakeActive = new HashSet<>();
    private final Map<UUID, BukkitTask> quakeTasks = new HashMap<>();

    public GiantAbility(MitaNiaAbility plugin) {
        super("giant", "거인", AbilityRank.SS, 2000, 1200);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        activateGiantForm(player);
    }

    private void activateGiantForm(Player player) {
        UUID uuid = player.getUniqueId();
        giantState.add(uuid);

        // Max health is raised before setHealth, because Bukkit rejects a health above the current
        // maximum.
        setMaxHealth(player, 60.0);
        player.setHealth(60.0);
        setScale(player, 10.0);
        // A giant reach of 30 and 45 is ten times the 3.0 and 4.5 restored on revert.
        setInteractionRange(player, 30.0, 45.0);
        setBlockBreakSpeed(player, 10.0);

        // 1000 ticks matches the revert timer's first run; amplifiers 4, 9 and 2 are levels 5, 10
        // and 3.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1000, 4, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 1000, 9, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 1000, 2, false, true, true));

        player.sendMessage(Component.text("§c§l거인 형태가 되었습니다! (50초)", NamedTextColor.RED));
        player.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER,
                player.getLocation().add(0, 1, 0), 5, 1.0, 1.0, 1.0, 0);

        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            // Skips the revert if already reverted. A player who left is reverted once back
            // online, checked every second.
            Player current = Bukkit.getPlayer(uuid);
            if (current == null) return;
            task.cancel();
            if (giantState.contains(uuid)) deactivateGiantForm(current);
        }, 1000L, 20L);
    }

    private void deactivateGiantForm(Player player) {
        UUID uuid = player.getUniqueId();
        giantState.remove(uuid);
        quakeActive.remove(uuid);
        // Cancelling the stored poll ends a quake early when giant form ends before its 800 ticks.
        BukkitTask t = quakeTasks.remove(uuid);
        if (t != null) t.cancel();

        setMaxHealth(player, 14.0);
        // Health is only lowered to fit: 60 max with 45 health becomes 14 max with 14 health,
        // while 10 health stays 10.
        if (player.getHealth() > 14.0) player.setHealth(14.0);
        setScale(player, 1.0);
        setInteractionRange(player, 3.0, 4.5);
        setBlockBreakSpeed(player, 1.0);

        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.JUMP_BOOST);
        player.removePotionEffect(PotionEffectType.STRENGTH);

        player.sendMessage(Component.text("거인 형태가 해제되었습니다.", NamedTextColor.YELLOW));
    }

    @Override
    public void onGoldUse(Player player) {
        // Checked before the cooldown, so a call made outside giant form costs nothing.
        if (!giantState.contains(player.getUniqueId())) {
            player.sendMessage(Component.text("거인 상태일 때만 사용 가능합니다!", NamedTextColor.RED));
            return;
        }

        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        UUID uuid = player.getUniqueId();
        quakeActive.add(uuid);
        player.sendMessage(Component.text("40초 동안 땅울림 상태가 발동됩니다!", NamedTextColor.DARK_RED));

        // 이전 틱의 지면 여부와 낙하 속도로 착지 판단
        final boolean[] prevOnGround = {player.isOnGround()};
        // One-element arrays carry the previous tick's state across runs of the lambda, seeded
        // with the state at activation.
        final double[] prevVelY = {player.getVelocity().getY()};

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The poll stays scheduled while the player is offline and idles until the 800-tick
            // timer or deactivateGiantForm cancels it.
            if (!player.isOnline() || !quakeActive.contains(uuid)) return;

            boolean nowOnGround = player.isOnGround();
            // The fall speed used is the previous tick's, taken while still airborne, so it
            // measures the fall that just ended. A hop whose last airborne velocity is -0.2 breaks
            // nothing.
            double nowVelY = player.getVelocity().getY();

            // 공중에서 착지한 순간 감지 (이전에 공중, 이후에 지면)
            if (!prevOnGround[0] && nowOnGround && prevVelY[0] < -0.3) {
                triggerCrater(player.getLocation());
            }

            prevOnGround[0] = nowOnGround;
            prevVelY[0] = nowVelY;
        }, 0L, 1L);

        // Stored so deactivateGiantForm can cancel the poll before the 800-tick end.
        quakeTasks.put(uuid, task);

        // Ends quake mode 800 ticks later. If giant form already ended, the map entry is gone and
        // only the message is sent.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            quakeActive.remove(uuid);
            BukkitTask t = quakeTasks.remove(uuid);
            if (t != null) t.cancel();
            if (player.isOnline()) player.sendMessage(Component.text("땅울림 상태가 종료되었습니다.", NamedTextColor.YELLOW));
        }, 800L);
    }

    private void triggerCrater(Location center) {
        // Breaks every block that is not air or bedrock in the lower half of a radius-7 ball, the
        // feet layer included. Example: offset (7, 0, 0) gives 49 and breaks, while (5, -5, 0)
        // gives 50 and is kept. breakNaturally drops items.
        int radius = 7;
        center.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, center, 3, 1.0, 0, 1.0, 0);
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= 0; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z <= radius * radius) {
                        Block b = center.getWorld().getBlockAt(
                                center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
                        if (b.getType() != Material.AIR && b.getType() != Material.BEDROCK) {
                            b.breakNaturally();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void applyPassive(Player player) {
        // The normal form gets 14 max health, or 7 hearts; current health is lowered to fit, never
        // raised.
        setMaxHealth(player, 14.0);
        if (player.getHealth() > 14.0) player.setHealth(14.0);
        player.sendMessage(Component.text("패시브: 일반 체력 7칸, 거인 상태 체력 30칸.", NamedTextColor.DARK_RED));
    }

    @Override
    public void removePassive(Player player) {
        UUID uuid = player.getUniqueId();
        // Reverting first cancels any quake and resets the attributes. The lines after then set
        // the 20-health default over the 14 left by the revert.
        if (giantState.contains(uuid)) deactivateGiantForm(player);
        setMaxHealth(player, 20.0);
        if (player.getHealth() > 20.0) player.setHealth(20.0);
        setScale(player, 1.0);
        setInteractionRange(player, 3.0, 4.5);
        setBlockBreakSpeed(player, 1.0);
        giantState.remove(uuid);
    }

    private void setMaxHealth(Player player, double hp) {
        AttributeInstance attr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (attr != null) attr.setBaseValue(hp);
    }

    private void setScale(Player player, double scale) {
        // Any exception from the attribute lookup or update is discarded, so the caller's later
        // steps still run.
        try {
            AttributeInstance attr = player.getAttribute(Attribute.GENERIC_SCALE);
            if (attr != null) attr.setBaseValue(scale);
        } catch (Exception ignored) {}
    }

    private void setInteractionRange(Player player, double entity, double block) {
        try {
            AttributeInstance entityAttr = player.getAttribute(Attribute.PLAYER_ENTITY_INTERACTION_RANGE);
            if (entityAttr != null) entityAttr.setBaseValue(entity);
            AttributeInstance blockAttr = player.getAttribute(Attribute.PLAYER_BLOCK_INTERACTION_RANGE);
            if (blockAttr != null) blockAttr.setBaseValue(block);
        } catch (Exception ignored) {}
    }

    private void setBlockBreakSpeed(Player player, double speed) {
        try {
            AttributeInstance attr = player.getAttribute(Attribute.PLAYER_BLOCK_BREAK_SPEED);
            if (attr != null) attr.setBaseValue(speed);
        } catch (Exception ignored) {}
    }

    /**
     * Lets other code ask whether a player is currently in giant form.
     */
    public boolean isGiantState(UUID uuid) { return giantState.contains(uuid); }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 거인(Rank: SS)",
                "§f- 철괴(100초): 50초동안 거인 상태로 변한다. 거인일 때는 장점도 단점도 있다.",
                "§f- 금괴(60초): 40초 동안 점프할 때마다 땅을 파괴합니다. 거인 상태일 때만 금괴 능력을 사용 가능합니다.",
                "§f- 패시브: 거인일 때는 체력 30칸, 인간일 때는 7칸이다."
        };
    }
}
