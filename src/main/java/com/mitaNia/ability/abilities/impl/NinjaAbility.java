/*
 * Implements a two-part ability. The iron action picks the block the player looks at within 50
 * blocks and shows lightning and sparks there. Three seconds later it teleports the player onto
 * that block, using findSafeLocation to pick the standing spot. The gold action hides the player:
 * it moves their armor into storedArmor, adds invisibility, and adds an armor modifier worth the
 * summed defense from getArmorDefense. A repeating task later passes that same modifier to
 * endStealth, which restores the armor and removes the effects.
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
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NinjaAbility extends Ability {

    private final MitaNiaAbility plugin;
    /**
     * Keyed by player UUID; filled in startStealth and emptied in endStealth.
     */
    private final Map<UUID, ItemStack[]> storedArmor = new HashMap<>();

    public NinjaAbility(MitaNiaAbility plugin) {
        super("ninja", "닌자", AbilityRank.A, 600, 800);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        Block targetBlock = player.getTargetBlockExact(50);
        if (targetBlock == null) {
            player.sendMessage(Component.text("바라보는 위치가 없습니다.", NamedTextColor.RED));
            return;
        }
        // The cooldown is set only after a block is found, so looking at nothing costs no
        // cooldown.
        plugin.getAbilityManager().setIronCooldown(player, this.ironCooldownTicks);
        // Centers on the block and lifts onto its top face: a block at (10, 64, -3) gives (10.5,
        // 65, -2.5).
        Location hitLoc = targetBlock.getLocation().clone().add(0.5, 1, 0.5);
        // Effect-only lightning deals no damage and starts no fire.
        player.getWorld().strikeLightningEffect(hitLoc);
        player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, hitLoc, 30, 0.3, 0.3, 0.3, 0.1);
        // hitLoc is fixed now, so the destination does not follow the player's view during the
        // 60-tick (3 second) wait. An offline player is not moved.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                Location safeLoc = findSafeLocation(hitLoc);
                if (safeLoc != null) {
                    player.teleport(safeLoc);
                    player.getWorld().spawnParticle(Particle.CLOUD, safeLoc, 20, 0.2, 0.2, 0.2, 0.05);
                }
            }
        }, 60L);
        player.sendMessage(Component.text("3초 후에 순간이동합니다.", NamedTextColor.AQUA));
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, this.goldCooldownTicks);
        startStealth(player);
    }

    private void startStealth(Player player) {
        UUID uuid = player.getUniqueId();
        // The clone is stored before the slots are emptied below, so the original pieces can
        // be handed back when stealth ends.
        ItemStack[] armor = player.getInventory().getArmorContents().clone();
        storedArmor.put(uuid, armor);
        // Summed from the clone before the slots are emptied.
        double totalArmor = calculateArmorValue(armor);
        // Four nulls clear the helmet, chestplate, leggings and boots slots.
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 300, 0, false, false, false));
        // Keeps the removed armor's protection while the armor pieces are hidden
        AttributeModifier mod = new AttributeModifier(
                UUID.nameUUIDFromBytes(("ninja_armor_" + uuid).getBytes()),
                "ninja_stealth_armor", totalArmor, AttributeModifier.Operation.ADD_NUMBER);
        // getAttribute may return null, so both uses are guarded.
        if (player.getAttribute(Attribute.GENERIC_ARMOR) != null) {
            player.getAttribute(Attribute.GENERIC_ARMOR).addModifier(mod);
        }
        player.sendMessage(Component.text("15초 동안 은신합니다.", NamedTextColor.AQUA));
        player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation(), 20, 0.3, 0.5, 0.3, 0.05);
        // 300 ticks is 15 seconds at 20 ticks per second, matching the invisibility length. A
        // player who has gone offline gets the armor back and the modifier removed once back
        // online, checked every second.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            Player current = Bukkit.getPlayer(uuid);
            if (current != null) {
                task.cancel();
                endStealth(current, mod);
            }
        }, 300L, 20L);
    }

    private void endStealth(Player player, AttributeModifier mod) {
        UUID uuid = player.getUniqueId();
        // Removing the entry also hands back the pieces; null means nothing was stored.
        ItemStack[] armor = storedArmor.remove(uuid);
        if (armor != null) {
            player.getInventory().setArmorContents(armor);
        }
        // Removed even if the 300-tick effect has already run out.
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        if (player.getAttribute(Attribute.GENERIC_ARMOR) != null) {
            player.getAttribute(Attribute.GENERIC_ARMOR).removeModifier(mod);
        }
        player.sendMessage(Component.text("은신이 해제되었습니다.", NamedTextColor.YELLOW));
    }

    /**
     * Empty slots (null or AIR) add nothing. For example, an iron chestplate and a diamond helmet
     * give 6 + 3 = 9.
     */
    private double calculateArmorValue(ItemStack[] armor) {
        double total = 0;
        for (ItemStack item : armor) {
            if (item != null && item.getType() != Material.AIR) {
                total += getArmorDefense(item.getType());
            }
        }
        return total;
    }

    private double getArmorDefense(Material m) {
        return switch (m) {
            case LEATHER_HELMET, LEATHER_BOOTS, CHAINMAIL_BOOTS, GOLDEN_BOOTS -> 1;
            case TURTLE_HELMET, LEATHER_LEGGINGS, CHAINMAIL_HELMET, IRON_HELMET, IRON_BOOTS, GOLDEN_HELMET -> 2;
            case LEATHER_CHESTPLATE, DIAMOND_HELMET, DIAMOND_BOOTS, GOLDEN_LEGGINGS, NETHERITE_HELMET,
                    NETHERITE_BOOTS -> 3;
            case CHAINMAIL_LEGGINGS -> 4;
            case CHAINMAIL_CHESTPLATE, IRON_LEGGINGS, GOLDEN_CHESTPLATE -> 5;
            case IRON_CHESTPLATE, DIAMOND_LEGGINGS, NETHERITE_LEGGINGS -> 6;
            case DIAMOND_CHESTPLATE, NETHERITE_CHESTPLATE -> 8;
            // Any other item in an armor slot, such as an elytra or a pumpkin, counts as 0.
            default -> 0;
        };
    }

    private Location findSafeLocation(Location loc) {
        Location safe = loc.clone();
        // The Y coordinate is floored to the block. If that block and the one above it are both
        // air (cave air too), the player stands there. Otherwise the location is raised one block.
        safe.setY(safe.getBlockY());
        if (safe.getBlock().getType().isAir() && safe.clone().add(0, 1, 0).getBlock().getType().isAir()) {
            return safe;
        }
        // For iron use, hitLoc's Y is already a whole block, so the fallback simply places the
        // player one block higher at the same X and Z.
        return loc.clone().add(0, 1, 0);
    }

    @Override
    public String[] getDescription() {
        // § codes are Minecraft text formatting: §e is yellow, §l is bold, §f is white.
        return new String[]{
                "§e§l능력명: 닌자(Rank: A)",
                "§f- 철괴(30초): 바라본 위치로 3초 후에 순간이동합니다.",
                "§f- 금괴(40초): 15초 동안 은신할 수 있습니다."
        };
    }

}
