/*
 * Places a temporary water block on the first solid surface below the player for the iron use, and
 * drops rod materials for the gold use. The iron use sets the block, records it in the shared
 * static set, then polls every tick. The water is cleared when the player falls onto it, goes
 * offline, or the count passes 200, and each path drops the location from the set.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FisherAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 설치된 물 블록 전역 추적
    public static final Set<Location> waterBlocks = new HashSet<>();

    public FisherAbility(MitaNiaAbility plugin) {
        super("fisher", "낚시꾼", AbilityRank.C, 100, 400);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // The cooldown is set before the search, so it is spent even when no solid block is found
        // and the method returns early.
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        Location loc = player.getLocation().clone();
        World world = loc.getWorld();

        // 플레이어 아래 첫 번째 고체 블록 찾기
        Location waterLoc = null;
        // Scans down from the block under the feet, at most 200 blocks and never below the world
        // minimum. Example: feet at y 70 with minimum -64 gives 70-200 = -130, so y runs 69 down
        // to -64.
        for (int y = loc.getBlockY() - 1; y >= Math.max(loc.getBlockY() - 200, world.getMinHeight()); y--) {
            Block block = world.getBlockAt(loc.getBlockX(), y, loc.getBlockZ());
            if (block.getType().isSolid()) {
                waterLoc = block.getLocation().clone().add(0, 1, 0);
                break;
            }
        }
        if (waterLoc == null) {
            player.sendMessage(Component.text("아래에 블록이 없습니다.", NamedTextColor.RED));
            return;
        }

        Location finalWaterLoc = waterLoc;
        Block waterBlock = finalWaterLoc.getBlock();
        waterBlock.setType(Material.WATER);
        // A copy is stored; the later removals match it by equal world, coordinates and rotation,
        // not by identity.
        waterBlocks.add(finalWaterLoc.clone());

        player.sendMessage(Component.text("착지 지점에 물이 설치되었습니다.", NamedTextColor.AQUA));
        player.getWorld().spawnParticle(Particle.FALLING_WATER, finalWaterLoc.clone().add(0.5, 0.5, 0.5), 20, 0.5, 0.3, 0.5, 0.1);

        // A one-element array lets the lambda count its runs, since captured locals must be
        // effectively final.
        int[] tick = {0};
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            tick[0]++;
            // The first run comes 5 ticks after use and then one per tick, so this branch is taken
            // on the 201st run, about 205 ticks after use.
            if (tick[0] > 200) { // 10초 후 자동 제거
                // Clears the cell only if it is still water, so a block placed there since is
                // kept; the cell is no longer tracked either way.
                if (waterBlock.getType() == Material.WATER) {
                    waterBlock.setType(Material.AIR);
                }
                waterBlocks.remove(finalWaterLoc);
                task.cancel();
                return;
            }
            if (!player.isOnline()) {
                if (waterBlock.getType() == Material.WATER) { waterBlock.setType(Material.AIR); }
                waterBlocks.remove(finalWaterLoc);
                task.cancel();
                return;
            }
            Location pLoc = player.getLocation();
            // Example: water at (10, 64, 10) and player at x 11.7, y 65.5, z 9.2 give block
            // offsets 1 and 1 and a height gap of 1.5. A fall at -0.5 per tick then matches.
            if (Math.abs(pLoc.getBlockX() - finalWaterLoc.getBlockX()) <= 1
                    && Math.abs(pLoc.getBlockZ() - finalWaterLoc.getBlockZ()) <= 1
                    && Math.abs(pLoc.getY() - finalWaterLoc.getY()) <= 2.0
                    && player.getVelocity().getY() <= -0.1) {
                // Clearing waits 10 ticks so the player lands in the water first; the poll is
                // cancelled at once, so this runs only once.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (waterBlock.getType() == Material.WATER) {
                        waterBlock.setType(Material.AIR);
                    }
                    waterBlocks.remove(finalWaterLoc);
                }, 10L);
                task.cancel();
            }
        }, 5L, 1L);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        Location loc = player.getLocation();
        World world = loc.getWorld();

        // Each call drops 3 sticks and 2 string at the player's feet, with the small random offset
        // of dropItemNaturally.
        world.dropItemNaturally(loc, new ItemStack(Material.STICK, 3));
        world.dropItemNaturally(loc, new ItemStack(Material.STRING, 2));
        player.sendMessage(Component.text("낚싯대 재료가 바닥에 떨어졌습니다.", NamedTextColor.AQUA));
        world.spawnParticle(Particle.HAPPY_VILLAGER, loc.clone().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0);
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 낚시꾼(Rank: C)",
                "§f- 철괴(5초): 안정적인 물 낙법이 가능할 수 있도록 바닥에 물이 깔립니다.",
                "§f- 금괴(20초): 낚싯대를 제작할 수 있는 재료를 얻습니다.",
                "§f- 패시브: 낚싯대로 상대를 높이 낚아올릴 수 있습니다."
        };
    }
}
