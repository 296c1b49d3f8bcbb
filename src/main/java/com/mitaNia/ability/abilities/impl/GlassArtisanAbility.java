/*
 * Builds temporary glass structures for one ability. The iron action walls the user in a hollow
 * glass sphere that is cleared after 30 seconds. The gold action opens a 10-second window in which
 * onPlayerMove turns the ground under the player into colored trap glass. Three static maps hold
 * the shared state: protectedBlocks ties each owner to the sphere blocks it placed,
 * trapGlassBlocks ties each trap block location to its owner, and goldActive holds each owner's
 * expiry time in milliseconds. The static triggerTrap and getProtectedOwner work only through
 * these maps.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class GlassArtisanAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 철괴 보호막: 플레이어의 8블록 반경 보호된 블록 기록
    public static final Map<UUID, Set<Location>> protectedBlocks = new HashMap<>(); // owner -> blocks

    // 금괴 유리 함정 활성
    public static final Map<Location, UUID> trapGlassBlocks = new HashMap<>(); // 유리 위치 -> owner
    /**
     * Holds absolute expiry times from System.currentTimeMillis; onPlayerMove compares against
     * them, and a 200-tick task removes the entry.
     */
    public static final Map<UUID, Long> goldActive = new HashMap<>(); // owner -> 만료시간

    /**
     * All 16 stained glass colors; onPlayerMove picks one uniformly at random for each trap block.
     */
    private static final Material[] STAINED_GLASS = {
        Material.WHITE_STAINED_GLASS, Material.ORANGE_STAINED_GLASS,
        Material.MAGENTA_STAINED_GLASS, Material.LIGHT_BLUE_STAINED_GLASS,
        Material.YELLOW_STAINED_GLASS, Material.LIME_STAINED_GLASS,
        Material.PINK_STAINED_GLASS, Material.GRAY_STAINED_GLASS,
        Material.LIGHT_GRAY_STAINED_GLASS, Material.CYAN_STAINED_GLASS,
        Material.PURPLE_STAINED_GLASS, Material.BLUE_STAINED_GLASS,
        Material.BROWN_STAINED_GLASS, Material.GREEN_STAINED_GLASS,
        Material.RED_STAINED_GLASS, Material.BLACK_STAINED_GLASS
    };

    public GlassArtisanAbility(MitaNiaAbility plugin) {
        // The description lines state 35 and 25 seconds, which are 700 and 500 ticks at 20 ticks
        // per second.
        super("glassartisan", "유리장인", AbilityRank.C, 700, 500);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        UUID uuid = player.getUniqueId();
        Location center = player.getLocation();
        int radius = 8;
        Set<Location> placed = new HashSet<>();

        // Scans the 17x17x17 cube of offsets around the player's block and keeps only a
        // one-block-thick shell.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    double distSq = x * x + y * y + z * z;
                    // For radius 8 a block is kept when 49 < distSq <= 64: offset (8,0,0) gives 64
                    // and is kept, (7,0,0) gives 49 and is skipped, (7,3,0) gives 58 and is kept.
                    if (distSq <= radius * radius && distSq > (radius - 1) * (radius - 1)) {
                        Block b = center.getWorld().getBlockAt(
                                center.getBlockX() + x,
                                center.getBlockY() + y,
                                center.getBlockZ() + z
                        );
                        // Only air is replaced, so existing blocks are not overwritten and only
                        // glass placed here is recorded for cleanup.
                        if (b.getType().isAir()) {
                            b.setType(Material.BLACK_STAINED_GLASS);
                            placed.add(b.getLocation());
                        }
                    }
                }
            }
        }

        protectedBlocks.put(uuid, placed);
        player.sendMessage(Component.text("유리구를 만들었습니다! 30초 후에 사라집니다.", NamedTextColor.GRAY));
        center.getWorld().spawnParticle(Particle.CLOUD, center, 20, 1, 1, 1, 0.05);

        // 600 ticks is 30 seconds; only recorded locations still holding black stained glass are
        // cleared, so blocks changed in the meantime stay as they are.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Set<Location> blocks = protectedBlocks.remove(uuid);
            if (blocks == null) return;
            for (Location loc : blocks) {
                if (loc.getBlock().getType() == Material.BLACK_STAINED_GLASS) {
                    loc.getBlock().setType(Material.AIR);
                }
            }
            // The cleanup runs even if the player has left, and the message is skipped then.
            if (player.isOnline())
                player.sendMessage(Component.text("유리구가 사라졌습니다.", NamedTextColor.GRAY));
        }, 600L);
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        UUID uuid = player.getUniqueId();
        goldActive.put(uuid, System.currentTimeMillis() + 10000); // 10초

        player.sendMessage(Component.text("10초 동안 걸어다닌 길이 트랩 유리로 바뀝니다!", NamedTextColor.AQUA));

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            goldActive.remove(uuid);
        }, 200L);
    }

    public void onPlayerMove(Player player) {
        UUID uuid = player.getUniqueId();
        Long expire = goldActive.get(uuid);
        // Expiry is checked against the wall clock as well as by the removal task, so moves after
        // the 10 seconds do nothing even before the task runs.
        if (expire == null || System.currentTimeMillis() > expire) return;

        // 발 밑 3x3 블록을 트랩 유리로 변경
        int px = player.getLocation().getBlockX();
        // One below the feet is the block the player stands on.
        int py = player.getLocation().getBlockY() - 1;
        int pz = player.getLocation().getBlockZ();

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Block b = player.getWorld().getBlockAt(px + dx, py, pz + dz);
                // Air and bedrock are left alone, and any material whose name contains GLASS is
                // skipped, so sphere glass and existing trap glass are not converted again.
                if (!b.getType().isAir()
                        && b.getType() != Material.BEDROCK
                        && !b.getType().name().contains("GLASS")) {
                    // This block location is the map key; triggerTrap finds it only with an equal
                    // Location (same world and block coordinates, zero yaw and pitch).
                    Location loc = b.getLocation().clone();
                    if (!trapGlassBlocks.containsKey(loc)) {
                        Material glass = STAINED_GLASS[new Random().nextInt(STAINED_GLASS.length)];
                        b.setType(glass);
                        trapGlassBlocks.put(loc, uuid);
                    }
                }
            }
        }
    }

    public static void triggerTrap(Location loc, World world) {
        // Removing the entry before scheduling makes a second call for the same location return at
        // once, so each trap fires once.
        if (!trapGlassBlocks.containsKey(loc)) return;
        trapGlassBlocks.remove(loc);

        // After 2 ticks the block becomes a soul campfire only if it is still some stained glass;
        // if it was broken or replaced meanwhile nothing happens. world is used only for the
        // sound.
        Bukkit.getScheduler().runTaskLater(MitaNiaAbility.getInstance(), () -> {
            Block b = loc.getBlock();
            if (b.getType().name().contains("STAINED_GLASS")) {
                world.playSound(loc, Sound.BLOCK_GLASS_BREAK, 1f, 1f);
                b.setType(Material.SOUL_CAMPFIRE); // 모닥불로 대체
            }
        }, 2L);
    }

    public static UUID getProtectedOwner(Location loc) {
        // Linear scan over every owner's set; returns the first owner whose sphere contains the
        // location, or null when none does.
        for (Map.Entry<UUID, Set<Location>> entry : protectedBlocks.entrySet()) {
            if (entry.getValue().contains(loc)) return entry.getKey();
        }
        return null;
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 유리장인(Rank: C)",
            "§f- 철괴(35초): 본인 주위에 유리구를 만들어 길을 방해하거나 자신을 방어할 수 있습니다. 유리구는 30초 후에 사라집니다.",
            "§f- 금괴(25초): 자신이 지나왔던 길을 유리블록으로 바꿉니다. 이 유리블록을 누군가가 밟으면 모닥불로 바뀌어 도트 대미지를 줄 수 있습니다."
        };
    }
}
