/*
 * Defines a rank-C ability whose iron use gives seven seconds of strong Speed and a trail of
 * cosmetic lightning, and whose gold use rewrites the attack modifiers of the off-hand item. Both
 * actions set their cooldown through the plugin's ability manager. The iron action keeps its own
 * per-player state in a repeating scheduler task. The gold action reads the item's current damage,
 * from its modifiers or from a per-material default table, then writes new damage and speed
 * modifiers back.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FlashAbility extends Ability {

    /**
     * Used for both the ability manager and the Bukkit scheduler, so all tasks run under this
     * plugin.
     */
    private final MitaNiaAbility plugin;

    public FlashAbility(MitaNiaAbility plugin) {
        super("flash", "플래시", AbilityRank.C, 500, 800);
        this.plugin = plugin;
    }

    // 철괴: 7초 신속, 지나간 자리에 번개 연출
    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        // Duration 140 ticks is 7 seconds at 20 ticks per second; amplifier 6 means Speed level 7.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 140, 6, false, true, true));
        player.sendMessage(Component.text("7초 동안 굉장히 빨라집니다! 지나간 자리에 번개가 내리칩니다!", NamedTextColor.YELLOW));
        player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK,
                player.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.1);

        // 5틱마다 번개 연출
        int[] elapsed = {0};
        // Runs every tick with a counter that starts at 1, so strikes fall at counts 5, 10, … 140
        // (28 strikes) before the 141st run cancels the timer.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            elapsed[0]++;
            if (elapsed[0] > 140) { task.cancel(); return; }
            if (elapsed[0] % 5 == 0) {
                // The clone freezes this spot; the strike comes 4 ticks later, so it lands where
                // the player was rather than where they are.
                Location loc = player.getLocation().clone();
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Only a visual effect: no damage and no fire.
                    loc.getWorld().strikeLightningEffect(loc);
                }, 4L);
            }
        }, 0L, 1L);
    }

    // 금괴: 왼손 무기 공격속도 3.5, 공격 피해 -1.5
    @Override
    @SuppressWarnings("deprecation")
    public void onGoldUse(Player player) {
        ItemStack hand = player.getInventory().getItemInOffHand();
        // Cooldown is not spent when the off hand is empty.
        if (hand == null || hand.getType() == Material.AIR) {
            player.sendMessage(Component.text("왼손에 무기가 없습니다.", NamedTextColor.RED));
            return;
        }

        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        ItemMeta meta = hand.getItemMeta();
        // Once the meta carries its own attack modifiers, the material's defaults no longer apply,
        // so the default total must be folded into the new damage modifier below.
        if (meta == null) return;

        // 기존 공격속도 modifier 완전 제거
        meta.removeAttributeModifier(Attribute.GENERIC_ATTACK_SPEED);

        // 현재 공격 총피해 읽기 (기본값 + modifier 합산)
        Collection<AttributeModifier> existingDmg =
                meta.getAttributeModifiers(Attribute.GENERIC_ATTACK_DAMAGE);
        double totalCurrent;
        // With no modifiers the vanilla table is used; otherwise the total is 1 plus every
        // ADD_NUMBER amount, and other operations are ignored.
        if (existingDmg == null || existingDmg.isEmpty()) {
            // modifier가 없으면 소재별 기본값 사용
            totalCurrent = getDefaultTotalDamage(hand.getType());
        } else {
            // totalCurrent = 1 + 모든 ADD_NUMBER modifier 합산
            double baseOne = 1.0; // 플레이어 기본
            double sum = 0;
            for (AttributeModifier m : existingDmg) {
                if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                    sum += m.getAmount();
                }
            }
            totalCurrent = baseOne + sum;
        }

        // Example: an iron sword without modifiers gives 6.0 → 4.5, stored as modifier 3.5; a hoe
        // gives 1.0 − 1.5 = −0.5, clamped to 1.0 (modifier 0). Each repeat use reads the last
        // modifier back, so the cut stacks: 4.5 → 3.0.
        double newTotal = Math.max(1.0, totalCurrent - 1.5);
        double newDmgModifier = newTotal - 1.0; // 플레이어 기본 1 제외

        // 기존 피해 modifier 제거 후 재설정
        meta.removeAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE);
        // Bound to EquipmentSlot.HAND, the modifier counts only while the item is held in the main
        // hand, hence the later hint message.
        meta.addAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeModifier(
                UUID.randomUUID(), "flash_damage", newDmgModifier,
                AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HAND));

        // 공격속도 3.5 = 플레이어 기본 4.0 - 0.5
        meta.addAttributeModifier(Attribute.GENERIC_ATTACK_SPEED, new AttributeModifier(
                UUID.randomUUID(), "flash_speed", -0.5,
                AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HAND));

        // Changes reach the item only when the meta is set back on it.
        hand.setItemMeta(meta);

        player.sendMessage(Component.text(String.format(
                "왼손 무기 공격속도 → 3.5, 공격 피해 %.1f → %.1f 적용!", totalCurrent, newTotal), NamedTextColor.YELLOW));
        player.sendMessage(Component.text("주손에 들고 공격하세요!", NamedTextColor.GRAY));
        player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK,
                player.getLocation().add(0, 1, 0), 15, 0.3, 0.3, 0.3, 0.1);
    }

    /** 소재별 바닐라 기본 공격 총피해 (플레이어 기본 1 포함) */
    private double getDefaultTotalDamage(Material mat) {
        // Any material not listed below gets 1.0, the player's bare-hand total.
        return switch (mat) {
            // Totals include the player's base damage of 1, matching the 1 + sum form used above.
            case WOODEN_SWORD, GOLDEN_SWORD -> 4.0;
            case WOODEN_SHOVEL, GOLDEN_SHOVEL -> 2.5;
            case WOODEN_PICKAXE, GOLDEN_PICKAXE -> 2.0;
            case WOODEN_AXE, GOLDEN_AXE -> 7.0;
            case WOODEN_HOE, STONE_HOE, GOLDEN_HOE, IRON_HOE, DIAMOND_HOE, NETHERITE_HOE -> 1.0;
            case STONE_SWORD -> 5.0;
            case STONE_SHOVEL -> 3.5;
            case STONE_PICKAXE -> 3.0;
            case STONE_AXE, IRON_AXE, DIAMOND_AXE -> 9.0;
            case IRON_SWORD -> 6.0;
            case IRON_SHOVEL -> 4.5;
            case IRON_PICKAXE -> 4.0;
            case DIAMOND_SWORD -> 7.0;
            case DIAMOND_SHOVEL -> 5.5;
            case DIAMOND_PICKAXE -> 5.0;
            case NETHERITE_SWORD -> 8.0;
            case NETHERITE_SHOVEL -> 6.5;
            case NETHERITE_PICKAXE -> 6.0;
            case NETHERITE_AXE -> 10.0;
            case TRIDENT -> 9.0;
            default -> 1.0;
        };
    }
    @Override
    public void applyPassive(Player player) {
        player.sendMessage(Component.text("패시브: 신속 2 효과가 붙습니다.", NamedTextColor.YELLOW));
    }

    @Override
    public String[] getDescription() {
        // Lines use legacy § colour codes: §e is yellow, §l is bold and §f is white.
        return new String[]{
                "§e§l능력명: 플래시(Rank: C)",
                "§f- 철괴(25초): 7초동안 굉장히 빨라집니다. 본인이 지나간 자리에 번개를 내리칩니다.",
                "§f- 금괴(40초): 왼손에 든 아이템의 공격속도가 3.5로, 공격 피해가 1.5 감소합니다.",
                "§f- 패시브: 신속 효과가 붙습니다."
        };
    }
}
