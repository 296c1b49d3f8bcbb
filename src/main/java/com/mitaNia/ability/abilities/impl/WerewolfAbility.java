/*
 * Gives a werewolf ability three uses. The iron use grants a 15-second stack of potion buffs. The
 * gold use spawns up to two tamed wolves owned by the player, capped by a count of that player's
 * wolves over all loaded worlds. A night form doubles body scale, widens both interaction ranges
 * and adds glowing. The night form is driven by the public activate and deactivate methods, which
 * share the nightForm set so that each change is applied or reverted only once per player.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * 늑대인간 (Rank: A)
 *
 * - 철괴 (55초): 야수의 힘 - 15초(300틱) 동안
 *   흡수 10, 재생 1, 점프 강화 4, 신속 3, 힘 1
 *
 * - 금괴 (40초): 길들인 동료 늑대를 최대 2마리 소환 (플레이어당 최대 20마리)
 *
 * - 패시브: 밤 형태에서 몸 크기 2배, 상호작용 범위 확대, 발광
 */
public class WerewolfAbility extends Ability {

    private final MitaNiaAbility plugin;
    /**
     * UUIDs of players whose night form is currently applied; activate and deactivate check it so
     * attributes are never doubled or reset for a player who was never switched.
     */
    private final Set<UUID> nightForm = new HashSet<>();

    public WerewolfAbility(MitaNiaAbility plugin) {
        super("werewolf", "늑대인간", AbilityRank.A, 1100, 800);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // The cooldown is set before any effect, so it is charged on every iron use.
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // At 20 ticks per second, 300 ticks is the 15 seconds in the message below.
        int duration = 300; // 15초
        // Amplifiers are zero-based, so 9 is Absorption 10, 3 is Jump Boost 4, 2 is Speed 3 and 0
        // is level 1. The booleans mean not ambient, particles shown, icon shown.
        player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, duration, 9, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, duration, 0, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, duration, 3, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 2, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, duration, 0, false, true, true));

        player.sendMessage(Component.text("야수의 힘을 얻었습니다! (15초)", NamedTextColor.DARK_GREEN));
        player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.15);
    }

    @Override
    public void onGoldUse(Player player) {
        UUID uuid = player.getUniqueId();

        // Counts tamed wolves whose owner has this player's UUID, over every entity currently
        // loaded in every world.
        int currentCount = 0;
        for (World w : Bukkit.getWorlds()) {
            for (Wolf wolf : w.getEntitiesByClass(Wolf.class)) {
                if (wolf.isTamed() && wolf.getOwner() != null
                        && wolf.getOwner().getUniqueId().equals(uuid)) {
                    currentCount++;
                }
            }
        }

        // With 19 wolves owned, min(2, 1) gives 1. With 20 or more, the result is zero or negative
        // and the use is refused.
        int toSpawn = Math.min(2 , 20 - currentCount);
        if (toSpawn <= 0) {
            player.sendMessage(Component.text("이미 최대 늑대 수(20마리)에 도달했습니다!", NamedTextColor.RED));
            return;
        }

        // The cooldown is charged only after the cap check, so a refused use costs nothing.
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        Location loc = player.getLocation();
        World world = loc.getWorld();

        for (int i = 0; i < toSpawn; i++) {
            // Each wolf lands at the player's height, within ±1.5 blocks on X and Z.
            Location spawnLoc = loc.clone().add(
                    (Math.random() - 0.5) * 3, 0, (Math.random() - 0.5) * 3);
            Wolf wolf = (Wolf) world.spawnEntity(spawnLoc, EntityType.WOLF);
            wolf.setTamed(true);
            wolf.setOwner(player);
            // Unsitting makes the new wolves follow the player right away.
            wolf.setSitting(false);
        }

        player.sendMessage(Component.text("동료 늑대 " + toSpawn + "마리를 소환했습니다! (현재 " + (currentCount + toSpawn) + "/20)", NamedTextColor.GREEN));
        world.spawnParticle(Particle.HAPPY_VILLAGER, loc.clone().add(0, 1, 0), 15, 0.5, 0.5, 0.5, 0.0);
    }

    @Override
    public void applyPassive(Player player) {
        // Only sends a message; the scale change itself comes from activateNightForm.
        player.sendMessage(Component.text("패시브: 밤에 몸 크기가 2배가 됩니다.", NamedTextColor.DARK_GREEN));
    }

    @Override
    public void removePassive(Player player) {
        // Reverts only when the night form is active, leaving normal-sized players untouched.
        if (nightForm.contains(player.getUniqueId())) {
            deactivateNightForm(player);
        }
    }

    public void activateNightForm(Player player) {
        UUID uuid = player.getUniqueId();
        // Repeated calls return here, so the glowing effect and attributes are applied once.
        if (nightForm.contains(uuid)) return;

        nightForm.add(uuid);
        setScale(player, 2.0);
        // 6.0 and 9.0 are exactly twice the 3.0 and 4.5 that deactivateNightForm restores.
        setInteractionRange(player, 6.0, 9.0);
        // An Integer.MAX_VALUE duration keeps glowing on until deactivateNightForm removes it;
        // particles and icon are hidden.
        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, Integer.MAX_VALUE, 0, false, false, false));
    }

    public void deactivateNightForm(Player player) {
        UUID uuid = player.getUniqueId();
        if (!nightForm.contains(uuid)) return;

        nightForm.remove(uuid);
        setScale(player, 1.0);
        // Sets fixed values rather than earlier ones, so any other change to these attributes is
        // overwritten.
        setInteractionRange(player, 3.0, 4.5);

        player.removePotionEffect(PotionEffectType.GLOWING);
    }

    public boolean isNightForm(UUID uuid) {
        return nightForm.contains(uuid);
    }

    @SuppressWarnings("deprecation")
    private void setScale(Player player, double scale) {
        try {
            AttributeInstance attr = player.getAttribute(Attribute.GENERIC_SCALE);
            // A null attribute or any exception leaves the scale unchanged without error.
            if (attr != null) attr.setBaseValue(scale);
        } catch (Exception ignored) {}
    }

    /**
     * Both attributes are set in one try, so an exception on the entity range skips the block
     * range.
     */
    private void setInteractionRange(Player player, double entityRange, double blockRange) {
        try {
            AttributeInstance entityAttr = player.getAttribute(Attribute.PLAYER_ENTITY_INTERACTION_RANGE);
            if (entityAttr != null) entityAttr.setBaseValue(entityRange);
            AttributeInstance blockAttr = player.getAttribute(Attribute.PLAYER_BLOCK_INTERACTION_RANGE);
            if (blockAttr != null) blockAttr.setBaseValue(blockRange);
        } catch (Exception ignored) {}
    }

    @Override
    public String[] getDescription() {
        // § codes are legacy colours: §e yellow, §l bold, §f white.
        return new String[]{
                "§e§l능력명: 늑대인간(Rank: A)",
                "§f- 철괴(55초): 다양한 버프를 받아 강해집니다.",
                "§f- 금괴(40초): 동료 개들을 본인 위치에 생성합니다.",
                "§f- 패시브: 밤에 몸 크기가 2배가 됩니다."
        };
    }
}
