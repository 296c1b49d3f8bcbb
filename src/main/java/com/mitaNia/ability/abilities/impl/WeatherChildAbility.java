/*
 * Gives the C-rank weather ability. The iron action sets the caster's world to a random time of
 * day and one of three weather states. The gold action reads the world's current storm and thunder
 * flags to pick one of three area effects. Clear weather sets fire on flat ground in a radius-3
 * disk, rain turns non-air blocks in a radius-7 ball into water, and thunder strikes lightning at
 * nearby players. getGroundBlock supports the fire branch by finding a standing spot in each
 * column.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WeatherChildAbility extends Ability {

    private final MitaNiaAbility plugin;
    private static final String[] WEATHERS = {"clear", "rain", "thunder"};

    public WeatherChildAbility(MitaNiaAbility plugin) {
        super("weatherchild", "날씨의아이", AbilityRank.C, 200, 600);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // 철괴(10초): 랜덤 날씨와 랜덤 시간대로 바꿈
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        Random rand = new Random();
        String weather = WEATHERS[rand.nextInt(WEATHERS.length)];
        // nextInt(24000) covers every tick of the day-night cycle, 0 through 23999.
        long time = rand.nextInt(24000);

        World world = player.getWorld();
        world.setTime(time);

        // Each case sets both flags so the result matches one of the three checks onGoldUse makes,
        // whatever the weather was before.
        switch (weather) {
            case "clear" -> {
                world.setStorm(false);
                world.setThundering(false);
                player.sendMessage(Component.text("날씨: 화창함, 시간: " + time, NamedTextColor.YELLOW));
            }
            case "rain" -> {
                world.setStorm(true);
                world.setThundering(false);
                player.sendMessage(Component.text("날씨: 비, 시간: " + time, NamedTextColor.AQUA));
            }
            case "thunder" -> {
                world.setStorm(true);
                world.setThundering(true);
                player.sendMessage(Component.text("날씨: 천둥번개, 시간: " + time, NamedTextColor.DARK_AQUA));
            }
        }
        player.getWorld().spawnParticle(Particle.CLOUD,
                player.getLocation().add(0, 2, 0), 10, 0.3, 0.3, 0.3, 0.05);
    }

    @Override
    public void onGoldUse(Player player) {
        // 금괴(30초): 날씨에 따라 다른 효과 발동
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        World world = player.getWorld();
        Location center = player.getLocation();

        // The branches test storm first, then thunder, so a world that is storming and thundering
        // takes the lightning branch.
        if (!world.hasStorm()) {
            // clear: 반경 3칸 주변에 땅(평지)에만 불을 붙임
            int radius = 3;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    // The distance check keeps a disk: with radius 3, (2,2) gives 8 ≤ 9 and is
                    // used, while (3,1) gives 10 > 9 and is skipped. The caster's own column is
                    // excluded.
                    if (dx * dx + dz * dz > radius * radius) continue;
                    int x = center.getBlockX() + dx;
                    int z = center.getBlockZ() + dz;
                    // 평지(바로 아래가 땅, 위가 공기)인 곳만 불을 붙임
                    Block ground = getGroundBlock(world, x, center.getBlockY(), z);
                    if (ground != null && ground.getType().isAir()) {
                        Block below = ground.getRelative(0, -1, 0);
                        if (below.getType().isSolid()) {
                            ground.setType(Material.FIRE);
                        }
                    }
                }
            }
            player.sendMessage(Component.text("화창한 날씨: 주변에 불을 붙였습니다!", NamedTextColor.GOLD));
        } else if (!world.isThundering()) {
            // rain: 반경 7칸 블록을 물로 바꿈 (공기, 기반암 제외)
            int radius = 7;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Same test in three dimensions: only blocks within distance 7 of the
                        // caster's block are changed, including those the caster stands in or on.
                        // Air is left as it is and bedrock is kept.
                        if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                        Block b = world.getBlockAt(
                                center.getBlockX() + dx,
                                center.getBlockY() + dy,
                                center.getBlockZ() + dz);
                        if (b.getType().isAir() ||
                                b.getType() == Material.BEDROCK) continue;
                        b.setType(Material.WATER);
                    }
                }
            }
            player.sendMessage(Component.text("빗날씨: 주변 블록을 물로 바꿨습니다!", NamedTextColor.AQUA));
        } else {
            // thunder: 가까운 플레이어에게 번개
            int count = 0;
            // This is a box of half-extent 10 around the caster. The count includes only other
            // players, and 0 is reported when none are in range.
            for (Entity e : player.getNearbyEntities(10, 10, 10)) {
                if (e instanceof Player target && !target.equals(player)) {
                    world.strikeLightning(target.getLocation());
                    count++;
                }
            }
            player.sendMessage(Component.text("천둥번개: " + count + "명의 플레이어에게 번개를 내리쳤습니다!", NamedTextColor.DARK_AQUA));
        }
    }

    // 평지(바로 아래가 땅, 위가 공기)인 곳을 찾아줌 (y-3~y+3 범위에서 땅을 찾음)
    private Block getGroundBlock(World world, int x, int startY, int z) {
        // Scans downward from three above the start height and returns the first air block with a
        // solid block under it, so the highest such spot in the seven-block range wins; null means
        // none was found.
        for (int dy = 3; dy >= -3; dy--) {
            Block b = world.getBlockAt(x, startY + dy, z);
            if (b.getType().isAir()) {
                Block below = world.getBlockAt(x, startY + dy - 1, z);
                if (below.getType().isSolid()) {
                    return b;
                }
            }
        }
        return null;
    }

    @Override
    public void applyPassive(Player player) {
        // Sends the passive's text to the player as a chat line.
        player.sendMessage(Component.text("패시브: 화염저항과 수중호흡 효과가 붙습니다.", NamedTextColor.AQUA));
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 날씨의아이(Rank: C)",
                "§f- 철괴(10초): 랜덤 날씨와 랜덤 시간대로 바꿉니다.",
                "§f- 금괴(30초): 날씨가 clear라면 주변에 불을 붙이고, rain이라면 물을 설치하고, thunder이라면 번개를 내리칩니다.",
                "§f- 패시브: 화염저항과 수중호흡 효과가 붙습니다."
        };
    }
}
