/*
 * Implements a C-rank ability: the iron use lowers the food level of the player in the user's line
 * of sight, and the gold use drops one random item from a food list built once when the class
 * loads. The list holds every edible Material plus three potion types, and each gold use picks
 * from it uniformly.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

/**
 * C등급 - 요리사
 *
 * 철괴(3초): 50칸 이내 바라보는 플레이어의 허기를 2칸 낮춤
 * 금괴(40초): 랜덤 음식 1개 드롭
 * 패시브: 포화 1 적용
 */
public class ChefAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 랜덤 음식 목록
    private static final List<Material> FOODS = new ArrayList<>();
    static {
        // Runs in a static block, so the scan over all Material values happens once per class
        // load, not on every use.
        for (Material m : Material.values()) {
            if (m.isEdible()) FOODS.add(m);
        }
        // 포션 계열 추가
        FOODS.add(Material.POTION);
        FOODS.add(Material.SPLASH_POTION);
        FOODS.add(Material.LINGERING_POTION);
    }

    public ChefAbility(MitaNiaAbility plugin) {
        // Cooldowns of 60 and 800 ticks are 3 and 40 seconds at 20 ticks per second.
        super("chef", "요리사", AbilityRank.C, 60, 800);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // 시선이 향한 플레이어 찾기
        RayTraceResult ray = player.getWorld().rayTraceEntities(
            player.getEyeLocation(),
            player.getEyeLocation().getDirection(),
            50, e -> e instanceof Player && !e.getUniqueId().equals(player.getUniqueId()));

        // The trace runs 50 blocks from the eyes along the view direction, and its filter skips
        // the user and every non-player entity; with no hit, the method returns before the
        // cooldown is set.
        if (ray == null || !(ray.getHitEntity() instanceof Player)) {
            player.sendMessage(Component.text("50칸 이내에 바라보는 플레이어가 없습니다.", NamedTextColor.RED));
            return;
        }
        Player target = (Player) ray.getHitEntity();
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // 허기를 2칸(4) 낮춤
        int newFood = Math.max(0, target.getFoodLevel() - 4);
        // Food level counts two points per icon, so subtracting 4 removes 2 icons; the clamp means
        // a target at 3 ends at 0, not -1.
        target.setFoodLevel(newFood);

        target.sendMessage(Component.text("요리사가 당신의 허기를 줄였습니다!", NamedTextColor.YELLOW));
        player.sendMessage(Component.text(target.getName() + "의 허기를 2칸 줄였습니다!", NamedTextColor.GOLD));
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, target.getLocation().add(0, 1.2, 0), 8, 0.3, 0.3, 0.3, 0);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        // nextInt(size) yields an index from 0 to size minus 1, so each entry is equally likely.
        Material food = FOODS.get(new Random().nextInt(FOODS.size()));
        ItemStack foodItem = new ItemStack(food, 1);
        // The item is dropped into the world half a block above the feet with a natural scatter,
        // not placed in the inventory.
        player.getWorld().dropItemNaturally(player.getLocation().add(0, 0.5, 0), foodItem);
        player.sendMessage(Component.text("랜덤 음식을 드롭했습니다: " + food.name(), NamedTextColor.GOLD));
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 10, 0.3, 0.5, 0.3, 0);
    }

    @Override
    public void applyPassive(Player player) {
        // Only sends a message; nothing here changes the player's saturation or effects.
        player.sendMessage(Component.text("패시브: 포화 1이 붙습니다.", NamedTextColor.YELLOW));
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 요리사(Rank: C)",
            "§f- 철괴(3초): 바라보는 플레이어의 허기를 닳게 합니다. 요리사가 손님을 배고프게 하는 역설법.",
            "§f- 금괴(40초): 랜덤 음식을 한 개 얻습니다.",
            "§f- 패시브: 포화 1이 붙습니다."
        };
    }
}
