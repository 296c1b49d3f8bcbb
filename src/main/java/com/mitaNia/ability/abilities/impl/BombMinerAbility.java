/*
 * Implements an S-rank ability built on two per-player flags that each stay on for 140 ticks (7
 * seconds). The iron use sets ironActive, and while it is on, each call to onPlayerSneak spawns a
 * primed TNT. The gold use sets goldActive and starts a repeating task, kept in goldTasks, that
 * turns the ground under the player into TNT until a delayed task clears the flag and cancels it.
 * Blast protection at level 100 is the ability's armor marker: maintainBlastProtection adds it to
 * worn armor and strips it from inventory slots 0 to 35, and removePassive strips it from worn
 * armor.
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
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

/**
 * S등급 - 폭탄광
 *
 * 철괴(50초): 7초 동안 수그릴 때마다 TNT 생성
 * 금괴(20초): 7초 동안 본인이 밟고 있는 블록을 TNT로 변환
 * 패시브: 착용한 갑옷에 폭발 보호 100 적용
 */
public class BombMinerAbility extends Ability {

    private final MitaNiaAbility plugin;
    /**
     * Flags are read with Boolean.TRUE.equals, so a player with no entry counts as inactive, the
     * same as false.
     */
    private final Map<UUID, Boolean> ironActive = new HashMap<>();
    private final Map<UUID, Boolean> goldActive = new HashMap<>();
    /**
     * Holds each player's repeating gold task so the delayed end task can cancel it.
     */
    private final Map<UUID, BukkitTask> goldTasks = new HashMap<>();

    public BombMinerAbility(MitaNiaAbility plugin) {
        // Cooldowns of 1000 and 400 ticks are 50 and 20 seconds at 20 ticks per second.
        super("bombminer", "폭탄광", AbilityRank.S, 1000, 400);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        UUID uuid = player.getUniqueId();
        ironActive.put(uuid, true);
        player.sendMessage(Component.text("7초 동안 수그릴 때마다 TNT를 생성합니다!", NamedTextColor.RED));

        // After 140 ticks the flag is set to false rather than removed; the message is sent only
        // if the captured player is still online.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            ironActive.put(uuid, false);
            if (player.isOnline())
                player.sendMessage(Component.text("TNT 생성 모드가 종료되었습니다.", NamedTextColor.YELLOW));
        }, 140L);
    }

    /**
     * 수그릴 때 TNT 생성 (철괴 능력 활성 중에만)
     */
    public void onPlayerSneak(Player player) {
        UUID uuid = player.getUniqueId();
        if (!Boolean.TRUE.equals(ironActive.get(uuid))) return;

        // Spawns at the player's feet; the 60-tick fuse gives 3 seconds before it explodes.
        TNTPrimed tnt = (TNTPrimed) player.getWorld().spawnEntity(player.getLocation(), EntityType.TNT);
        tnt.setFuseTicks(60); // 3초 후 폭발
        player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation().add(0, 0.5, 0), 10, 0.2, 0.3, 0.2, 0.05);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        UUID uuid = player.getUniqueId();
        goldActive.put(uuid, true);
        player.sendMessage(Component.text("7초 동안 발 밑의 블록이 TNT로 바뀝니다!", NamedTextColor.RED));

        // 0.1초마다 발 밑 블록을 TNT로 변환
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // A run where the player is offline or the flag is already false does nothing but
            // leaves the task scheduled; only the delayed end task cancels it.
            if (!player.isOnline() || !Boolean.TRUE.equals(goldActive.get(uuid))) return;
            int px = player.getLocation().getBlockX();
            // One block below the feet: a player standing at block y 64 converts the layer at y
            // 63, in the 3x3 square from x-1 to x+1 and z-1 to z+1.
            int py = player.getLocation().getBlockY() - 1;
            int pz = player.getLocation().getBlockZ();
            // 3x3 영역의 블록을 TNT로 변환
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block b = player.getWorld().getBlockAt(px + dx, py, pz + dz);
                    // Air, bedrock, water and lava are skipped; any other block, including one
                    // that is already TNT, is set to TNT.
                    if (!b.getType().isAir() && b.getType() != Material.BEDROCK
                        && b.getType() != Material.WATER && b.getType() != Material.LAVA) {
                        b.setType(Material.TNT);
                        player.getWorld().spawnParticle(Particle.SMOKE,
                            b.getLocation().add(0.5, 0.5, 0.5), 1, 0.05, 0.05, 0.05, 0);
                    }
                }
            }
        }, 0L, 2L);
        // Stores the timer, which starts at once and repeats every 2 ticks (about 70 runs over 7
        // seconds), so the end task can find and cancel it.
        goldTasks.put(uuid, task);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            goldActive.put(uuid, false);
            // remove returns the stored task and clears its entry in one step; a null result means
            // there is nothing to cancel.
            BukkitTask t = goldTasks.remove(uuid);
            if (t != null) t.cancel();
            if (player.isOnline())
                player.sendMessage(Component.text("TNT 트랩 모드가 종료되었습니다.", NamedTextColor.YELLOW));
        }, 140L);
    }

    @Override
    public void applyPassive(Player player) {
        player.sendMessage(Component.text(
            "패시브: 갑옷을 착용 시 폭발 보호 100이 적용됩니다.",
            NamedTextColor.RED));
    }

    @Override
    public void removePassive(Player player) {
        // 폭발 보호 해제
        removeBlastProtection(player);
    }

    /**
     * Adds level 100 to every non-empty worn piece; the true flag allows a level above the
     * enchantment's normal maximum.
     */
    private void applyBlastProtection(Player player) {
        ItemStack[] armor = player.getInventory().getArmorContents();
        for (int i = 0; i < armor.length; i++) {
            if (armor[i] != null && armor[i].getType() != Material.AIR) {
                ItemMeta meta = armor[i].getItemMeta();
                if (meta != null) {
                    meta.addEnchant(Enchantment.BLAST_PROTECTION, 100, true);
                    armor[i].setItemMeta(meta);
                }
            }
        }
        player.getInventory().setArmorContents(armor);
    }

    private void removeBlastProtection(Player player) {
        ItemStack[] armor = player.getInventory().getArmorContents();
        for (ItemStack piece : armor) {
            if (piece != null && piece.getType() != Material.AIR) {
                ItemMeta meta = piece.getItemMeta();
                // Only level 100 is removed, so a piece carrying an ordinary blast protection
                // level such as 4 keeps it.
                if (meta != null && meta.getEnchantLevel(Enchantment.BLAST_PROTECTION) == 100) {
                    meta.removeEnchant(Enchantment.BLAST_PROTECTION);
                    piece.setItemMeta(meta);
                }
            }
        }
        player.getInventory().setArmorContents(armor);
    }

    /**
     * 갑옷 장착/탈착에 맞춰 폭발 보호 유지
     * - 장착된 갑옷에 폭발 보호 100 적용
     * - 인벤토리로 옮겨진 아이템의 폭발 보호 100 제거
     */
    public void maintainBlastProtection(Player player) {
        ItemStack[] armor = player.getInventory().getArmorContents();
        boolean armorChanged = false;

        // 장착된 갑옷에 폭발 보호 추가
        for (ItemStack piece : armor) {
            if (piece != null && piece.getType() != Material.AIR) {
                ItemMeta meta = piece.getItemMeta();
                // Armor is enchanted only when it has no blast protection at all, so a worn piece
                // already at level 4 stays at 4 and is not raised to 100.
                if (meta != null && !meta.hasEnchant(Enchantment.BLAST_PROTECTION)) {
                    meta.addEnchant(Enchantment.BLAST_PROTECTION, 100, true);
                    piece.setItemMeta(meta);
                    armorChanged = true;
                }
            }
        }

        // 장착이 변경된 경우 재장착
        if (armorChanged) {
            // The armor contents are written back only when at least one piece was enchanted.
            player.getInventory().setArmorContents(armor);
        }

        // 인벤토리의 폭발 보호 100 제거 (갑옷을 벗은 경우 대비)
        for (int i = 0; i <= 35; i++) {
            // Slots 0 to 35 are the hotbar and main storage; the armor slots are outside this
            // range, so the worn armor enchanted above is not stripped here.
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null && meta.getEnchantLevel(Enchantment.BLAST_PROTECTION) == 100) {
                    meta.removeEnchant(Enchantment.BLAST_PROTECTION);
                    item.setItemMeta(meta);
                }
            }
        }
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 폭탄광(Rank: S)",
            "§f- 철괴(50초): 능력을 사용하면 7초 동안 수그릴 때마다 본인 위치에 TNT를 생성할 수 있습니다.",
            "§f- 금괴(20초): 능력을 사용하면 7초 동안 본인이 지나온 길을 TNT로 바꿀 수 있습니다.",
            "§f- 패시브: 갑옷을 입고 있을 때 폭발 대미지를 대폭 감소받습니다."
        };
    }
}
