/*
 * Runs the game's phases for all online players from flags kept in SettingsManager. A repeating
 * task started in the constructor reads the prepare and debuff flags on every run and reapplies
 * potion effects, so a flag change shows up within one period. setPrepare and setDebuff do the
 * one-time work when a flag flips, such as removing effects or resetting attributes, but they
 * never write the flags themselves. startGame and stopGame show titles and empty the eliminated
 * set, and handlePlayerDeath adds players to that set and moves them to spectator. cleanup must be
 * called to stop the task.
 */
package com.mitaNia.ability.managers;

import com.mitaNia.ability.MitaNiaAbility;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class GameManager {

    private final MitaNiaAbility plugin;
    private BukkitTask effectTask;
    /**
     * UUIDs of players knocked out in the current game. startGame and stopGame empty it, and
     * handlePlayerDeath adds to it only while elimination is on.
     */
    private final Set<UUID> eliminatedPlayers = new HashSet<>();

    public GameManager(MitaNiaAbility plugin) {
        this.plugin = plugin;
        startEffectTask();
    }

    private void startEffectTask() {
        // Runs at once and then every 40 ticks (2 seconds). Each effect lasts longer than that
        // period, either 60 or 400 ticks, so it never runs out between runs while its flag stays
        // set. Amplifier 4 on resistance is level V. The three false arguments hide particles and
        // the icon.
        effectTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            SettingsManager settings = plugin.getSettingsManager();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (settings.isPrepare()) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 4, false, false, false));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 400, 0, false, false, false));
                }
                if (settings.isDebuff()) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 0, false, false, false));
                }
            }
        }, 0L, 40L);
    }

    /**
     * Leaves the SettingsManager flag alone, so callers must set that too. On false only night
     * vision is removed, while the 60-tick resistance runs out on its own within 3 seconds once
     * the task stops renewing it.
     */
    public void setPrepare(boolean value) {
        if (!value) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.removePotionEffect(PotionEffectType.NIGHT_VISION);
            }
        } else {
            applyPrepareAttributes();
        }
    }

    /**
     * Resets max health, entity and block reach, and break speed to the base values given here.
     */
    private void applyPrepareAttributes() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each attribute gets its own try, so a failure on one still lets the rest be set.
            try {
                AttributeInstance healthAttr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                if (healthAttr != null) {
                    healthAttr.setBaseValue(20.0);
                    // Health above the new 20-point base is lowered to match it.
                    if (player.getHealth() > 20.0) {
                        player.setHealth(20.0);
                    }
                }
            } catch (Exception ignored) {}

            try {
                AttributeInstance entityRange = player.getAttribute(Attribute.PLAYER_ENTITY_INTERACTION_RANGE);
                if (entityRange != null) {
                    entityRange.setBaseValue(3.0);
                }
            } catch (Exception ignored) {}

            try {
                AttributeInstance blockRange = player.getAttribute(Attribute.PLAYER_BLOCK_INTERACTION_RANGE);
                if (blockRange != null) {
                    blockRange.setBaseValue(4.5);
                }
            } catch (Exception ignored) {}

            try {
                AttributeInstance breakSpeed = player.getAttribute(Attribute.PLAYER_BLOCK_BREAK_SPEED);
                if (breakSpeed != null) {
                    breakSpeed.setBaseValue(1.0);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Turning debuff on needs nothing here, because the task starts adding wither on its next run
     * once the flag is set. Turning it off removes wither at once instead of waiting up to 60
     * ticks.
     */
    public void setDebuff(boolean value) {
        if (!value) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.removePotionEffect(PotionEffectType.WITHER);
            }
        }
    }

    public void startGame() {
        // Starting with an empty set keeps players knocked out in an earlier game from counting in
        // this one.
        eliminatedPlayers.clear();
        Title title = Title.title(
                Component.text("지금부터 게임이 시작됩니다", NamedTextColor.GOLD),
                Component.empty(),
                Title.Times.times(
                        Duration.ofMillis(500),
                        Duration.ofMillis(3000),
                        Duration.ofMillis(500)
                )
        );
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showTitle(title);
        }
    }

    public void stopGame() {
        Title title = Title.title(
                Component.text("게임이 끝나거나 멈추었습니다", NamedTextColor.RED),
                Component.empty(),
                Title.Times.times(
                        Duration.ofMillis(500),
                        Duration.ofMillis(3000),
                        Duration.ofMillis(500)
                )
        );
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Every spectator goes back to survival, including players who were never eliminated.
            if (p.getGameMode() == GameMode.SPECTATOR) {
                p.setGameMode(GameMode.SURVIVAL);
            }
            p.showTitle(title);
        }
        eliminatedPlayers.clear();
    }

    public void handlePlayerDeath(Player player, String deathMessage) {
        SettingsManager settings = plugin.getSettingsManager();
        // Deaths outside a running game are ignored, with no kill log and no elimination.
        if (!settings.isGame()) return;

        if (deathMessage != null && !deathMessage.isEmpty()) {
            Bukkit.broadcast(Component.text("[킬로그] " + deathMessage, NamedTextColor.YELLOW));
        }

        if (settings.isElimination()) {
            eliminatedPlayers.add(player.getUniqueId());
            // The switch to spectator waits 10 ticks, half a second. The isOnline check skips
            // players who left during that wait, though their UUID stays in the set.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    player.setGameMode(GameMode.SPECTATOR);
                    player.sendMessage(Component.text("탈락하였습니다. 관전자 모드로 전환됩니다.", NamedTextColor.RED));
                }
            }, 10L);
        }
    }

    public boolean isEliminated(UUID uuid) {
        return eliminatedPlayers.contains(uuid);
    }

    /**
     * Returns the live set rather than a copy, so a caller's changes also change what isEliminated
     * reports.
     */
    public Set<UUID> getEliminatedPlayers() {
        return eliminatedPlayers;
    }

    public void cleanup() {
        if (effectTask != null) {
            effectTask.cancel();
        }
    }
}
