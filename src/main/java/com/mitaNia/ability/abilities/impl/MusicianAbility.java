/*
 * Implements two timed effects and a passive tracker for one ability. The iron action opens a
 * 10-second window in which onPlayerMove turns the blocks under and around the player into
 * jukeboxes, recording each original material so a delayed task or removePassive can put it back.
 * The gold action chains a 3-2-1 title countdown into a seven-beat rhythm game whose hit window
 * and bonus count live in static maps, so recordHit and getBonusDamage work without an instance.
 * updateLocationBossBar reads every recorded jukebox position to show the musician a boss bar of
 * players standing on one.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class MusicianAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 주크박스로 바뀐 블록들 저장
    private final Map<UUID, Map<Location, Material>> jukeboxBlocks = new HashMap<>();
    /**
     * Per caster, the wall-clock millisecond deadline of the active iron effect.
     */
    private final Map<UUID, Long> ironActive = new HashMap<>();

    // 리듬 게임 상태
    public static final Map<UUID, Boolean> inHitWindow = new HashMap<>();
    /**
     * Successful hits in the running rhythm game, from 0 up to 7.
     */
    public static final Map<UUID, Integer> bonusDamage = new HashMap<>();

    /**
     * One boss bar per musician, kept so later updates rename it instead of showing another.
     */
    private final Map<UUID, BossBar> locationBossBars = new HashMap<>();

    public MusicianAbility(MitaNiaAbility plugin) {
        super("musician", "음악가", AbilityRank.B, 300, 400);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        UUID uuid = player.getUniqueId();
        // The deadline is 10 seconds of real time, while the cleanup below runs after 200 ticks,
        // which is also 10 seconds at the normal 20 ticks per second.
        ironActive.put(uuid, System.currentTimeMillis() + 10000);
        jukeboxBlocks.computeIfAbsent(uuid, k -> new HashMap<>());
        player.sendMessage(Component.text("10초 동안 걸어다니는 길이 주크박스로 바뀝니다!", NamedTextColor.GREEN));
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            ironActive.remove(uuid);
            // Removing the map ends tracking; if removePassive already took it, there is nothing
            // left to restore.
            Map<Location, Material> placed = jukeboxBlocks.remove(uuid);
            if (placed == null)
                return;
            for (Map.Entry<Location, Material> entry : placed.entrySet()) {
                Block b = entry.getKey().getBlock();
                // Only blocks that are still jukeboxes are reverted, so a block changed again in
                // the meantime is left as it is.
                if (b.getType() == Material.JUKEBOX)
                    b.setType(entry.getValue());
            }
            if (player.isOnline())
                player.sendMessage(Component.text("주크박스가 원래 블록으로 돌아왔습니다.", NamedTextColor.GRAY));
        }, 200L);
    }

    public void onPlayerMove(Player player) {
        UUID uuid = player.getUniqueId();
        Long expire = ironActive.get(uuid);
        // A null deadline means no effect; a passed deadline stops conversion even if the cleanup
        // task has not run yet.
        if (expire == null || System.currentTimeMillis() > expire)
            return;
        int px = player.getLocation().getBlockX();
        // One below the feet block, so the 3x3 area covers the surface being walked on.
        int py = player.getLocation().getBlockY() - 1;
        int pz = player.getLocation().getBlockZ();
        Map<Location, Material> placed = jukeboxBlocks.computeIfAbsent(uuid, k -> new HashMap<>());
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Block b = player.getWorld().getBlockAt(px + dx, py, pz + dz);
                // Air, bedrock and existing jukeboxes are left alone; skipping jukeboxes keeps a
                // converted block from being recorded with jukebox as its original.
                if (b.getType().isAir() || b.getType() == Material.BEDROCK || b.getType() == Material.JUKEBOX)
                    continue;
                Location loc = b.getLocation().clone();
                // The first material seen at a location is kept, so walking over the same spot
                // twice still restores the true original.
                if (!placed.containsKey(loc)) {
                    placed.put(loc, b.getType());
                    b.setType(Material.JUKEBOX);
                }
            }
        }
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        UUID uuid = player.getUniqueId();

        player.sendMessage(Component.text("리듬게임 시작 준비!", NamedTextColor.GREEN));
        // Each countdown step schedules the next one 20 ticks later, so the game starts about 3
        // seconds after use.
        showCountdown(player, 3, () -> showCountdown(player, 2, () -> showCountdown(player, 1, () -> startRhythmGame(player, uuid))));
    }

    private void showCountdown(Player player, int num, Runnable next) {
        Title t = Title.title(
                Component.text(String.valueOf(num), NamedTextColor.YELLOW),
                Component.empty(),
                Title.Times.times(Duration.ZERO, Duration.ofMillis(800), Duration.ofMillis(200))
        );
        player.showTitle(t);
        Bukkit.getScheduler().runTaskLater(plugin, next::run, 20L);
    }

    // 7회 리듬게임 실행
    private void startRhythmGame(Player player, UUID uuid) {
        bonusDamage.put(uuid, 0);
        inHitWindow.put(uuid, false);

        // One-element arrays let the scheduled lambdas share and change these counters.
        int[] hitCount = new int[1];
        // Beat times are running sums of the delays, e.g. delays 10, 15, 12 put the first three
        // beats at ticks 10, 25 and 37 after the game starts.
        int[] delays = generateDelays(7);
        int[] cumulativeDelay = new int[1];

        for (int i = 0; i < 7; i++) {
            final int idx = i;
            cumulativeDelay[0] += delays[i];
            int delay = cumulativeDelay[0];

            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // A beat for an offline player is skipped without advancing hitCount.
                if (!player.isOnline()) return;
                hitCount[0]++;

                // Hit! 타이틀
                Title hit = Title.title(
                        Component.text("Hit!", NamedTextColor.RED),
                        Component.empty(),
                        Title.Times.times(Duration.ZERO, Duration.ofMillis(600), Duration.ofMillis(200))
                );
                player.showTitle(hit);

                // 히트 윈도우 열기 (0.6초 = 12틱)
                inHitWindow.put(uuid, true);
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // The window closes after 12 ticks. The next hit can come as soon as 10 ticks
                    // later and reopen the window before this close runs, so only a window that no
                    // later hit has reopened is closed here.
                    if (hitCount[0] == idx + 1 && inHitWindow.getOrDefault(uuid, false)) inHitWindow.put(uuid, false);
                }, 12L);

                // 마지막 히트 후 결과 출력
                if (idx == 6) {
                    // Twenty ticks after the seventh beat, the count is reported and both entries
                    // are cleared, which ends the bonus.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        int bonus = bonusDamage.getOrDefault(uuid, 0);
                        player.sendMessage(Component.text("리듬게임 종료! 성공: " + bonus + "회, 보너스 대미지 +" + bonus + "이 사라집니다.", NamedTextColor.GREEN));
                        bonusDamage.remove(uuid);
                        inHitWindow.remove(uuid);
                    }, 20L);
                }
            }, delay);
        }
    }

    // 현재 보너스 대미지 반환
    public static int getBonusDamage(UUID uuid) {
        return bonusDamage.getOrDefault(uuid, 0);
    }

    // 히트 판정에서 성공 처리
    public static void recordHit(UUID uuid) {
        // A hit outside an open window counts nothing; closing the window right away limits each
        // beat to one point.
        if (!inHitWindow.getOrDefault(uuid, false)) return;
        inHitWindow.put(uuid, false);
        bonusDamage.merge(uuid, 1, Integer::sum);
    }

    // 텀 생성: 10~24틱
    private int[] generateDelays(int count) {
        Random rand = new Random();
        int[] delays = new int[count];
        for (int i = 0; i < count; i++) {
            // 10~24틱 (0.5~1.2초)
            delays[i] = 10 + rand.nextInt(15);
        }
        return delays;
    }

    public void updateLocationBossBar(Player musician) {
        UUID uuid = musician.getUniqueId();
        Set<Location> allJukeboxes = new HashSet<>();
        // Collects positions from every player's converted blocks, not only this musician's.
        for (Map<Location, Material> placed : jukeboxBlocks.values()) {
            allJukeboxes.addAll(placed.keySet());
        }

        List<Player> onJukebox = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(musician)) continue;
            // Compares the block under each player's feet with stored jukebox positions, matching
            // the world and block coordinates. At most 3 players are listed.
            Location feet = p.getLocation().subtract(0, 1, 0);
            // Matches by world and block coordinates rather than Location equality, because a
            // player's position has fractional coordinates.
            boolean found = allJukeboxes.stream().anyMatch(jukebox ->
                    jukebox.getWorld().equals(feet.getWorld()) &&
                    jukebox.getBlockX() == feet.getBlockX() &&
                    jukebox.getBlockY() == feet.getBlockY() &&
                    jukebox.getBlockZ() == feet.getBlockZ()
            );
            if (found) {
                onJukebox.add(p);
                if (onJukebox.size() >= 3) break;
            }
        }

        BossBar bar = locationBossBars.get(uuid);

        // With nobody on a jukebox, the bar is hidden and dropped, so the next match creates a
        // fresh one.
        if (onJukebox.isEmpty()) {
            if (bar != null) {
                musician.hideBossBar(bar);
                locationBossBars.remove(uuid);
            }
            return;
        }

        StringBuilder sb = new StringBuilder("§b[위치]");
        for (Player p : onJukebox) {
            Location loc = p.getLocation();
            // Only X and Z are shown for each player.
            sb.append(" §f").append(p.getName()).append(": ")
                    .append(loc.getBlockX()).append(", ")
                    .append(loc.getBlockZ());
        }

        Component text = Component.text(sb.toString());

        // A full blue bar is created and shown on first use; later calls only rename it.
        if (bar == null) {
            bar = BossBar.bossBar(text, 1.0f, BossBar.Color.BLUE, BossBar.Overlay.PROGRESS);
            locationBossBars.put(uuid, bar);
            musician.showBossBar(bar);
        } else {
            bar.name(text);
        }
    }

    @Override
    public void applyPassive(Player player) {
        // Only sends a message; the boss bar appears only when updateLocationBossBar is called.
        player.sendMessage(Component.text("패시브: 주크박스 위에 있는 플레이어의 위치가 보스바에 뜹니다.", NamedTextColor.GREEN));
    }

    @Override
    public void removePassive(Player player) {
        UUID uuid = player.getUniqueId();
        BossBar bar = locationBossBars.remove(uuid);
        if (bar != null) player.hideBossBar(bar);
        // Blocks still jukeboxes get their original material back now. The pending task then finds
        // no entry and returns.
        Map<Location, Material> placed = jukeboxBlocks.remove(uuid);
        if (placed != null) {
            placed.forEach((loc, type) -> {
                if (loc.getBlock().getType() == Material.JUKEBOX)
                    loc.getBlock().setType(type);
            });
        }
        // Clears the deadline and the rhythm-game state, so no further conversions or hits count
        // for this player.
        ironActive.remove(uuid);
        bonusDamage.remove(uuid);
        inHitWindow.remove(uuid);
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 음악가(Rank: B)",
                "§f- 철괴(15초): 10초동안 걸어다니는 길을 주크박스로 바꿉니다.",
                "§f- 금괴(20초): 리듬게임이 시작됩니다. Hit라는 글씨가 뜰 때마다 어떤 대상을 쳐야하며, 한 번 성공할 때마다 칠 때 들어가는 대미지가 증가합니다.",
                "§f- 패시브: 주크박스 위에 있는 플레이어의 위치가 보스바에 뜹니다."
        };
    }
}
