/*
 * Shows countdown timers as boss bars to every online player. addTimer builds a bar, shows it, and
 * starts a one-second task that counts down, updates the bar and removes itself at zero. The
 * shared timers list holds the active entries, so the join and quit handlers can show or hide them
 * for players who arrive or leave, and clearAll can cancel every one. The listener registers
 * itself in the constructor.
 */
package com.mitaNia.ability.managers;

import com.mitaNia.ability.MitaNiaAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class TimerManager implements Listener {

    private final MitaNiaAbility plugin;
    private final List<TimerEntry> timers = new ArrayList<>();

    public TimerManager(MitaNiaAbility plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    private static final BossBar.Color[] BOSSBAR_COLORS = BossBar.Color.values();
    private static final Random RANDOM = new Random();

    public void addTimer(int minutes, String name) {
        // Minutes of zero or less give totalSeconds ≤ 0; the first tick then removes the bar,
        // though progress divides by zero or, below zero, exceeds 1 before the clamp.
        int totalSeconds = minutes * 60;

        // Each timer gets a random bar color picked from every color BossBar offers.
        BossBar.Color randomColor = BOSSBAR_COLORS[RANDOM.nextInt(BOSSBAR_COLORS.length)];
        BossBar bossBar = BossBar.bossBar(
                Component.text(name + "(" + minutes + "분)", NamedTextColor.AQUA),
                1.0f,
                randomColor,
                BossBar.Overlay.PROGRESS
        );

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.showBossBar(bossBar);
        }

        TimerEntry entry = new TimerEntry(name, minutes, bossBar, totalSeconds);
        timers.add(entry);

        // Ticks once per second, updating progress and the remaining-time label
        entry.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Counting down before drawing means the first update, one second after creation,
            // already shows one second less. With 5 minutes, totalSeconds is 300 and the label
            // reads 04:59.
            entry.remainingSeconds--;

            // Clamped to the 0–1 range the boss bar accepts. For example, 150 of 300 seconds left
            // gives 0.5.
            float progress = Math.min(1f, Math.max(0f, (float) entry.remainingSeconds / entry.totalSeconds));
            bossBar.progress(progress);

            // Whole minutes and leftover seconds of the time left. For example, 125 seconds gives
            // 02:05.
            int mins = entry.remainingSeconds / 60;
            int secs = entry.remainingSeconds % 60;
            bossBar.name(
                    Component.text(name + "(" + minutes + "분) - "
                            + String.format("%02d:%02d", mins, secs), NamedTextColor.AQUA)
            );

            if (entry.remainingSeconds <= 0) {
                entry.task.cancel();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.hideBossBar(bossBar);
                }
                // Removing the entry here is what stops the join handler from showing a finished
                // bar to later players.
                timers.remove(entry);
            }
        }, 20L, 20L);
    }

    /**
     * Cancels each task and hides its bar from everyone online before emptying the list.
     */
    public void clearAll() {
        for (TimerEntry entry : timers) {
            if (entry.task != null) entry.task.cancel();
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.hideBossBar(entry.bossBar);
            }
        }
        timers.clear();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        for (TimerEntry entry : timers) {
            player.showBossBar(entry.bossBar);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        for (TimerEntry entry : timers) {
            player.hideBossBar(entry.bossBar);
        }
    }

    /**
     * Per-timer state shared between addTimer's task and the manager. The task assigns its own
     * handle after scheduling, so it can cancel itself.
     */
    private static class TimerEntry {
        final String name;
        final int totalMinutes;
        final BossBar bossBar;
        final int totalSeconds;
        int remainingSeconds;
        BukkitTask task;

        TimerEntry(String name, int totalMinutes, BossBar bossBar, int totalSeconds) {
            this.name = name;
            this.totalMinutes = totalMinutes;
            this.bossBar = bossBar;
            this.totalSeconds = totalSeconds;
            this.remainingSeconds = totalSeconds;
        }
    }
}
